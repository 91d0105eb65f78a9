/*
 * Reports a result as a boolean status and an untyped value.
 */
package com.solvavo.api.ui;

public interface ValueCallback2 {
    void onResult(boolean status, Object value);
}
