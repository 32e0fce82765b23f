/*
 * Checks ConfigBox against the bundled settings, and checks RadioKaras's channel grouping against
 * channel files written into a temporary db folder. Both tests use the ConfigBox singleton, so the
 * swapped categories list is put back before the first test ends.
 */
package bl.radio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bl.radio.channel.ChannelModel;
import bl.radio.config.ListedProperty;
import bl.radio.config.StationModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.simpleframework.xml.core.Persister;

class ConfigBoxTest {

    /**
     * JUnit creates a new temporary folder for each test, and it is used as the db path.
     */
    @TempDir
    Path db;

    @Test
    void readsTheShippedSettings() throws Exception {
        ConfigBox box = ConfigBox.getInstance();
        List<StationModel> stations = box.getStationModels();
        // Three stations are configured. The first, sky.fm, loads through a crawler class, and the
        // third names its streams directly.
        assertEquals(3, stations.size());
        StationModel sky = stations.get(0);
        assertEquals("sky.fm", sky.getName());
        assertEquals("Sky.fm", sky.getDisplayName());
        assertEquals("bl.radio.pls.impl.SkyClowler", sky.getClowler());
        assertFalse(sky.isDirectDb());
        assertTrue(stations.get(2).isDirectDb());
        assertEquals("80's Rock Hits", box.getStringVal("radioKaras", "defaultChannel"));
        assertFalse(box.getBoolVal("radioKaras", "useTwitter"));

        // setConfigValue changes the in-memory value, and getBoolVal reads the change at once.
        box.setConfigValue("radioKaras", "useTwitter", true);
        assertTrue(box.getBoolVal("radioKaras", "useTwitter"));

        ListedProperty categories = box.getListedProperty("radioKaras", "categories");
        ListedProperty jazzOnly = new Persister().read(ListedProperty.class,
                "<listedProperty name='categories'><property name='Jazz' value='jazz'/></listedProperty>");
        // A parsed list swapped in comes back as the very same object. The original is then put
        // back so later code sees the shipped categories.
        box.setListedProperty("radioKaras", "categories", jazzOnly);
        assertSame(jazzOnly, box.getListedProperty("radioKaras", "categories"));
        box.setListedProperty("radioKaras", "categories", categories);
    }

    /**
     * Writes one channel db file holding station, description, category and URL, one per line,
     * named by the hash code of the station name.
     */
    private void writeChannel(String folder, String station, String category) throws Exception {
        File dir = new File(db.toFile(), folder);
        dir.mkdirs();
        Files.write(new File(dir, station.hashCode() + ".db").toPath(),
                List.of(station, "about " + station, category, "http://localhost:1/" + station.hashCode()),
                StandardCharsets.UTF_8);
    }

    @Test
    void groupsChannelsByConfiguredCategories() throws Exception {
        // The literal category null, jazz, a two-part ambient|electronica, talk and Heavy metal
        // each exercise a different grouping path.
        writeChannel("sky.fm", "80's Rock Hits", "null");
        writeChannel("sky.fm", "Smooth Jazz", "jazz");
        writeChannel("somafm", "Groove Salad", "ambient|electronica");
        writeChannel("somafm", "News Talk", "talk");
        writeChannel("icecast", "Metal Zone", "Heavy metal");

        RadioKaras radioKaras = new RadioKaras();
        radioKaras.setDbPath(db.toFile());
        // boot is not run here, so the test supplies an empty channelMemory and updateChannel
        // fills it from the folder.
        radioKaras.channelMemory = new HashMap<>();
        radioKaras.updateChannel();
        assertEquals("Sky.fm", radioKaras.getRadio("sky.fm"));

        List<ChannelModel> all = new ArrayList<>();
        for (List<ChannelModel> channels : radioKaras.channelMemory.values()) {
            all.addAll(channels);
        }
        Map<String, List<String>> groups = new HashMap<>();
        // 80's Rock Hits lands in ...More because its category is null, even though its name says
        // rock; Heavy metal is grouped under Rock.
        for (Map.Entry<String, List<ChannelModel>> genre : radioKaras.getCategoryMap(all).entrySet()) {
            List<String> stations = new ArrayList<>();
            genre.getValue().forEach(channel -> stations.add(channel.getStation()));
            stations.sort(null);
            groups.put(genre.getKey(), stations);
        }
        // by the channel's category only; the rest goes to "...More"
        assertEquals(Map.of("Jazz", List.of("Smooth Jazz"), "Electronic", List.of("Groove Salad"),
                "...More", List.of("80's Rock Hits", "News Talk"), "Rock", List.of("Metal Zone")), groups);

        // DJ mode's choice also matches the station name, lowercased
        List<String> rock = new ArrayList<>();
        radioKaras.getCategories("rock").forEach(channel -> rock.add(channel.getStation()));
        rock.sort(null);
        assertEquals(List.of("80's Rock Hits", "Metal Zone"), rock);
        // All gives every one of the five channels that were loaded.
        assertEquals(5, radioKaras.getCategories("All").size());
    }
}
