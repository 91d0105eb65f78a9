/*
 * Contract for a request connection: configure headers, caching, output, timeout, chunk size and
 * options; connect; then read the response code, status, body or error stream; then close.
 */
package ui.flex;

import java.io.InputStream;
import java.util.Hashtable;

public interface ServiceConnection {
    void connect();

    void close();

    boolean isSuccess();

    InputStream getInputStream();

    int getResponseCode();

    int getStatusCode();

    String getErrorMessage();

    InputStream getErrorStream();

    void setRequestHeader(String key, String val);

    void setUseCaches(boolean useCache);

    void setDoOutput(boolean doOutput);

    void setTimeout(int timeout);

    void setChunkSize(int size);

    void setHeaders(Hashtable headers);

    void setOption(Object name, Object value);
}
