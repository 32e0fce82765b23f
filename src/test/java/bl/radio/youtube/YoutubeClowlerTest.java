/*
 * Checks that YoutubeClowler.findYoutube reads its feed from the URL set in ConfigBox, here a
 * local test resource, and returns a matching entry's link.
 */
package bl.radio.youtube;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import bl.radio.ConfigBox;

import org.junit.jupiter.api.Test;

class YoutubeClowlerTest {

    @Test
    void findsTheFirstEntryWhoseTitleHoldsAPartOfTheSong() throws Exception {
        // the feed is a local file; its query part is ignored
        ConfigBox.getInstance().setConfigValue("radioKaras", "youTubeDataApiUrl",
                getClass().getResource("/youtube.xml") + "?q={0}");
        // The config value must be set before this call.
        assertEquals("http://localhost:1/watch?v=2", YoutubeClowler.findYoutube("The Band - Night Drive"));
        // A song matching no entry yields null.
        assertNull(YoutubeClowler.findYoutube("Nobody - Nothing"));
    }
}
