/*
 * Stand-in for the HTTP request helper library com.github.zulhilmizainuddin.httprequest, which is
 * not served. Own code: an HTTP DELETE request, see Http.
 */
package com.github.zulhilmizainuddin.httprequest;

import java.io.IOException;

public class HttpDelete extends Http {

    public HttpDelete(String url) throws IOException {
        super(url, "DELETE");
    }
}
