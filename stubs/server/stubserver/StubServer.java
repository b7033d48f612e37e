package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers this project cannot have: the SDK's cloud REST service, the IM chat server
 * and the app's backend (under /app/), on loopback. Runs on its own ({@code main}, ports from the
 * arguments) or in process from tests.
 */
public class StubServer {
    public static final int DEFAULT_REST_PORT = 8480;
    public static final int DEFAULT_CHAT_PORT = 8481;

    public final SdkRestService sdk = new SdkRestService();
    public final AppBackendService app = new AppBackendService();
    private final HttpServer rest;
    private final ChatServer chat;
    private final int chatPort;

    private StubServer(int restPort, int chatPort) throws IOException {
        rest = HttpServer.create(new InetSocketAddress("127.0.0.1", restPort), 0);
        rest.createContext("/", sdk);
        rest.createContext("/app/", app);
        rest.createContext("/maxh5/", app);
        rest.setExecutor(Executors.newCachedThreadPool());
        rest.start();
        this.chatPort = chatPort;
        chat = new ChatServer(chatPort, sdk.im);
    }

    /** Starts the servers; port 0 takes free ports. */
    public static StubServer start(int restPort, int chatPort) throws IOException {
        if (chatPort == 0) {
            ServerSocket free = new ServerSocket(0);
            chatPort = free.getLocalPort();
            free.close();
        }
        return new StubServer(restPort, chatPort);
    }

    public static StubServer start(int restPort) throws IOException {
        return start(restPort, 0);
    }

    public String restUrl() {
        return "http://127.0.0.1:" + rest.getAddress().getPort();
    }

    public String chatUrl() {
        return "http://127.0.0.1:" + chatPort;
    }

    public void stop() {
        chat.stop();
        rest.stop(0);
        ((ExecutorService) rest.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_REST_PORT,
                args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_CHAT_PORT);
        System.out.println("SDK REST service at " + server.restUrl() + ", IM chat at " + server.chatUrl());
    }
}
