/*
 * Posts now-playing statuses through TwitterHelper to a local HttpServer that stands in for
 * statuses/update. Properties read by twitter4j point its REST calls at that server and supply
 * consumer credentials, and the singleton factory is given an access token. The test then checks
 * which songs are tweeted, the text of a tweet, and truncation to 140 characters. The server
 * thread appends to a copy-on-write list that the test thread reads.
 */
package bl.radio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bl.radio.ConfigBox;
import bl.radio.channel.ChannelModel;
import bl.radio.engine.meta.MetaEvent;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

class TwitterHelperTest {

    private final List<String> statuses = new CopyOnWriteArrayList<>();

    /**
     * A local statuses/update that records each status
     */
    private HttpServer serve() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/1.1/statuses/update.json", exchange -> {
            // The status comes form-encoded; it is found by splitting on '&', and substring(7)
            // skips "status=".
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                if (pair.startsWith("status=")) {
                    statuses.add(URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8));
                }
            }
            // A minimal status JSON is returned for every update.
            byte[] body = ("{\"id\":1,\"id_str\":\"1\",\"text\":\"t\",\"created_at\":\"Thu Dec 17 10:00:00 +0000 2026\","
                    + "\"user\":{\"id\":1,\"screen_name\":\"listener\",\"created_at\":\"Thu Dec 17 10:00:00 +0000 2026\"}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    void aNewSongIsTweetedUnlessItIsACommercialOrTwitterIsOff() throws Exception {
        HttpServer server = serve();
        try {
            // twitter4j reads these system properties as configuration; the REST base points at
            // the local server.
            System.setProperty("twitter4j.restBaseURL", "http://localhost:" + server.getAddress().getPort() + "/1.1/");
            System.setProperty("twitter4j.oauth.consumerKey", "key");
            System.setProperty("twitter4j.oauth.consumerSecret", "secret");
            TwitterFactory.getSingleton().setOAuthAccessToken(new AccessToken("1-token", "token-secret"));
            // Tweeting is turned on in the shared config before the first call.
            ConfigBox.getInstance().setConfigValue("radioKaras", "useTwitter", true);
            ChannelModel channel = new ChannelModel("Sky.fm");

            // Each call reports whether a status was sent.
            assertTrue(TwitterHelper.updateTwitter(new MetaEvent(channel, "Band - Song", "http://localhost:1/rock", false)));
            // A "CM_" title is expected to be skipped, and nothing reaches the server.
            assertFalse(TwitterHelper.updateTwitter(new MetaEvent(channel, "CM_spot 30", "http://localhost:1/rock", false)));
            // "Band - " plus 160 characters makes a 167-character song, beyond any 140-character
            // status.
            String longSong = "Band - " + "Long".repeat(40);
            assertTrue(TwitterHelper.updateTwitter(new MetaEvent(channel, longSong, "http://localhost:1/rock", false)));
            ConfigBox.getInstance().setConfigValue("radioKaras", "useTwitter", false);
            // With the config switched off nothing is posted.
            assertFalse(TwitterHelper.updateTwitter(new MetaEvent(channel, "Band - Other", "http://localhost:1/rock", false)));

            assertEquals(2, statuses.size());
            // A status is "♫ ", the song, " - Listening to ", the URL and the two hashtags.
            assertEquals("♫ Band - Song - Listening to http://localhost:1/rock #nowplaying, #radiokaras", statuses.get(0));
            // The long song is cut so the whole status is exactly 140 characters, keeping its
            // start.
            assertEquals(140, statuses.get(1).length());
            assertTrue(statuses.get(1).startsWith("♫ Band - LongLong"));
        } finally {
            server.stop(0);
        }
    }
}
