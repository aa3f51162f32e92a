/*
 * Stand-in for the HTTP request helper library com.github.zulhilmizainuddin.httprequest, which is
 * not served. Own code, written from the SDK's calls (APICall): a request over
 * java.net.HttpURLConnection with headers, timeouts, redirects, a UTF-8 body, a session cookie,
 * the status code and the response body (the error stream's body for error statuses too).
 */
package com.github.zulhilmizainuddin.httprequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request. Set it up with the chained setters, send it with execute, then read the
 * reply with getResponseBody.
 */
public abstract class Http {

    private final URL url;
    private final String method;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private int connectionTimeout;
    private int readTimeout;
    private boolean followRedirects = true;
    private String body;
    private HttpCookie cookie;
    private String responseBody;

    protected Http(String url, String method) throws IOException {
        // Characters a URL can't hold (spaces in a search, say) are percent-encoded, as Android's own stack does.
        URL given = new URL(url);
        try {
            this.url = new URI(given.getProtocol(), given.getUserInfo(), given.getHost(), given.getPort(),
                    given.getPath(), given.getQuery(), given.getRef()).toURL();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        this.method = method;
    }

    public Http setHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public Http setConnectionTimeout(int milliseconds) {
        connectionTimeout = milliseconds;
        return this;
    }

    public Http setReadTimeout(int milliseconds) {
        readTimeout = milliseconds;
        return this;
    }

    public Http setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
        return this;
    }

    /**
     * The body is sent as UTF-8. A GET sends no body.
     */
    public Http setBody(String body) {
        this.body = body;
        return this;
    }

    /**
     * Sent as the Cookie header in the cookie's own string form, e.g. NAME="value".
     */
    public Http setCookie(HttpCookie cookie) {
        this.cookie = cookie;
        return this;
    }

    /**
     * Sends the request and reads the whole reply.
     *
     * @return The HTTP status code.
     */
    public int execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setInstanceFollowRedirects(followRedirects);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie.toString());
            }

            if (body != null && !"GET".equals(method)) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // Buffered, not streamed, so a 401 reply keeps its body readable.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            responseBody = in == null ? "" : readFully(in);
            return status;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * @return The body of the last reply, whatever its status; empty when it had none.
     */
    public String getResponseBody() {
        return responseBody;
    }

    private static String readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
