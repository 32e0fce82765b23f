/*
 * Runs CannelEditor against a temporary database root, creating two channels, reading them back,
 * renaming one and deleting the other. The final read goes straight through ChannelFactory, so the
 * deletion is checked on disk. A second test reads a radio that has no folder.
 */
package bl.radio.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CannelEditorTest {

    @TempDir
    Path db;

    /**
     * Builds an unsaved channel of the radio "Appendix"; the description is derived from the
     * station, so each read-back field can be matched to its channel.
     */
    private ChannelModel channel(String station, String url) {
        ChannelModel model = new ChannelModel("Appendix");
        model.setStation(station);
        model.setDescription("desc " + station);
        model.setCategory("Rock");
        model.setUrls(Arrays.asList(url));
        return model;
    }

    @Test
    void createdChannelsAreReadBackSortedThenUpdatedAndDeleted() throws Exception {
        // The channels go into a folder named after the lowercased radio name, which getRadioKey
        // is expected to return below.
        new File(db.toFile(), "appendix").mkdirs();
        CannelEditor editor = new CannelEditor(db.toString());

        assertTrue(editor.create(channel("Zeta", "http://localhost:1/z")));
        // Zeta is created before Alpha, so Alpha coming first shows the list is ordered by
        // station, not by creation.
        Thread.sleep(2);
        assertTrue(editor.create(channel("Alpha", "http://localhost:1/a")));

        List<ChannelModel> list = editor.getList();
        assertEquals(2, list.size());
        ChannelModel alpha = list.get(0);
        assertEquals("Alpha", alpha.getStation());
        assertEquals("desc Alpha", alpha.getDescription());
        assertEquals("Rock", alpha.getCategory());
        assertEquals(Arrays.asList("http://localhost:1/a"), alpha.getUrls());
        assertEquals("appendix", alpha.getRadioKey());

        alpha.setStation("Beta");
        editor.update(alpha);
        list = editor.getList();
        assertEquals(2, list.size());
        assertEquals("Beta", list.get(0).getStation());

        // After the rename the list is Beta, Zeta, so index 1 removes Zeta.
        editor.delete(list.get(1));
        list = ChannelFactory.getChannels(db.toString(), "Appendix", "appendix");
        assertEquals(1, list.size());
        assertEquals("Beta", list.get(0).getStation());
    }

    @Test
    void missingFolderGivesNoChannels() throws Exception {
        // No sky.fm folder exists under the root, and an empty list is expected rather than a
        // failure.
        assertTrue(ChannelFactory.getChannels(db.toString(), "Sky.fm", "sky.fm").isEmpty());
    }
}
