package bl.radio.channel;

import java.util.List;

/**
 * One channel of a radio: the fields of a channel db file plus where it came from.
 */
public class ChannelModel {

    /**
     * Radio (station list) display name
     */
    private String radio;

    /**
     * Radio key: the db folder the channel was read from
     */
    private String radioKey;

    private String station;

    private String description;

    private String category;

    private List<String> urls;

    /**
     * File name of the channel in its db folder
     */
    private String rawName;

    /**
     * Listen count (Top5)
     */
    private int count;

    /**
     * @param radio
     *            radio display name
     */
    public ChannelModel(String radio) {
        this.radio = radio;
    }

    /**
     * @return radio and station, so the same station name of two radios stays apart
     */
    public String getTitle() {
        return this.radio + " - " + this.station;
    }

    public String getRadio() {
        return radio;
    }

    public String getRadioKey() {
        return radioKey;
    }

    public void setRadioKey(String radioKey) {
        this.radioKey = radioKey;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public String getRawName() {
        return rawName;
    }

    public void setRawName(String rawName) {
        this.rawName = rawName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
