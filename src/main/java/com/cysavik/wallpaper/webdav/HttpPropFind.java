/*
 * A PROPFIND request that may carry a body, built from a full address string; URI.create throws on
 * an address with illegal characters.
 */
package com.cysavik.wallpaper.webdav;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * Apache HttpClient request for the WebDAV PROPFIND method.
 */
public class HttpPropFind extends HttpEntityEnclosingRequestBase {
    public final static String METHOD_NAME = "PROPFIND";

    public String getMethod() { return METHOD_NAME; }

    public HttpPropFind(final String uri) {
        super();
        setURI(URI.create(uri));
    }
}
