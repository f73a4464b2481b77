/*
 * Apache HttpClient request that sends the WebDAV PROPPATCH method, with its property changes
 * carried in the request entity. It takes either a ready URI or a string, and URI.create rejects a
 * malformed string with IllegalArgumentException.
 */
package com.cysavik.wallpaper;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpPropPatch extends HttpEntityEnclosingRequestBase {
    public final static String METHOD_NAME = "PROPPATCH";

    public String getMethod() { return METHOD_NAME; }

    public HttpPropPatch(final URI uri) {
        super();
        setURI(uri);
    }

    public HttpPropPatch(final String uri) {
        super();
        setURI(URI.create(uri));
    }
}
