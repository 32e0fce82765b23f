/*
 * Runs ChannelUpdateTask.createDb against a local HttpServer, with the configured station URLs
 * pointed at it. The server returns the directory resources, a playlist for every .pls path and a
 * small /stream body, and answers 404 for anything else. Each channel file is then read back with
 * four lines: name, description, genre, stream URL. The test also checks that an outdated channel
 * file is removed, that lastupdate.lst is written, and which events are reported. A second run
 * follows at once.
 */
package bl.radio.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bl.radio.ConfigBox;
import bl.radio.StatusBox;
import bl.radio.config.Property;
import bl.radio.util.SystemUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChannelUpdateTaskTest {

    @TempDir
    Path db;

    private HttpServer server;

    /**
     * Serves the directory files of the test resources with their playlists and streams on
     * this server; each playlist names a stream by host name (with a query), one by address, one
     * gone and an empty entry.
     */
    private String serve() throws Exception {
        // Port 0 picks a free port; backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // base has no scheme so it can replace the "localhost:1" host in resource files directly.
        String base = "localhost:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            int status = 200;
            // Every playlist lists the same four entries: a stream by host name with a query, the
            // same stream by IP address, /gone with no resource behind it, and an empty entry.
            if (path.endsWith(".pls")) {
                body = ("[playlist]\nFile1=http://" + base + "/stream?sid=1\nFile2=http://127.0.0.1:"
                        + server.getAddress().getPort() + "/stream\nFile3=http://" + base + "/gone\nFile4=\n")
                        .getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/stream")) {
                body = new byte[16];
            } else {
                // Other paths are looked up as classpath resources, and /gone finds none.
                try (InputStream is = getClass().getResourceAsStream(path)) {
                    if (is == null) {
                        status = 404;
                        body = new byte[0];
                    } else {
                        // Rewriting the resources' placeholder host makes their playlist links
                        // point at this server.
                        body = new String(is.readAllBytes(), StandardCharsets.UTF_8).replace("localhost:1", base)
                                .getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
            // In HttpServer a length of -1 means no body, while 0 would mean chunked.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        return "http://" + base;
    }

    @AfterEach
    void close() {
        server.stop(0);
    }

    @Test
    void writesTheChannelsOfEveryStationAndDropsTheGoneOnes() throws Exception {
        String base = serve();
        String[] directories = { "/sky.json", "/soma.xml", "/yp.xml" };
        // The stations in the config are matched to directories by index, so their order must be
        // Sky, SomaFM, Icecast.
        List<Property> stations = ConfigBox.getInstance().getListedProperty("radioKaras", "stations").getProperties();
        for (int i = 0; i < stations.size(); i++) {
            for (Property p : stations.get(i).getList().get(0).getProperties()) {
                if (p.getName().equals("url")) {
                    p.setValue(base + directories[i]);
                }
            }
        }
        // The directory does not list this channel, so the update is expected to delete it.
        File stale = new File(db.toFile(), "sky.fm/stale.db");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), List.of("Gone"));

        List<String> events = new ArrayList<>();
        // Setting the last operation to 0 lets the first pass run.
        StatusBox.getInstance().setLastedOperation(0);
        new ChannelUpdateTask(db.toFile(), e -> events.add(e.getRadioKey() + ":" + e.getStatus())).createDb();

        String stream = base + "/stream?sid=1";
        // Only the host-name stream is written, so the IP entry, the gone URL and the empty entry
        // are dropped; a missing genre is written as "null".
        assertEquals(List.of("80's Rock Hits", "Rock of the 80s", "null", stream),
                Files.readAllLines(db.resolve("sky.fm/" + SystemUtil.String2MD5("80srock") + ".db")));
        assertEquals(List.of("Groove Salad", "Ambient beats", "ambient|electronica", stream),
                Files.readAllLines(db.resolve("somafm/" + SystemUtil.String2MD5("Groove Salad") + ".db")));
        // The Icecast entry repeats its name as description and links the stream directly.
        assertEquals(List.of("Metal Zone", "Metal Zone", "metal", base + "/metal"),
                Files.readAllLines(db.resolve("icecast/" + SystemUtil.String2MD5("Metal Zone") + ".db")));
        assertFalse(stale.exists());
        assertEquals(4, Files.readAllLines(db.resolve("lastupdate.lst")).size());
        // Expected: one status 0 per radio key in directory order, then a final status 9 with an
        // empty key.
        assertEquals(List.of("sky.fm:0", "somafm:0", "icecast:0", ":9"), events);

        // a second pass inside the period writes nothing new
        events.clear();
        new ChannelUpdateTask(db.toFile(), e -> events.add(e.getRadioKey() + ":" + e.getStatus())).createDb();
        assertEquals(List.of(":9"), events);
        // The second pass must leave earlier channel files in place.
        assertTrue(db.resolve("sky.fm/" + SystemUtil.String2MD5("smoothjazz") + ".db").toFile().exists());
    }
}
