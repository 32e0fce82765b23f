/*
 * Probes WebClientUtil with small socket servers. Each server answers every request with a chosen
 * status line, an icy-metaint header and no body, after an optional delay, and records the request
 * headers. The tests check which replies count as a stream, ordering by response time, a server
 * that never answers, and recognising URLs that use an IP address.
 */
package bl.radio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WebClientUtilTest {

    /**
     * Every server opened here is closed after each test, which makes its accept throw and its
     * thread return.
     */
    private final List<ServerSocket> servers = new ArrayList<>();

    private final List<String> requests = new ArrayList<>();

    /**
     * A server that answers every request with the status line after a delay
     */
    private String serve(String statusLine, long delayMillis) throws Exception {
        ServerSocket server = new ServerSocket(0);
        servers.add(server);
        // Connections are handled one at a time, so with a delay later requests wait in turn.
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    String line;
                    StringBuilder request = new StringBuilder();
                    // Only the request line and headers are read, up to the blank line.
                    while ((line = br.readLine()) != null && !line.isEmpty()) {
                        request.append(line).append('\n');
                    }
                    // Server threads append under the list's lock.
                    synchronized (requests) {
                        requests.add(request.toString());
                    }
                    // The delay makes the response time measurable for sortUrl.
                    Thread.sleep(delayMillis);
                    OutputStream os = socket.getOutputStream();
                    // Headers end with a blank line; closing the socket ends the reply.
                    os.write((statusLine + "\r\nicy-metaint:0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    os.flush();
                } catch (Exception e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return "http://localhost:" + server.getLocalPort() + "/stream";
    }

    @AfterEach
    void close() throws Exception {
        for (ServerSocket server : servers) {
            server.close();
        }
    }

    @Test
    void chkStreamAcceptsOkStatusLinesOnly() throws Exception {
        assertTrue(WebClientUtil.chkStream(new UrlHelper(serve("ICY 200 OK", 0))));
        // The probe is an HTTP/1.0 GET of the path with Host first, and it asks for ICY metadata.
        assertTrue(requests.get(0).startsWith("GET /stream HTTP/1.0\nHost: localhost:"));
        assertTrue(requests.get(0).contains("Icy-MetaData:1"));
        assertTrue(WebClientUtil.chkStream(new UrlHelper(serve("HTTP/1.1 200 OK", 0))));
        // Both ICY and HTTP 200 status lines pass, and a 404 does not.
        assertFalse(WebClientUtil.chkStream(new UrlHelper(serve("HTTP/1.1 404 Not Found", 0))));

        // nothing listens there
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // A refused connection gives false rather than an exception.
        assertFalse(WebClientUtil.chkStream(new UrlHelper("http://localhost:" + port + "/stream")));
    }

    @Test
    void sortUrlRanksByResponseTimeAndDropsNonStreams() throws Exception {
        String slow = serve("ICY 200 OK", 400);
        String fast = serve("HTTP/1.0 200 OK", 0);
        String missing = serve("HTTP/1.0 404 Not Found", 0);
        // Input order is slow, missing, fast. The result is fast (0 ms) before slow (400 ms), and
        // the 404 server is dropped.
        assertEquals(List.of(fast, slow), WebClientUtil.sortUrl(List.of(slow, missing, fast)));
    }

    @Test
    void aServerThatSendsNothingIsNoStream() throws Exception {
        // connections wait in the backlog, never accepted, and nothing is ever sent
        ServerSocket silent = new ServerSocket(0);
        servers.add(silent);
        String url = "http://localhost:" + silent.getLocalPort() + "/stream";
        String fast = serve("ICY 200 OK", 0);
        // All three calls must return within 30 s against a peer that never replies. chkStream
        // gives false, sortUrl drops the URL and getResponse throws.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            assertFalse(WebClientUtil.chkStream(new UrlHelper(url)));
            assertEquals(List.of(fast), WebClientUtil.sortUrl(List.of(url, fast)));
            assertThrows(Exception.class, () -> WebClientUtil.getResponse(new HttpGet(url)));
        });
    }

    @Test
    void ipUrlsAreTold() {
        // A dotted IPv4 host counts with or without a port; a host name or a string that is no URL
        // does not.
        assertTrue(WebClientUtil.isIpUrl("http://203.0.113.10:8002/"));
        assertTrue(WebClientUtil.isIpUrl("http://203.0.113.10/stream"));
        assertFalse(WebClientUtil.isIpUrl("http://localhost:18000/rock"));
        assertFalse(WebClientUtil.isIpUrl("no url"));
    }
}
