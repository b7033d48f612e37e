/*
 * Tests HttpHandle and Source against a JDK HttpServer on a loopback port with four routes: echo,
 * a 404 with a JSON error, a long body with a multibyte tail, and a slow reply. Echo joins the
 * method, the query, the X-Test header and the request body with spaces, so each test reads what
 * the client sent from the response text. The answer helper writes the status and body and then
 * closes the exchange, and readAll collects a request body.
 */
package com.dalvomex.utils;

import com.dalvomex.exception.MLServerException;
import com.dalvomex.exception.MLTimeoutException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class HttpHandleTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // A missing query or header prints as null, and an empty body leaves a trailing space,
            // which is why the expected strings end with a space.
            String text = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery()
                    + " " + exchange.getRequestHeaders().getFirst("X-Test") + " "
                    + new String(readAll(exchange), "UTF-8");
            answer(exchange, 200, text.getBytes("UTF-8"));
        });
        server.createContext("/missing", exchange ->
                answer(exchange, 404, "{\"errorCode\":1,\"errorMessage\":\"not found\"}".getBytes("UTF-8")));
        server.createContext("/big", exchange -> {
            // 4097 bytes of 'a' plus two three-byte UTF-8 characters make 4103 bytes, which decode
            // to 4097 + 2 = 4099 characters.
            byte[] ascii = new byte[4097];
            Arrays.fill(ascii, (byte) 'a');
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(ascii);
            body.write("中文".getBytes("UTF-8"));
            answer(exchange, 200, body.toByteArray());
        });
        server.createContext("/slow", exchange -> {
            try {
                // Sleeps 1500 ms so that a 300 ms read timeout expires first.
                Thread.sleep(1500);
            } catch (InterruptedException ignore) {
            }
            answer(exchange, 200, new byte[0]);
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void requestsCarryMethodParamsHeadersAndBody() throws Exception {
        assertEquals("GET q=1 yes ", Source.fromURL(base + "/echo").param("q", "1").appendHeader("X-Test", "yes").readString());

        // jsonContentType sets no X-Test header and the URL has no query, so both echo as null
        // ahead of the body.
        HttpHandle post = new HttpHandle(base + "/echo", HttpHandle.METHOD_POST).jsonContentType();
        byte[] answer = post.doRequest(new ByteArrayInputStream("{\"a\":1}".getBytes("UTF-8")));
        assertEquals("POST null null {\"a\":1}", new String(answer, "UTF-8"));

        assertEquals("DELETE null null ", new String(new HttpHandle(base + "/echo").method(HttpHandle.METHOD_DELETE).readBytes(), "UTF-8"));
    }

    @Test
    public void paramsAreEncoded() throws Exception {
        // getQuery returns the decoded query, so R&D 100% arriving as one value shows that & and %
        // were encoded instead of splitting the parameter.
        assertEquals("GET q=R&D 100% null ", Source.fromURL(base + "/echo").param("q", "R&D 100%").readString());
    }

    @Test
    public void readStringKeepsCharactersSplitBetweenReads() throws Exception {
        String text = Source.fromURL(base + "/big").readString();
        // The text must end with the two multibyte characters intact, even where a read stops
        // partway through one.
        assertTrue(text.endsWith("a中文"));
        assertEquals(4099, text.length());
    }

    @Test
    public void failedAnswersBecomeServerExceptions() throws Exception {
        try {
            // The JSON body supplies the error code and message, while the HTTP status is kept
            // separately as 404.
            Source.fromURL(base + "/missing").readString();
            fail();
        } catch (MLServerException e) {
            assertEquals(404, e.getHttpStatusCode());
            assertEquals(1, e.getCode());
            assertEquals("not found", e.getMessage());
        }
        try {
            // Uploads fail the same way, even with a null progress callback.
            new HttpHandle(base + "/missing", HttpHandle.METHOD_PUT)
                    .upload(new ByteArrayInputStream(new byte[10]), null);
            fail();
        } catch (MLServerException e) {
            assertEquals(404, e.getHttpStatusCode());
        }
        try {
            Source.fromURL(base + "/slow").readTimeout(300).readString();
            fail();
        } catch (MLTimeoutException expected) {
        }
    }

    @Test
    public void transfersReportProgressAndStopWhenCancelled() throws Exception {
        final List<Integer> progress = new ArrayList<Integer>();
        byte[] data = new byte[100000];
        // 100,000 zero bytes are echoed after the 15-character prefix, so the answer is 100,015
        // bytes. Progress must be reported more than twice and end at 100.
        byte[] answer = new HttpHandle(base + "/echo", HttpHandle.METHOD_POST)
                .upload(new ByteArrayInputStream(data), new SourceHandle.ProgressCallback() {
                    @Override
                    public boolean onProgress(int value) {
                        progress.add(value);
                        return true;
                    }
                });
        assertEquals(100000 + "POST null null ".length(), answer.length);
        assertTrue(progress.size() > 2);
        assertEquals(100, (int) progress.get(progress.size() - 1));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null callback still transfers all 4103 bytes.
        Source.fromURL(base + "/big").transferTo(out, null);
        assertEquals(4103, out.size());

        ByteArrayOutputStream cancelled = new ByteArrayOutputStream();
        // Returning false from the progress callback stops the transfer, so fewer than 4103 bytes
        // arrive.
        Source.fromURL(base + "/big").transferTo(cancelled, new SourceHandle.ProgressCallback() {
            @Override
            public boolean onProgress(int value) {
                return false;
            }
        });
        assertTrue(cancelled.size() < 4103);
    }

    @Test
    public void localFilesReadThroughTheirHandle() throws Exception {
        File file = File.createTempFile("handle", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("本地".getBytes("UTF-8"));
        out.close();
        assertEquals("本地", Source.fromPath(file.getPath()).readString());
        // For a missing file, tryReadString returns null instead of throwing.
        assertEquals(null, Source.fromPath(file.getPath() + ".none").tryReadString());
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the whole request body into memory so the echo can include it.
        FileUtils.copyTo(exchange.getRequestBody(), out);
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        // HttpServer reads length -1 as no body and 0 as chunked, so empty answers such as /slow
        // must pass -1.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
