/*
 * Apache HttpClient request that sends the WebDAV MKCOL method, which creates a collection, to a
 * URI string parsed with URI.create.
 */
package com.cysavik.wallpaper;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpMkCol extends HttpEntityEnclosingRequestBase {
    public final static String METHOD_NAME = "MKCOL";

    public String getMethod() { return METHOD_NAME; }

    public HttpMkCol(final String uri) {
        super();
        setURI(URI.create(uri));
    }
}
