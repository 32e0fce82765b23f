package bl.radio.engine;

import bl.radio.channel.ChannelModel;

/**
 * Notification event
 */
public class PlayerEvent {

    /**
     * ST_ERROR
     */
    public static final int ST_ERROR = -1;

    /**
     * ST_OPENINIG
     */
    public static final int ST_OPENINIG = 0;

    /**
     * ST_PLAYINIG
     */
    public static final int ST_PLAYINIG = 1;

    /**
     * ST_STOPED
     */
    public static final int ST_STOPED = 2;

    /**
     * ST_FINISHED
     */
    public static final int ST_FINISHED = 3;

    /**
     * ST_PRE_RELEASED
     */
    public static final int ST_PRE_RELEASED = 4;

    /**
     * ST_POST_RELEASED
     */
    public static final int ST_POST_RELEASED = 5;

    /**
     * ST_DJ_FINISHED
     */
    public static final int ST_DJ_FINISHED = 6;

    /**
     * ST_TEST_FINISHED
     */
    public static final int ST_TEST_FINISHED = 7;

    /**
     * ST_SOUNDLESS
     */
    public static final int ST_SOUNDLESS = 8;

    /**
     * Error
     */
    private String error;

    /**
     * true if player state is play
     */
    private boolean isPlay;

    /**
     * Player's play mode
     */
    private boolean isDjMode;

    /**
     * Notification status
     */
    private int status;

    /**
     * Channel model
     */
    private ChannelModel channelModel;

    /**
     * Constructor initializers
     *
     * @param channelModel
     *            model
     * @param isPlay
     *            play state
     * @param isDjMode
     *            DJ play mode
     * @param status
     *            status
     */
    public PlayerEvent(ChannelModel channelModel, boolean isPlay,
            boolean isDjMode, int status) {
        super();
        // The error text is not set here and stays null until setError. PlayerStreamer never sets
        // it, so its error events carry only ST_ERROR.
        this.channelModel = channelModel;
        this.isPlay = isPlay;
        this.isDjMode = isDjMode;
        // Any int is accepted. PlayerStreamer sends ST_ERROR, ST_OPENINIG, ST_PLAYINIG, ST_STOPED,
        // ST_FINISHED and ST_SOUNDLESS.
        this.status = status;

    }

    /**
     * @return ChannelModel
     */
    public ChannelModel getChannelModel() {
        // This is the same model instance the player holds.
        return this.channelModel;
    }

    /**
     * @param channelModel
     *            ChannelModel
     */
    public void setChannelModel(ChannelModel channelModel) {
        this.channelModel = channelModel;
    }

    /**
     * @return status
     */
    public int getStatus() {
        return this.status;
    }

    /**
     * @param status
     *            status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return play state
     */
    public boolean isPlay() {
        // Holds the value given at creation. PlayerStreamer passes true only for opening and
        // playing events.
        return this.isPlay;
    }

    /**
     * @param isPlay
     *            play state
     */
    public void setPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    /**
     * @return error
     */
    public String getError() {
        return this.error;
    }

    /**
     * @param error
     *            error
     */
    public void setError(String error) {
        this.error = error;
    }

    /**
     * @return play mode
     */
    public boolean isDjMode() {
        return this.isDjMode;
    }

    /**
     * @param isDjMode
     *            play mode
     */
    public void setDjMode(boolean isDjMode) {
        this.isDjMode = isDjMode;
    }
}
