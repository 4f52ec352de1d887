package timeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the time service at http://www.timeapi.org/utc/now that SpinWheelFragment asks
 * through Ion: a small HTTP server on 127.0.0.1 that answers every GET, also a proxied one whose
 * request line holds the full URL, with the current UTC time as yyyy-MM-dd'T'HH:mm:ssZ. The start
 * command and the tests point http.proxyHost/http.proxyPort at it.
 */
public class TimeServer {

    private static HttpServer server;

    /**
     * Starts the server on a free port the first time; returns its port.
     */
    public static synchronized int start() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port, and later calls return that same
                // server's port rather than starting another.
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    // The request's method, path and body are never read, so every request gets
                    // the current UTC time.
                    byte[] body = now().getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
            });
            server.start();
        }
        return server.getAddress().getPort();
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
