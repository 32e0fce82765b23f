/*
 * Writes a listen log into a temporary folder and checks that Top5Factory ranks channels by play
 * count. Only "Normal" plays count. A channel is keyed by radio and station together, and only the
 * five highest counts are returned.
 */
package bl.radio.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Top5FactoryTest {

    @TempDir
    Path dir;

    /**
     * Builds one log line of eight tab-separated fields: time, song, key, radio, station,
     * category, stream URL and play mode.
     */
    private static String line(String radio, String station, String mode) {
        return String.join("\t", "2026/12/17 10:00:00", "Song", "key", radio, station, "Rock",
                "http://localhost:1/" + station, mode);
    }

    @Test
    void ranksNormalEntriesByCountAndKeepsFive() throws Exception {
        List<String> lines = new ArrayList<>();
        String[] stations = { "A", "B", "C", "D", "E", "F" };
        for (int i = 0; i < stations.length; i++) {
            // A is heard 7 times, B 6 times ... F once
            for (int n = 0; n < 7 - i; n++) {
                lines.add(line("Sky.fm", stations[i], "Normal"));
            }
        }
        // DJ mode plays do not count; the same station of another radio is another channel
        for (int n = 0; n < 9; n++) {
            // Nine DJ-mode plays would put F first if they were counted; the expected list leaves
            // F out.
            lines.add(line("Sky.fm", "F", "DjMode"));
        }
        // A single SomaFM play of "A" must stay apart from the seven Sky.fm plays of "A".
        lines.add(line("SomaFM", "A", "Normal"));
        File log = dir.resolve(Top5Factory.LISTEN_LOG).toFile();
        Files.write(log.toPath(), lines, StandardCharsets.UTF_8);

        List<ChannelModel> top = Top5Factory.getChannels(log);
        List<String> titles = new ArrayList<>();
        for (ChannelModel channel : top) {
            titles.add(channel.getTitle());
        }
        assertEquals(List.of("Sky.fm - A", "Sky.fm - B", "Sky.fm - C", "Sky.fm - D", "Sky.fm - E"), titles);
        // The count carries the ranking total: A was written 7 times.
        assertEquals(7, top.get(0).getCount());
        assertEquals(List.of("http://localhost:1/A"), top.get(0).getUrls());
    }

    @Test
    void missingLogGivesNoChannels() throws Exception {
        // A log file that does not exist gives an empty list, not an exception.
        assertEquals(0, Top5Factory.getChannels(dir.resolve("none.log").toFile()).size());
    }
}
