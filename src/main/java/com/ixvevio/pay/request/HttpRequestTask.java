/*
 * Runs one HTTP exchange on an AsyncTask worker thread and turns every outcome into a Response
 * holding either a result or a RequestError, so it never throws. Subclasses supply an optional
 * POST body through getRequestBody and turn the UTF-8 reply into a result through decodeResult.
 * Status codes of 300 and above, timeouts, I/O failures and any other throwable, including one
 * thrown from decodeResult, map to the error codes on PayApiTask.ApiCallback. Both timeouts come
 * from the Config given at construction and default to 10 seconds each.
 */
package com.ixvevio.pay.request;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Fetches one url in the background: a GET, or a form POST when getRequestBody gives a body. The
 * reply is decoded by the subclass into a Response, delivered on the main thread.
 */
abstract class HttpRequestTask extends AsyncTask<Void, Void, HttpRequestTask.Response> {

    private final String url;
    private final Config config;

    HttpRequestTask(String url) {
        this(url, new Config());
    }

    HttpRequestTask(String url, Config config) {
        this.url = url;
        this.config = config;
    }

    /** The POST body, or null for a GET. */
    protected byte[] getRequestBody() {
        return null;
    }

    protected abstract Response decodeResult(String url, String response);

    /**
     * Subclasses can override this when they need the raw bytes. The default decodes with the
     * given charset name, which doInBackground always passes as UTF-8.
     */
    protected Response decodeResult(String url, byte[] response, String encoding) throws IOException {
        return decodeResult(url, new String(response, encoding));
    }

    @Override
    protected Response doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(config.connectTimeout);
            connection.setReadTimeout(config.readTimeout);
            byte[] body = getRequestBody();
            // A non-null body switches the request to a POST. The body is written as given, so it
            // must already be form-encoded to match the Content-Type.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(body);
                }
            }
            // getResponseCode sends the request and blocks until the status line arrives, so a
            // read timeout can surface here as a SocketTimeoutException.
            int code = connection.getResponseCode();
            // Redirects the connection did not follow and every 4xx and 5xx code fail before the
            // body is read. 401 and 403 become auth failures; for example, 404 or 500 becomes a
            // server error.
            if (code >= 300) {
                int error = code == 401 || code == 403 ? PayApiTask.ApiCallback.ERROR_AUTH_FAILURE : PayApiTask.ApiCallback.ERROR_SERVER;
                return Response.ofError(new RequestError(error, "HTTP " + code));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream is = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
            }
            return decodeResult(url, bytes.toByteArray(), "UTF-8");
        } catch (SocketTimeoutException e) {
            return Response.ofError(new RequestError(PayApiTask.ApiCallback.ERROR_TIMEOUT, e.getMessage(), e));
        } catch (IOException e) {
            return Response.ofError(new RequestError(PayApiTask.ApiCallback.ERROR_NETWORK, e.getMessage(), e));
        } catch (Throwable e) {
            return Response.ofError(new RequestError(PayApiTask.ApiCallback.ERROR_PARSE, e.getMessage(), e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static class Config {
        int connectTimeout = 10000;
        int readTimeout = 10000;
    }

    /**
     * The two factories set exactly one of result and error. ofResult(null) would leave both null.
     */
    static class Response {
        final Object result;
        final RequestError error;

        private Response(Object result, RequestError error) {
            this.result = result;
            this.error = error;
        }

        static Response ofResult(Object result) {
            return new Response(result, null);
        }

        static Response ofError(RequestError error) {
            return new Response(null, error);
        }
    }

    /**
     * Extends Exception so the original cause stays attached, while code carries the ApiCallback
     * error category.
     */
    static class RequestError extends Exception {
        private final int code;

        RequestError(int code, String message) {
            this(code, message, null);
        }

        RequestError(int code, String message, Throwable cause) {
            super(message, cause);
            this.code = code;
        }

        int getCode() {
            return code;
        }
    }
}
