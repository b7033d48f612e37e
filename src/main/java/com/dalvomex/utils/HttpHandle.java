/*
 * Performs blocking HTTP requests over HttpURLConnection. It hands back the response as bytes, as
 * a UTF-8 string, or by copying it into caller streams, with optional percentage progress reports.
 * Configuration (path or fixed URL, method, timeouts, headers, query params) is set through
 * constructors and chainable setters. Every request builds a fresh connection from that state in
 * openConnection. The read methods go through execute, which opens the connection, throws an
 * MLServerException for a status of 400 or more that has an error body, and otherwise passes the
 * response stream and Content-Length to a StreamConsumer. doRequest and upload write a request
 * body first and then read the response themselves.
 */
package com.dalvomex.utils;

import android.net.Uri;

import com.dalvomex.MLLog;
import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.exception.MLServerException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * reportProgress is not declared here and is inherited; whenever it returns false, the copy loop
 * that called it stops early and skips the final 100 report.
 */
public class HttpHandle extends SourceHandle {
    /**
     * Size in bytes of the chunk buffer that each copy loop allocates; one progress report follows
     * each read into it.
     */
    private int bufferSize = 4098;

    private String path;
    private String method;
    private int connectTimeout;
    private int readTimeout;
    /**
     * When set by the URL constructor, openConnection uses it as is and ignores path and params.
     */
    private URL url;

    /**
     * Sent as request properties on every connection, and null means none; headers() stores the
     * caller's map itself, so appendHeader then adds to that map.
     */
    private Map<String, String> headers;
    /**
     * Query parameters that buildUrl appends to path; they are not used when url is set.
     */
    private Map<String, String> params;

    public static final String METHOD_GET = "GET";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_DELETE = "DELETE";

    /**
     * Timeouts are in milliseconds and are handed to HttpURLConnection; the shorter constructors
     * fill in 15000 for both.
     */
    public HttpHandle(String path, String method, int connectTimeout, int readTimeout, Map<String, String> headers) {
        this.path = path;
        this.method = method;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.headers = headers;
    }

    /**
     * Fixes the full URL, and path stays null, so getPath returns null and param() has no effect
     * on the request.
     */
    public HttpHandle(URL url) {
        this.url = url;
        this.method = METHOD_GET;
        this.connectTimeout = 15000;
        this.readTimeout = 15000;
        this.headers = null;
    }

    public HttpHandle(String path, String method) {
        this(path, method, 15000, 15000, null);
    }

    public HttpHandle(String path) {
        this(path, METHOD_GET, 15000, 15000, null);
    }

    /**
     * Callback that execute feeds with the response body; contentLength is the Content-Length
     * header, or 0 when it is absent, and the returned object becomes execute's result.
     */
    interface StreamConsumer {
        Object consume(int contentLength, InputStream inputStream) throws MLException, IOException;
    }

    /**
     * Each call opens a new connection, so every public read method makes its own request; a
     * SocketTimeoutException from connecting or reading becomes MLExceptionHandler.timeoutError(),
     * and other IOExceptions pass through unchanged.
     */
    private Object execute(StreamConsumer consumer) throws MLException, IOException {
        InputStream inputStream = null;
        try {
            HttpURLConnection connection = openConnection();
            inputStream = openInputStream(connection);
            int contentLength = connection.getHeaderFieldInt("Content-Length", 0);
            return consumer.consume(contentLength, inputStream);
        } catch (SocketTimeoutException e) {
            throw MLExceptionHandler.timeoutError();
        } catch (IOException e) {
            throw e;
        } finally {
            // The consumers close the stream too; closing it again here covers failures before
            // consume runs, and close errors are ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * Sends inputStream as the request body only when method equals "POST" or "PUT" (compared
     * case-sensitively), then buffers the whole response into a byte array.
     */
    public byte[] doRequest(InputStream inputStream) throws MLException, IOException {
        HttpURLConnection connection = null;
        byte[] result = null;
        OutputStream outputStream = null;
        InputStream inStream = null;
        try {
            connection = openConnection();
            if (inputStream != null && (METHOD_POST.equals(method) || METHOD_PUT.equals(method))) {
                outputStream = connection.getOutputStream();
                byte[] tmp = new byte[bufferSize];
                int len = 0;
                // Copies until read returns 0 or -1; the output is flushed and closed before the
                // response is requested, so the server sees the complete body.
                while ((len = inputStream.read(tmp)) > 0) {
                    outputStream.write(tmp, 0, len);
                }
                outputStream.flush();
                outputStream.close();
            }

            // Throws MLServerException when the server answered with an error body, so result is
            // only set on success.
            inStream = openInputStream(connection);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            FileUtils.copyTo(inStream, baos);
            result = baos.toByteArray();

        } catch (SocketTimeoutException e) {
            throw MLExceptionHandler.timeoutError();
        } catch (IOException e) {
            throw e;
        } finally {
            // The caller's inputStream is closed here as well, so this method takes ownership of
            // it.
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

            if (inStream != null) {
                inStream.close();
            }
        }
        return result;
    }

    /**
     * Streams inputStream as a fixed-length request body and returns the response body. The length
     * comes from inputStream.available(), so the stream must report its full remaining size up
     * front; for example, a 10,000-byte ByteArrayInputStream gives a fixed length of 10000, and
     * progress is computed against 10000.
     */
    public byte[] upload(InputStream inputStream, final ProgressCallback callback) throws MLException, IOException {
        HttpURLConnection connection = null;
        final DataOutputStream outputStream;
        StreamConsumer consumer;
        InputStream inStream = null;
        try {
            connection = openConnection();
            connection.setFixedLengthStreamingMode(inputStream.available());
            outputStream = new DataOutputStream(connection.getOutputStream());
            // Unlike the read consumers, this one copies the caller's stream into the connection's
            // output, and it closes both streams when done.
            consumer = new StreamConsumer() {
                @Override
                public Object consume(int contentLength, InputStream inputStream) throws MLException, IOException {

                    byte[] bytes = new byte[bufferSize];

                    int readedLength = -1;
                    int total = 0;
                    boolean doFinish = true;
                    try {

                        while ((readedLength = inputStream.read(bytes)) > 0) {
                            outputStream.write(bytes, 0, readedLength);
                            total += readedLength;
                            // If every read fills the buffer, then with contentLength 10000 the
                            // reports run 40, 81 and 100 (truncated by the int cast), followed by
                            // the final 100.
                            if (!reportProgress(callback, (int) ((total * 100f) / contentLength))) {
                                doFinish = false;
                                break;
                            }
                        }
                        if (doFinish) {
                            reportProgress(callback, 100);
                        }
                        return null;
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {

                            }
                        }
                    }
                }
            };

            // Called directly rather than through execute, so no response is read until the body
            // has been written.
            consumer.consume(inputStream.available(), inputStream);

            boolean isError = false;
            // A status of 400 or more with an error body is read fully and thrown as
            // MLServerException carrying the status code; otherwise the normal input stream is
            // read.
            inStream = connection.getResponseCode() >= 400 ? connection.getErrorStream() : null;

            if (inStream == null) {
                inStream = connection.getInputStream();
            } else {
                isError = true;
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            FileUtils.copyTo(inStream, byteArrayOutputStream);

            if (isError) {
                MLServerException serverException = MLExceptionHandler.apiError(new String(byteArrayOutputStream.toByteArray()));
                serverException.setHttpStatusCode(connection.getResponseCode());
                throw serverException;
            }
            return byteArrayOutputStream.toByteArray();
        } catch (SocketTimeoutException e) {
            throw MLExceptionHandler.timeoutError();
        } catch (IOException e) {
            throw e;
        } finally {
            // Only the response stream is closed here, because the consumer already closed the
            // request streams.
            if (inStream != null) {
                inStream.close();
            }
        }
    }

    /**
     * Copies the response body into outputStream and closes that stream afterwards, even when
     * progress stops the copy early, so callers cannot reuse it.
     */
    public void transferTo(final OutputStream outputStream, final ProgressCallback callback) throws MLException, IOException {
        StreamConsumer consumer = new StreamConsumer() {
            @Override
            public Object consume(int contentLength, InputStream inputStream) throws MLException, IOException {

                byte[] bytes = new byte[bufferSize];

                int readedLength = -1;
                int total = 0;
                boolean doFinish = true;
                try {

                    while ((readedLength = inputStream.read(bytes)) > 0) {
                        outputStream.write(bytes, 0, readedLength);
                        total += readedLength;
                        if (!reportProgress(callback, (int) ((total * 100f) / contentLength))) {
                            doFinish = false;
                            break;
                        }
                    }
                    if (doFinish) {
                        reportProgress(callback, 100);
                    }
                    return null;
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
        };
        execute(consumer);
    }


    /**
     * Each chunk is written to every stream in outputList, in list order, and all of them are
     * closed afterwards; a write failure on any one stream ends the copy for all of them.
     */
    public void transferTo(final List<OutputStream> outputList, final ProgressCallback callback) throws MLException, IOException {
        StreamConsumer consumer = new StreamConsumer() {
            @Override
            public Object consume(int contentLength, InputStream inputStream) throws MLException, IOException {

                byte[] buffer = new byte[bufferSize];
                int readedLength = -1;
                int total = 0;
                boolean doFinish = true;
                try {
                    while ((readedLength = inputStream.read(buffer)) > 0) {
                        for (OutputStream out : outputList) {
                            out.write(buffer, 0, readedLength);
                        }
                        total += readedLength;
                        if (!reportProgress(callback, (int) ((total * 100f) / contentLength))) {
                            doFinish = false;
                            break;
                        }
                    }
                    if (doFinish) {
                        reportProgress(callback, 100);
                    }
                    return null;
                } finally {

                    for (OutputStream out : outputList) {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
        };
        execute(consumer);
    }


    /**
     * Delegates with a null callback.
     */
    @Override
    public String readString() throws MLException, IOException {
        return readString(null);
    }

    public String readString(final ProgressCallback callback) throws MLException, IOException {
        StreamConsumer consumer = new StreamConsumer() {
            @Override
            public Object consume(int contentLength, InputStream inputStream) throws MLException, IOException {

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[bufferSize];

                int readedLength = -1;
                int total = 0;
                boolean doFinish = true;
                try {

                    while ((readedLength = inputStream.read(buffer)) > 0) {
                        total += readedLength;
                        bytes.write(buffer, 0, readedLength);
                        if (!reportProgress(callback, (int) ((total * 100f) / contentLength))) {
                            doFinish = false;
                            break;
                        }

                    }
                    if (doFinish) {
                        reportProgress(callback, 100);
                    }
                    // Decoded as UTF-8 only after the loop, so a copy stopped by the callback
                    // returns the partial text read so far.
                    return bytes.toString("UTF-8");
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
        };
        return (String) execute(consumer);
    }

    public byte[] readBytes(final ProgressCallback callback) throws MLException, IOException {
        StreamConsumer consumer = new StreamConsumer() {
            @Override
            public Object consume(int contentLength, InputStream inputStream) throws MLException, IOException {

                byte[] buffer = new byte[bufferSize];
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int readedLength = -1;
                int total = 0;
                boolean doFinish = true;
                try {

                    while ((readedLength = inputStream.read(buffer)) > 0) {
                        total += readedLength;
                        byteArrayOutputStream.write(buffer, 0, readedLength);
                        if (!reportProgress(callback, (int) ((total * 100f) / contentLength))) {
                            doFinish = false;
                            break;
                        }
                    }
                    if (doFinish) {
                        reportProgress(callback, 100);
                    }
                    // When the callback stops the copy early, only the bytes read so far are
                    // returned.
                    return byteArrayOutputStream.toByteArray();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
        };
        return (byte[]) execute(consumer);
    }

    @Override
    public byte[] readBytes() throws MLException, IOException {
        return readBytes(null);
    }

    /**
     * Any exception is logged and turned into null, so a null result means the request or the read
     * failed.
     */
    @Override
    public byte[] tryReadBytes() {
        try {
            return readBytes();
        } catch (Exception e) {
            MLLog.e("HttpHandle", e);
            return null;
        }
    }

    /**
     * Same rule as tryReadBytes: a null result means the request or the read failed.
     */
    @Override
    public String tryReadString() {
        try {
            return readString();
        } catch (Exception e) {
            MLLog.e("HttpHandle", e);
            return null;
        }
    }

    /**
     * Creates the map on first use; a repeated key overwrites the earlier value, so each key
     * appears once in the query string.
     */
    public HttpHandle param(String key, String value) {
        if(params == null) {
            params = new HashMap<String, String>();
        }
        params.put(key, value);
        return this;
    }

    /**
     * Replaces all earlier params with the caller's map, and null clears them.
     */
    public HttpHandle params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    private String buildUrl() {
        String realUrl = path;
        if(params != null && !params.isEmpty()) {
            StringBuilder paramBuilder = new StringBuilder();
            for(Map.Entry<String, String> entry : params.entrySet()) {
                paramBuilder.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(entry.getValue())).append("&");
            }
            // Drops the trailing '&' left by the loop; params is non-empty here, so there is
            // always one to drop.
            paramBuilder.deleteCharAt(paramBuilder.length() - 1);
            realUrl = path + "?" + paramBuilder.toString();
        }
        return realUrl;
    }

    private HttpURLConnection openConnection() throws IOException {
        // A malformed URL string throws MalformedURLException, which is an IOException, from here.
        URL actualUrl = url == null ? new URL(buildUrl()) : url;
        HttpURLConnection connection = (HttpURLConnection) actualUrl.openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setDoInput(true);
        // Output is enabled and caching disabled only for POST and PUT, matched
        // case-insensitively.
        if (METHOD_POST.equals(method.toUpperCase(Locale.ENGLISH)) || METHOD_PUT.equals(method.toUpperCase(Locale.ENGLISH))) {
            connection.setDoOutput(true);
            connection.setUseCaches(false);
        }
        connection.setRequestMethod(method);

        // Headers are applied after the method, so values set through contentType or contentLength
        // go out with every request.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }

        return connection;
    }

    /**
     * getResponseCode sends the request and waits for the status line, which is why doRequest
     * writes its body before calling this.
     */
    private InputStream openInputStream(HttpURLConnection connection) throws IOException, MLException {
        InputStream inputStream;
        InputStream errorStream = connection.getResponseCode() >= 400 ? connection.getErrorStream() : null;

        // The error body is decoded as UTF-8 and passed to apiError, and the thrown exception also
        // carries the HTTP status code.
        if (errorStream != null) {
            ByteArrayOutputStream error = new ByteArrayOutputStream();
            FileUtils.copyTo(errorStream, error);
            errorStream.close();
            MLServerException e = MLExceptionHandler.apiError(error
                    .toString("UTF-8"));
            e.setHttpStatusCode(connection.getResponseCode());
            throw e;
        } else {
            inputStream = connection.getInputStream();
        }
        return inputStream;
    }

    /********Getters and setters*********/

    public HttpHandle headers(Map<String, String> headers) {
        // Replaces the whole header map with the caller's map, and null removes all headers.
        this.headers = headers;
        return this;
    }

    /**
     * Overwrites any existing value for the same key.
     */
    public HttpHandle appendHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(key, value);
        return this;
    }


    public HttpHandle contentType(String contentType) {
        appendHeader("Content-Type", contentType);
        return this;
    }

    public HttpHandle contentLength(int contentLength) {
        // Stored as a decimal string, so 512 becomes "512".
        appendHeader("Content-Length", contentLength + "");
        return this;
    }

    public HttpHandle jsonContentType() {
        return contentType("application/json");
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getPath() {
        return path;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Values of 0 or less are ignored and the previous timeout is kept.
     */
    public HttpHandle connectTimeout(int connectTimeout) {
        if (connectTimeout > 0) {
            this.connectTimeout = connectTimeout;
        }
        return this;
    }

    /**
     * Same rule as connectTimeout: values of 0 or less keep the previous timeout.
     */
    public HttpHandle readTimeout(int readTimeout) {
        if (readTimeout > 0) {
            this.readTimeout = readTimeout;
        }
        return this;
    }

    /**
     * Takes effect on the next connection opened, since each request reads method afresh.
     */
    public HttpHandle method(String method) {
        this.method = method;
        return this;
    }
}
