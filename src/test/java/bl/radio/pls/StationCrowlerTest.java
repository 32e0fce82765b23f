/*
 * Runs StationCrowler over directory files from the test resources, naming each crawler class by
 * its simple name. The cases cover three formats, JSON and two XML lists, and the filters each
 * crawler applies. Keys are MD5 hashes taken through SystemUtil.String2MD5.
 */
package bl.radio.pls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import bl.radio.util.SystemUtil;

import java.util.List;

import org.junit.jupiter.api.Test;

class StationCrowlerTest {

    /**
     * The resource is passed as a URL string, and the crawler class name is built under
     * bl.radio.pls.impl.
     */
    private List<PlsModel> crowl(String file, String clowler) throws Exception {
        return new StationCrowler().crowl(getClass().getResource("/" + file).toString(),
                "bl.radio.pls.impl." + clowler);
    }

    @Test
    void skyListGivesOneModelPerObject() throws Exception {
        List<PlsModel> models = crowl("sky.json", "SkyClowler");
        assertEquals(2, models.size());
        PlsModel rock = models.get(0);
        assertEquals("80's Rock Hits", rock.getName());
        assertEquals("Rock of the 80s", rock.getDescription());
        // The Sky key is hashed from the station id "80srock", not from the display name.
        assertEquals(SystemUtil.String2MD5("80srock"), rock.getKey());
        assertEquals("http://localhost:1/sky/80srock.pls", rock.getPlaylist());
        assertEquals("Smooth Jazz", models.get(1).getName());
    }

    @Test
    void somaListKeepsMp3PlaylistsOnly() throws Exception {
        // Of the SomaFM entries only the one with an MP3 playlist is expected to remain.
        List<PlsModel> models = crowl("soma.xml", "SomaClowler");
        assertEquals(1, models.size());
        PlsModel groove = models.get(0);
        assertEquals("Groove Salad", groove.getName());
        assertEquals("ambient|electronica", groove.getGenre());
        // The SomaFM key is hashed from the channel name.
        assertEquals(SystemUtil.String2MD5("Groove Salad"), groove.getKey());
        assertEquals("http://localhost:1/soma/groovesalad.pls", groove.getPlaylist());
    }

    @Test
    void icecastDirectoryKeepsMp3UpTo128k() throws Exception {
        List<PlsModel> models = crowl("yp.xml", "IcecastClowler");
        assertEquals(1, models.size());
        assertEquals("Metal Zone", models.get(0).getName());
        assertEquals("metal", models.get(0).getGenre());
        assertEquals("http://localhost:1/metal", models.get(0).getPlaylist());
    }

    @Test
    void unknownCrawlerClassFails() {
        // The crawler is found by class name, so an unknown name must surface as
        // ClassNotFoundException.
        assertThrows(ClassNotFoundException.class, () -> crowl("yp.xml", "NoClowler"));
    }
}
