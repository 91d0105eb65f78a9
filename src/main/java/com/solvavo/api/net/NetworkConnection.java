package com.solvavo.api.net;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Connection abstraction used by the service layer; options, headers and the method are set before
 * connect.
 */
public interface NetworkConnection {
    void setOptions(Hashtable<Object, Object> options);

    void setProperty(Object key, Object value);

    void setHeader(String name, String value);

    void connect();

    void close();

    InputStream getInputStream();

    int getResponseCode();

    void setMethod(int method);

    void setFollowRedirects(boolean follow);

    void setFollowPermanentRedirects(boolean follow);

    InputStream getErrorStream();

    void setResponseType(int type);
}
