/*
 * Stand-in for the HTTP request helper library com.github.zulhilmizainuddin.httprequest, which is
 * not served. Own code: an HTTP PUT request, see Http.
 */
package com.github.zulhilmizainuddin.httprequest;

import java.io.IOException;

public class HttpPut extends Http {

    public HttpPut(String url) throws IOException {
        super(url, "PUT");
    }
}
