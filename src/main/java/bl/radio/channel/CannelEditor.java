package bl.radio.channel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Edits channel files under dbPath/appendix, one file per channel and one field per line.
 */
public class CannelEditor {

    private String dbPath;

    /**
     * @param dbPath
     *            local db path
     */
    public CannelEditor(String dbPath) {
        this.dbPath = dbPath;
    }

    public List<ChannelModel> getList() throws Exception {
        // Reads the same folder this editor writes to, so new and changed files appear on the next
        // call.
        return ChannelFactory.getChannels(dbPath, "Appendeix", "appendix");
    }

    /**
     * Create module
     *
     * @param channelModel
     *            Module
     * @return boolean created
     * @throws Exception
     *             any error
     */
    public boolean create(ChannelModel channelModel) throws Exception {
        // The name comes from the current time in milliseconds. If that file already exists,
        // nothing is written and false is returned.
        File rawFile = getNewRawFile(channelModel);
        if (rawFile.exists()) {
            return false;
        }
        store(rawFile, channelModel);
        return true;
    }

    /**
     * Update module
     *
     * @param channelModel
     *            Module
     * @return boolean status
     * @throws Exception
     *             any error
     */
    public boolean update(ChannelModel channelModel) throws Exception {
        // Finds the file by the raw name the model was loaded with, so the model must come from
        // getList.
        File rawFile = getRawFile(channelModel);
        if (rawFile.exists()) {
            rawFile.delete();
        }
        store(rawFile, channelModel);
        return true;
    }

    /**
     * Drop module
     *
     * @param channelModel
     *            Module
     */
    public void delete(ChannelModel channelModel) {
        File rawFile = getRawFile(channelModel);
        if (rawFile.exists()) {
            rawFile.delete();
        }
    }

    /**
     * Store module in file
     *
     * @param rawFile
     *            File
     * @param channelModel
     *            Module
     * @throws Exception
     *             any error
     */
    private void store(File rawFile, ChannelModel channelModel)
            throws Exception {

        try (BufferedOutputStream os = new BufferedOutputStream(
                new FileOutputStream(rawFile));
                OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
                PrintWriter wr = new PrintWriter(osw)) {

            // The order must match ChannelFactory: station, description and category on the first
            // three lines, then one URL per line. A value containing a line break would shift
            // every field after it.
            wr.println(channelModel.getStation());
            wr.println(channelModel.getDescription());
            wr.println(channelModel.getCategory());

            for (String url : channelModel.getUrls()) {
                wr.println(url);
            }
        }
    }

    /**
     * Get raw infofile
     *
     * @param channelModel
     *            module
     * @return File
     */
    private File getRawFile(ChannelModel channelModel) {
        File dir = new File(this.dbPath, "appendix");
        return new File(dir, channelModel.getRawName());
    }

    /**
     * Get new file name
     *
     * @param channelModel
     *            module
     * @return File
     */
    private File getNewRawFile(ChannelModel channelModel) {
        Date date = new Date();
        String milsecString = date.getTime() + "";
        File dir = new File(this.dbPath, "appendix");
        // Padding to 20 digits keeps names sortable by creation time, e.g. 1234567890123 becomes
        // 00000001234567890123.db.
        return new File(dir, StringUtils.leftPad(milsecString, 20, '0') + ".db");

    }
}
