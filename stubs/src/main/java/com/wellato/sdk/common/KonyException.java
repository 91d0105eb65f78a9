// Stand-in for the vendor MBaaS client SDK (com.wellato.sdk), which can't be had: the SDK's checked error.
package com.wellato.sdk.common;

public class KonyException extends Exception {
    public KonyException(String message) {
        super(message);
    }
}
