/*
 * Stand-in for the HTTP request helper library com.github.zulhilmizainuddin.httprequest, which is
 * not served. Own code: an HTTP POST request, see Http.
 */
package com.github.zulhilmizainuddin.httprequest;

import java.io.IOException;

public class HttpPost extends Http {

    public HttpPost(String url) throws IOException {
        super(url, "POST");
    }
}
