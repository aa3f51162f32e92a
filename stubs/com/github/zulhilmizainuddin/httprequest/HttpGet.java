/*
 * Stand-in for the HTTP request helper library com.github.zulhilmizainuddin.httprequest, which is
 * not served. Own code: an HTTP GET request, see Http.
 */
package com.github.zulhilmizainuddin.httprequest;

import java.io.IOException;

public class HttpGet extends Http {

    public HttpGet(String url) throws IOException {
        super(url, "GET");
    }
}
