/*
 * Apache HttpClient request that sends the WebDAV MOVE method to a URI string parsed with
 * URI.create; as an entity-enclosing request, it may carry a body.
 */
package com.cysavik.wallpaper;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpMove extends HttpEntityEnclosingRequestBase {
    public final static String METHOD_NAME = "MOVE";

    public String getMethod() { return METHOD_NAME; }

    public HttpMove(final String uri) {
        super();
        setURI(URI.create(uri));
    }
}
