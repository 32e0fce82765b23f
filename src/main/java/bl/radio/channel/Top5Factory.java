/*
 * Builds the list of up to five most-played channels from a tab-separated UTF-8 listen log. Each
 * log line whose eighth field is "Normal" becomes a ChannelModel with a single URL. Those models
 * are merged by title into a map, where each one carries a play count. The merged entries are
 * sorted by count, highest first, and the first five are returned.
 */
package bl.radio.channel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Help class to get top5 channels
 */
public final class Top5Factory {

    /**
     * Listen log name
     */
    public static final String LISTEN_LOG = "listen.log";

    /**
     * Preventing instantiation of Utility class instance
     */
    private Top5Factory() {
    }

    /**
     * Get modul list
     *
     * @param logFile
     *            listen log file
     * @return List of modules
     * @throws Exception
     *             any error
     */
    public static List<ChannelModel> getChannels(File logFile) throws Exception {
        Map<String, ChannelModel> channelMap = new HashMap<String, ChannelModel>();

        // A log file that does not exist yields an empty list.
        if (logFile.exists()) {
            try (FileInputStream ifile = new FileInputStream(logFile);
                    InputStreamReader isr = new InputStreamReader(ifile,
                            "UTF-8");
                    BufferedReader bf = new BufferedReader(isr)) {

                String line;
                while ((line = bf.readLine()) != null) {

                    if (line != null) {
                        // Field indexes used: 2 radio key, 3 constructor argument, 4 station, 5
                        // category, 6 URL, 7 status. Only lines whose status field equals "Normal"
                        // are counted.
                        String[] lineArr = line.split("\t");
                        if (lineArr[7].equals("Normal")) {
                            ChannelModel channelModel = new ChannelModel(
                                    lineArr[3]);
                            channelModel.setRadioKey(lineArr[2]);
                            channelModel.setStation(lineArr[4]);
                            channelModel.setCategory(lineArr[5]);
                            List<String> urlList = new ArrayList<String>();
                            urlList.add(lineArr[6]);
                            channelModel.setUrls(urlList);

                            // The first model seen for a title is the one kept, with its station,
                            // category and URL. Later lines with the same title only raise its
                            // count, so three "Normal" lines for one title give a single model
                            // with count 3.
                            String key = channelModel.getTitle();
                            if (!channelMap.containsKey(key)) {
                                channelModel.setCount(1);
                                channelMap.put(key, channelModel);
                            } else {
                                ChannelModel chM = channelMap.get(key);
                                int c = chM.getCount() + 1;
                                chM.setCount(c);
                            }
                        }
                    }

                }
            }
        }
        List<ChannelModel> channels = new ArrayList<>();
        // Nothing was counted, either because there was no log or no "Normal" lines, so the sort
        // step is skipped.
        if (channelMap.size() == 0) {
            return channels;
        }
        // sort by count
        ArrayList<Map.Entry<String, ChannelModel>> entries = new ArrayList<Map.Entry<String, ChannelModel>>(
                channelMap.entrySet());

        Collections.sort(entries,
                new Comparator<Map.Entry<String, ChannelModel>>() {
                    @Override
                    public int compare(Map.Entry<String, ChannelModel> ee1,
                            Map.Entry<String, ChannelModel> ee2) {
                        ChannelModel d1 = ee1.getValue();
                        ChannelModel d2 = ee2.getValue();

                        // Returning 1 when d1 has the lower count sorts in descending order. Ties
                        // keep the HashMap iteration order, which is not defined.
                        if (d1.getCount() < d2.getCount()) {
                            return 1;
                        } else if (d1.getCount() > d2.getCount()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }

                });
        // Copies at most five entries. Seven counted titles give the top five, and three give all
        // three.
        for (int i = 0; i < entries.size(); i++) {
            Map.Entry<String, ChannelModel> e = entries.get(i);
            if (i < 5) {
                channels.add(e.getValue());
            } else {
                break;
            }
        }
        return channels;
    }
}
