package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers this project cannot have: the SDK's cloud REST service, on loopback.
 * Runs on its own ({@code main}, port from the first argument) or in process from tests.
 */
public class StubServer {
    public static final int DEFAULT_REST_PORT = 8480;

    public final SdkRestService sdk = new SdkRestService();
    private final HttpServer rest;

    private StubServer(int restPort) throws IOException {
        rest = HttpServer.create(new InetSocketAddress("127.0.0.1", restPort), 0);
        rest.createContext("/", sdk);
        rest.setExecutor(Executors.newCachedThreadPool());
        rest.start();
    }

    public static StubServer start(int restPort) throws IOException {
        return new StubServer(restPort);
    }

    public String restUrl() {
        return "http://127.0.0.1:" + rest.getAddress().getPort();
    }

    public void stop() {
        rest.stop(0);
        ((ExecutorService) rest.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_REST_PORT);
        System.out.println("SDK REST service at " + server.restUrl());
    }
}
