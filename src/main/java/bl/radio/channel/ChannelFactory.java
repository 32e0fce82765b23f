/*
 * Loads every channel stored as a ".db" file in one folder under the db path and returns them
 * sorted by station name. Each file is read line by line as UTF-8: the first line is the station,
 * the second the description, the third the category, and every later line is one stream URL. This
 * is the same layout that CannelEditor.store writes. Each model also records the folder as its
 * radio key and the file name as its raw name.
 */
package bl.radio.channel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Help class to get channel list
 */
public final class ChannelFactory {

    /**
     * Preventing instantiation of Utility class instance
     */
    private ChannelFactory() {
    }

    /**
     * Get modul list
     *
     * @param dbPath
     *            local db path
     * @param defaultName
     *            default name
     * @param folder
     *            working folder
     * @return List of modules
     * @throws Exception
     *             any error
     */
    public static List<ChannelModel> getChannels(String dbPath,
            String defaultName, String folder) throws Exception {

        List<ChannelModel> channels = new ArrayList<>();
        File dir = new File(dbPath, folder);
        File[] files = dir.listFiles(getFileExtensionFilter(".db"));
        // listFiles returns null when the folder is missing or is not a directory, so both that
        // case and an empty folder give an empty list rather than an exception.
        if (files == null || files.length == 0) {
            return channels;
        }
        for (File rawFile : files) {
            // Every file gets a fresh model built from defaultName, and all of them share the
            // folder name as radio key.
            ChannelModel channelModel = new ChannelModel(defaultName);
            channelModel.setRadioKey(folder);
            try (FileInputStream is = new FileInputStream(rawFile);
                    InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                    BufferedReader bf = new BufferedReader(isr)) {
                String line;
                List<String> urlList = new ArrayList<String>();
                int i = 0;

                while ((line = bf.readLine()) != null) {

                    switch (i) {
                        case 0:
                            channelModel.setStation(line);
                            break;
                        case 1:
                            channelModel.setDescription(line);
                            break;
                        case 2:
                            channelModel.setCategory(line);
                            break;
                        default:
                            urlList.add(line);
                            break;
                    }
                    ++i;
                }
                channelModel.setUrls(urlList);
                // The file name is kept so that later updates or deletes resolve to this same
                // file.
                channelModel.setRawName(rawFile.getName());
            }

            channels.add(channelModel);
        }
        // sort by STATION
        Collections.sort(channels, new Comparator<ChannelModel>() {
            @Override
            public int compare(ChannelModel d1, ChannelModel d2) {
                // Uses String natural order, which is case-sensitive ("Z" sorts before "a").
                // Collections.sort is stable, so equal stations keep the order listFiles gave.
                if (d1.getStation().compareTo(d2.getStation()) > 0) {
                    return 1;
                } else if (d1.getStation().compareTo(d2.getStation()) < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }

        });

        return channels;
    }

    /**
     * @param extension
     *            extension
     * @return FilenameFilter
     */
    private static FilenameFilter getFileExtensionFilter(final String extension) {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Plain case-sensitive suffix match, so a file named "x.DB" is not loaded.
                return name.endsWith(extension);
            }
        };

    }
}
