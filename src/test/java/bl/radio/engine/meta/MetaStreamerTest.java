/*
 * Runs MetaStreamer against a local IcyServer and collects the MetaEvents it hands on. The plain
 * list is read only after the streamer thread has been joined. The first test feeds a fixed title
 * sequence that ends in a dropped connection; the second stops a repeating stream.
 */
package bl.radio.engine.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bl.radio.channel.ChannelModel;
import bl.radio.engine.IcyServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class MetaStreamerTest {

    private final List<MetaEvent> events = new ArrayList<>();

    private final MetaListener listener = new MetaListener() {
        @Override
        public void notifyMetadata(MetaEvent metaEvent) {
            events.add(metaEvent);
        }

        // Soundless notices are ignored here.
        @Override
        public void OnSoundless(MetaEvent metaEvent) {
        }
    };

    @Test
    void handsOnEachNewTitleThenAnErrorWhenTheStreamDrops() throws Exception {
        ChannelModel channel = new ChannelModel("Sky.fm");
        try (IcyServer server = new IcyServer(IcyServer.audio("/tone.mp3"),
                Arrays.asList("Band - It's One", null, "Band - It's One", "Band - Two"), false)) {
            Thread thread = new Thread(new MetaStreamer(channel, server.url(), listener));
            thread.start();
            // The server drops the connection after the last block, so the loop must end on its
            // own within 10 s.
            thread.join(10000);
            assertFalse(thread.isAlive());

            assertEquals(3, events.size());
            assertEquals("Band - It's One", events.get(0).getSong());
            assertEquals(server.url(), events.get(0).getUrl());
            // The event must carry the same channel instance that was passed in, not a copy.
            assertTrue(events.get(0).getChannelModel() == channel);
            assertEquals("Band - Two", events.get(1).getSong());
            assertFalse(events.get(1).isHasError());
            assertTrue(events.get(2).isHasError());
        }
    }

    @Test
    void stopEndsTheLoopWithoutAnError() throws Exception {
        try (IcyServer server = new IcyServer(IcyServer.audio("/tone.mp3"), Arrays.asList("A", "B"), true)) {
            MetaStreamer streamer = new MetaStreamer(new ChannelModel("Sky.fm"), server.url(), listener);
            Thread thread = new Thread(streamer);
            thread.start();
            // One second lets several of the 250 ms blocks arrive before stopping.
            Thread.sleep(1000);
            streamer.stop();
            thread.join(5000);
            assertFalse(thread.isAlive());
            // A stop must not be reported as an error event.
            assertFalse(events.isEmpty());
            for (MetaEvent event : events) {
                assertFalse(event.isHasError());
            }
        }
    }
}
