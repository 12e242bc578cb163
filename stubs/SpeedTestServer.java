// Stand-in for the speed-test servers, on loopback: latency requests, download bodies and upload sinks.
// Run: java stubs/SpeedTestServer.java PORT  (0 picks a free port; the port in use is printed).
// GET /download?bytes=N sends N bytes (no bytes= sends until the client stops); POST /upload reads and
// discards the body and answers with its length; any other GET or HEAD answers 200 at once.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class SpeedTestServer implements AutoCloseable {
    private final HttpServer server;
    public final AtomicLong bytesSent = new AtomicLong();
    public final AtomicLong bytesReceived = new AtomicLong();
    public final AtomicLong requests = new AtomicLong();

    public SpeedTestServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "speed-test-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String path = exchange.getRequestURI().getPath();
        try (exchange) {
            if (path.startsWith("/upload")) {
                long count = 0;
                byte[] buffer = new byte[65536];
                try (InputStream in = exchange.getRequestBody()) {
                    for (int n; (n = in.read(buffer)) != -1; ) count += n;
                }
                bytesReceived.addAndGet(count);
                reply(exchange, 200, Long.toString(count));
            } else if (path.startsWith("/download")) {
                String query = exchange.getRequestURI().getQuery();
                long size = query != null && query.startsWith("bytes=") ? Long.parseLong(query.substring(6)) : -1;
                exchange.sendResponseHeaders(200, size < 0 ? 0 : size);
                byte[] buffer = new byte[65536];
                new Random().nextBytes(buffer);
                try (OutputStream out = exchange.getResponseBody()) {
                    for (long left = size; size < 0 || left > 0; ) {
                        int n = size < 0 ? buffer.length : (int) Math.min(buffer.length, left);
                        out.write(buffer, 0, n);
                        bytesSent.addAndGet(n);
                        left -= n;
                    }
                } catch (IOException stopped) {
                    // the client closed the connection
                }
            } else {
                reply(exchange, 200, "ok");
            }
        }
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SpeedTestServer server = new SpeedTestServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("speed-test server on 127.0.0.1:" + server.port());
    }
}
