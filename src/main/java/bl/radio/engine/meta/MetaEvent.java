package bl.radio.engine.meta;

import bl.radio.channel.ChannelModel;

/**
 * Now playing event: the song title read from the stream of a channel
 */
public class MetaEvent {

    private ChannelModel channelModel;

    private String song;

    private String url;

    private boolean hasError;

    /**
     * @param channelModel
     *            channel
     * @param song
     *            StreamTitle
     * @param url
     *            stream url
     * @param hasError
     *            true if reading the metadata failed
     */
    public MetaEvent(ChannelModel channelModel, String song, String url,
            boolean hasError) {
        this.channelModel = channelModel;
        this.song = song;
        this.url = url;
        this.hasError = hasError;
    }

    public ChannelModel getChannelModel() {
        return channelModel;
    }

    public String getSong() {
        return song;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHasError() {
        return hasError;
    }
}
