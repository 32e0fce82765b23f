/*
 * Plays a local IcyServer stream through PlayerStreamer and records the status codes and song
 * titles that its listener receives. The listener is called from the streamer's thread while the
 * test thread reads the lists, hence the copy-on-write lists. The tests cover a stream that plays
 * and passes on titles, a stop issued during startup, and a URL where nothing listens, which must
 * end in an error.
 */
package bl.radio.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bl.radio.channel.ChannelModel;
import bl.radio.engine.meta.MetaEvent;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class PlayerStreamerTest {

    /**
     * Copy-on-write lets the test thread read safely while the streamer thread appends.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();

    private final List<String> songs = new CopyOnWriteArrayList<>();

    private final PlayerListener listener = new PlayerListener() {
        @Override
        public void notifyPlayer(PlayerEvent playerEvent) {
            states.add(playerEvent.getStatus());
        }

        @Override
        public void notifyMetadata(MetaEvent metaEvent) {
            songs.add(metaEvent.getSong());
        }
    };

    /**
     * Builds a Sky.fm channel whose only stream is the given URL.
     */
    private static ChannelModel channel(String url) {
        ChannelModel channel = new ChannelModel("Sky.fm");
        channel.setStation("Test");
        channel.setUrls(Arrays.asList(url));
        return channel;
    }

    @Test
    void playsAStreamAndHandsOnItsTitles() throws Exception {
        // A repeating server keeps the stream alive while the player runs, alternating the two
        // titles.
        try (IcyServer server = new IcyServer(IcyServer.audio("/tone.mp3"), Arrays.asList("Band - One", "Band - Two"), true)) {
            PlayerStreamer streamer = new PlayerStreamer(channel(server.url()), listener);
            Thread thread = new Thread(streamer);
            thread.start();
            // Polls up to 100 times at 100 ms, about 10 s, until playback has started and the
            // second title has arrived.
            for (int i = 0; i < 100 && !(states.contains(PlayerEvent.ST_PLAYINIG) && songs.contains("Band - Two")); i++) {
                Thread.sleep(100);
            }
            assertTrue(streamer.isPlay());
            assertTrue(states.contains(PlayerEvent.ST_OPENINIG));
            assertTrue(states.contains(PlayerEvent.ST_PLAYINIG));
            // Titles must arrive in stream order.
            assertEquals("Band - One", songs.get(0));
            assertEquals("Band - Two", songs.get(1));

            streamer.stop();
            // stop must end the run within 20 s, and a clean stop must not report ST_ERROR.
            thread.join(20000);
            assertFalse(thread.isAlive());
            assertFalse(states.contains(PlayerEvent.ST_ERROR));
        }
    }

    @Test
    void aStopWhileTheChannelStartsIsNotLost() throws Exception {
        try (IcyServer server = new IcyServer(IcyServer.audio("/tone.mp3"), Arrays.asList("Band - One"), true)) {
            PlayerStreamer streamer = new PlayerStreamer(channel(server.url()), listener);
            Thread thread = new Thread(streamer);
            thread.start();
            // during the stream check, before the media has started
            streamer.stop();
            thread.join(15000);
            assertFalse(thread.isAlive());
            // The thread must still end, and the streamer must not report itself as playing.
            assertFalse(streamer.isPlay());
        }
    }

    @Test
    void aUrlThatIsNoStreamEndsInError() throws Exception {
        int port;
        // The port is taken and released at once, so the connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // run is called on the test thread, so the states are complete when it returns.
        new PlayerStreamer(channel("http://localhost:" + port + "/none"), listener).run();
        // the release afterwards may add ST_STOPED; nothing was opened
        assertEquals(PlayerEvent.ST_ERROR, states.get(0));
        assertFalse(states.contains(PlayerEvent.ST_OPENINIG));
    }
}
