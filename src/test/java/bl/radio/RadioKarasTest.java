/*
 * Boots a RadioKaras on a temporary db folder and calls its listener methods directly, without
 * starting any player. The tests check the listen log that feeds Top 5 and when StatusBox stops
 * counting as playing. ConfigBox and StatusBox are singletons, so the third test restores the
 * station flag it flips.
 */
package bl.radio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bl.radio.channel.ChannelModel;
import bl.radio.channel.Top5Factory;
import bl.radio.config.Property;
import bl.radio.engine.PlayerEvent;
import bl.radio.engine.meta.MetaEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RadioKarasTest {

    @TempDir
    Path db;

    @Test
    void aNewSongIsLoggedAndCountsForTop5() throws Exception {
        File dir = new File(db.toFile(), "sky.fm");
        dir.mkdirs();
        Files.write(new File(dir, "rock.db").toPath(),
                List.of("80's Rock Hits", "Rock of the 80s", "rock", "http://localhost:1/rock"), StandardCharsets.UTF_8);
        // The log lives in the application path, outside the temporary folder, so it is deleted
        // first to start the counts at zero.
        File log = new File(ConfigBox.getInstance().getApplicationPath(), Top5Factory.LISTEN_LOG);
        log.delete();

        RadioKaras radioKaras = new RadioKaras();
        radioKaras.setDbPath(db.toFile());
        radioKaras.boot(radioKaras);
        // boot chose the default channel of rkConf.xml
        ChannelModel channel = radioKaras.channelModel;
        assertEquals("80's Rock Hits", channel.getStation());

        // Two different titles on one channel give two log lines, and StatusBox keeps the latest
        // one.
        radioKaras.notifyMetadata(new MetaEvent(channel, "Band - Song", "http://localhost:1/rock", false));
        radioKaras.notifyMetadata(new MetaEvent(channel, "Band - Next", "http://localhost:1/rock", false));
        assertEquals("Band - Next", StatusBox.getInstance().getSong());

        List<ChannelModel> top = Top5Factory.getChannels(log);
        assertEquals(1, top.size());
        // Top 5 groups the log by channel: the title uses the radio display name, the count of 2
        // is the two songs, and the URL is read back from the log.
        assertEquals("Sky.fm - 80's Rock Hits", top.get(0).getTitle());
        assertEquals(2, top.get(0).getCount());
        assertEquals(List.of("http://localhost:1/rock"), top.get(0).getUrls());
        // Each line holds the song and then the radio key, separated by tabs.
        assertTrue(Files.readAllLines(log.toPath()).get(0).contains("\tBand - Song\tsky.fm\t"));

        // in DJ mode the channel fading out and the next one hand on titles at the same moment
        CyclicBarrier together = new CyclicBarrier(2);
        List<Thread> threads = new ArrayList<>();
        for (String band : List.of("A", "B")) {
            Thread thread = new Thread(() -> {
                for (int i = 0; i < 40; i++) {
                    try {
                        together.await();
                    } catch (Exception e) {
                        return;
                    }
                    radioKaras.notifyMetadata(new MetaEvent(channel, band + " - " + i, "http://localhost:1/rock", false));
                }
            });
            threads.add(thread);
            thread.start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        String lines = String.join("\n", Files.readAllLines(log.toPath()));
        // 2 earlier lines plus 2 × 40 gives 82. A lost or merged line would lower the count, and
        // every title must appear whole between tabs.
        assertEquals(82, Top5Factory.getChannels(log).get(0).getCount());
        for (int i = 0; i < 40; i++) {
            assertTrue(lines.contains("\tA - " + i + "\t") && lines.contains("\tB - " + i + "\t"), "song " + i);
        }
    }

    @Test
    void inDjModeOnlyTheDjStopEndsPlay() throws Exception {
        RadioKaras radioKaras = new RadioKaras();
        radioKaras.setDbPath(db.toFile());
        radioKaras.boot(radioKaras);
        ChannelModel channel = new ChannelModel("sky.fm");
        channel.setStation("Metal Zone");
        channel.setUrls(List.of("http://localhost:1/metal"));
        StatusBox box = StatusBox.getInstance();

        // the DJ picked the same channel twice in a row: the faded-out streamer stops after the next one opened
        radioKaras.notifyPlayer(new PlayerEvent(channel, true, true, PlayerEvent.ST_OPENINIG));
        radioKaras.notifyPlayer(new PlayerEvent(channel, true, true, PlayerEvent.ST_OPENINIG));
        radioKaras.notifyPlayer(new PlayerEvent(channel, false, true, PlayerEvent.ST_STOPED));
        assertTrue(box.isPlay());
        // An error in DJ mode also falls through to the default branch, so play stays on.
        radioKaras.notifyPlayer(new PlayerEvent(channel, false, true, PlayerEvent.ST_ERROR));
        assertTrue(box.isPlay());

        ChannelModel dj = new ChannelModel("DJ MODE");
        dj.setStation("DJ MODE");
        // In DJ mode only ST_DJ_FINISHED clears play.
        radioKaras.notifyPlayer(new PlayerEvent(dj, false, true, PlayerEvent.ST_DJ_FINISHED));
        assertFalse(box.isPlay());

        // in normal mode the stop of a channel switched away from is ignored, that of the playing one ends play
        radioKaras.notifyPlayer(new PlayerEvent(channel, true, false, PlayerEvent.ST_OPENINIG));
        ChannelModel other = new ChannelModel("sky.fm");
        other.setStation("Smooth Jazz");
        other.setUrls(List.of("http://localhost:1/jazz"));
        radioKaras.notifyPlayer(new PlayerEvent(other, true, false, PlayerEvent.ST_OPENINIG));
        // channelModel is now other, so the stop of channel fails the reference check and play
        // stays on.
        radioKaras.notifyPlayer(new PlayerEvent(channel, false, false, PlayerEvent.ST_STOPED));
        assertTrue(box.isPlay());
        radioKaras.notifyPlayer(new PlayerEvent(other, false, false, PlayerEvent.ST_STOPED));
        assertFalse(box.isPlay());
    }

    @Test
    void bootsWithoutAChannelWhenTheFallbackStationIsDisabled() throws Exception {
        Property skyFm = ConfigBox.getInstance().getListedProperty("radioKaras", "stations").getProperties().get(0);
        // The sixth property of sky.fm's nested list is its isEnabled flag; the assert checks that
        // position.
        Property enabled = skyFm.getList().get(0).getProperties().get(5);
        assertEquals("isEnabled", enabled.getName());
        // The change is made in the singleton, so the finally block restores it for the other
        // tests.
        enabled.setValue("false");
        try {
            // the default channel is on sky.fm, which is not loaded
            RadioKaras radioKaras = new RadioKaras();
            radioKaras.setDbPath(db.toFile());
            radioKaras.boot(radioKaras);
            // With the default channel's station not loaded, boot leaves channelModel null instead
            // of failing.
            assertNull(radioKaras.channelModel);
        } finally {
            enabled.setValue("true");
        }
    }
}
