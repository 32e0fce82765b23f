package bl.radio.engine;

import bl.radio.ConfigBox;
import bl.radio.channel.ChannelModel;
import bl.radio.config.MessageFactory;
import bl.radio.engine.meta.MetaEvent;
import bl.radio.engine.meta.MetaListener;
import bl.radio.engine.meta.MetaStreamer;
import bl.radio.task.FeadInTask;
import bl.radio.util.UrlHelper;
import bl.radio.util.WebClientUtil;
import bl.radio.vu.VUMeterEvent;
import bl.radio.vu.VUMeterListener;
import bl.radio.vu.VUMeterTask;

import ch.qos.logback.classic.Logger;

import java.io.Serializable;
import java.util.Timer;

import org.slf4j.LoggerFactory;

import uk.co.caprica.vlcj.binding.internal.libvlc_media_t;
import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventListener;

/**
 * Internet streaming player
 */
public class PlayerStreamer
        implements
            MediaPlayerEventListener,
            Runnable,
            Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Logger
     */
    private static Logger logger = (Logger) LoggerFactory
            .getLogger(PlayerStreamer.class);

    /**
     * Player listener
     */
    private PlayerListener listener;

    /**
     * DJ mod
     */
    private boolean isDjMode;

    /**
     * Play state
     */
    private volatile boolean isPlay;

    /**
     * Stop requested: a stop that comes while the channel is still starting wins over the start
     */
    private boolean isStop;

    /**
     * Zero length audio fragment
     */
    private boolean isSoundless;

    /**
     * {@link MediaPlayer} instance
     */
    private MediaPlayer audioPlayer;

    /**
     * {@link MetaStreamer} instance
     */
    private MetaStreamer meta;

    /**
     * Channel model
     */
    private ChannelModel channelModel;

    /**
     * VUMeter for radio stream
     */
    private VUMeterTask meter;

    /**
     *
     * @param channelModel
     *            model
     * @param playerListener
     *            listener
     * @throws Exception
     *             error
     */
    public PlayerStreamer(ChannelModel channelModel,
            PlayerListener playerListener) throws Exception {
        // Defaults to normal mode, not DJ mode.
        this(channelModel, playerListener, false);
    }

    /**
     * @param channelModel
     *            module
     * @param playerListener
     *            listener
     * @param isDjMode
     *            play mode
     * @throws Exception
     *             error
     */
    public PlayerStreamer(ChannelModel channelModel,
            PlayerListener playerListener, boolean isDjMode)
            throws Exception {
        this.channelModel = channelModel;
        this.listener = playerListener;
        this.isDjMode = isDjMode;
        this.isSoundless = false;
        // Each streamer owns a headless player from the shared factory. It is registered as
        // listener before anything plays, so the opening and playing callbacks reach this object.
        this.audioPlayer = ConfigBox.getInstance().getMediaPlayerFactory()
                .newHeadlessMediaPlayer();
        this.audioPlayer.addMediaPlayerEventListener(this);
    }

    /**
     * @return the isSoundless
     */
    public boolean isSoundless() {
        return isSoundless;
    }

    @Override
    public void run() {
        try {
            // Only the first URL is played, and an empty URL list throws. Exceptions are logged
            // and reach the listener as ST_ERROR.
            doPlay(this.channelModel.getUrls().get(0));
        } catch (Exception e) {
            logger.error(MessageFactory.getMessage("Error.PlayThread"), e);
            this.listener.notifyPlayer(new PlayerEvent(this.channelModel, false,
                    this.isDjMode, PlayerEvent.ST_ERROR));
        }

    }

    /**
     * Start play stream
     *
     * @param url
     *            music stream path
     * @throws Exception
     *             any error
     *
     */
    private void doPlay(final String url) throws Exception {

        // Stays false until the media has started, so isPlay() reports false during the stream
        // check.
        this.isPlay = false;

        try {
            // check content
            if (!WebClientUtil.chkStream(new UrlHelper(url))) {
                // A failed content check ends here with ST_ERROR. No metadata thread has started
                // yet, and the finally block still releases the player.
                this.listener
                        .notifyPlayer(new PlayerEvent(this.channelModel, false,
                                this.isDjMode, PlayerEvent.ST_ERROR));
                return;
            }

            // start metadata worker
            final MetaListener metaListener = new MetaListener() {

                        @Override
                        public void notifyMetadata(MetaEvent metaEvent) {
                            // Metadata errors reach the listener as ST_ERROR player events. Like
                            // the soundless notice, this only notifies; playback goes on until
                            // stop() is called.
                            if (metaEvent.isHasError()) {
                                PlayerStreamer.this.listener
                                        .notifyPlayer(
                                                new PlayerEvent(
                                                        PlayerStreamer.this.channelModel,
                                                        false,
                                                        PlayerStreamer.this.isDjMode,
                                                        PlayerEvent.ST_ERROR));
                            } else {
                                PlayerStreamer.this.listener
                                        .notifyMetadata(metaEvent);
                            }
                        }

                        @Override
                        public void OnSoundless(MetaEvent metaEvent) {
                            PlayerStreamer.this.listener
                                    .notifyPlayer(
                                            new PlayerEvent(
                                                    PlayerStreamer.this.channelModel,
                                                    false,
                                                    PlayerStreamer.this.isDjMode,
                                                    PlayerEvent.ST_SOUNDLESS));
                        }
                    };
            this.meta = new MetaStreamer(
                    this.channelModel,
                    url,
                    metaListener);
            // Metadata is read on its own thread alongside playback and is stopped in the finally
            // block.
            new Thread(this.meta).start();
            // Read before muting so the fade-in can ramp back up to the volume the player had.
            // Before its audio output opens, libvlc 3 on PulseAudio reports 0: the fade-in then
            // never rose and the channel played muted, so it ramps to full volume instead.
            int systemVolume = this.audioPlayer.getVolume();
            if (systemVolume <= 0) {
                systemVolume = 100;
            }
            this.audioPlayer.setVolume(0);
            // start play
            if (!this.audioPlayer.startMedia(url, new String[]{})) {
                // The player is released and set to null so the finally block skips it. The
                // metadata thread is already running and is still stopped there. This path sends
                // no player event.
                this.isPlay = false;
                logger.error(MessageFactory.getMessage("Error.PlayThread"));
                this.audioPlayer.release();
                this.audioPlayer = null;
                return;
            }

            synchronized (this) {
                this.isPlay = !this.isStop;
            }

            // silence detection while the channel plays
            this.meter = new VUMeterTask(new VUMeterListener() {

                @Override
                public void OnSoundless(VUMeterEvent vu) {
                    // ST_NOT_SUPORT (nothing but zeros) means the line hears nothing at all
                    if (vu.getStatus() == VUMeterEvent.ST_SOUNDLESS) {
                        PlayerStreamer.this.isSoundless = true;
                        metaListener.OnSoundless(new MetaEvent(
                                PlayerStreamer.this.channelModel, null, url, false));
                    }
                }
            });
            new Thread(this.meter).start();
            // The timer is handed to the fade-in task, and DJ mode starts the fade later, after
            // 200 ms instead of 50 ms.
            Timer timer = new Timer("start.timer");
            FeadInTask fadeInTask;
            if (this.isDjMode) {
                fadeInTask = new FeadInTask(this.audioPlayer, timer, 10,
                        systemVolume);
                timer.schedule(fadeInTask, 200);
            } else {
                fadeInTask = new FeadInTask(this.audioPlayer, timer, 20,
                        systemVolume);
                timer.schedule(fadeInTask, 50);
            }

            // Blocks this thread until stop() or error() clears isPlay (at once when either came
            // during the start). Polling every 500 ms means a stop can take up to half a second,
            // and interrupts are ignored.
            while (this.isPlay) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
            // wait while fadeInTask no finished (status change)
            while (!fadeInTask.isFinish()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        } finally {
            // player is already released when start failed
            if (this.audioPlayer != null) {
                this.audioPlayer.stop();
                this.audioPlayer.release();
            }

            // stop internal stream analyser
            if (this.meter != null) {
                this.meter.stop();
            }
            // stop metadata worker
            if (this.meta != null) {
                try {
                    // Failures here are ignored so the cleanup always runs to the end.
                    this.meta.stop();
                } catch (Exception e) {
                }
            }

            // release
            System.gc();
        }

    }

    /**
     * Interrupt play
     */
    public void stop() {
        // Only sets the flags. The thread running doPlay notices it within 500 ms (or once the
        // media has started) and does the stopping and releasing.
        synchronized (this) {
            this.isStop = true;
            this.isPlay = false;
        }
    }

    /**
     * Set audio volume
     *
     * @param val
     *            value
     */
    public void setVolume(int val) {
        // Valid only while doPlay runs. Afterwards the player is released, and after a failed
        // start it is null.
        this.audioPlayer.setVolume(val);
    }

    /**
     * Get current volume
     *
     * @return volume
     */
    public int getVolume() {
        return this.audioPlayer.getVolume();
    }

    /**
     * Get play status
     *
     * @return true if play
     */
    public boolean isPlay() {
        // True from a successful media start until stop() or error(). The finished and stopped
        // callbacks do not change it.
        return this.isPlay;
    }

    @Override
    public void backward(MediaPlayer player) {

    }

    @Override
    public void buffering(MediaPlayer player, float newCache) {

    }

    @Override
    public void endOfSubItems(MediaPlayer player) {

    }

    @Override
    public void error(MediaPlayer player) {
        // Clears isPlay first so doPlay leaves its wait loop and cleans up, then reports ST_ERROR.
        stop();
        logger.error("Failed to play media");

        this.listener
                .notifyPlayer(new PlayerEvent(this.channelModel, false,
                        this.isDjMode, PlayerEvent.ST_ERROR));

    }

    @Override
    public void finished(MediaPlayer player) {
        // Does not clear isPlay, so doPlay keeps waiting until the listener calls stop().
        if (this.isSoundless) {
            this.listener.notifyPlayer(new PlayerEvent(this.channelModel, false, this.isDjMode,
                    PlayerEvent.ST_SOUNDLESS));
        } else {
            this.listener.notifyPlayer(new PlayerEvent(this.channelModel, false, this.isDjMode,
                    PlayerEvent.ST_FINISHED));
        }

    }

    @Override
    public void forward(MediaPlayer player) {

    }

    @Override
    public void lengthChanged(MediaPlayer player, long newLength) {

    }

    @Override
    public void mediaChanged(MediaPlayer player, libvlc_media_t media, String mrl) {

    }

    @Override
    public void mediaDurationChanged(MediaPlayer player, long newDuration) {

    }

    @Override
    public void mediaFreed(MediaPlayer player) {

    }

    @Override
    public void mediaMetaChanged(MediaPlayer player, int metaType) {

    }

    @Override
    public void mediaParsedChanged(MediaPlayer player, int newStatus) {

    }

    @Override
    public void mediaStateChanged(MediaPlayer player, int newState) {

    }

    @Override
    public void mediaSubItemAdded(MediaPlayer player, libvlc_media_t subItem) {

    }

    @Override
    public void newMedia(MediaPlayer player) {

    }

    @Override
    public void opening(MediaPlayer player) {
        // Opening and playing are the only events sent with the play flag set to true.
        this.listener.notifyPlayer(new PlayerEvent(this.channelModel, true,
                this.isDjMode, PlayerEvent.ST_OPENINIG));

    }

    @Override
    public void pausableChanged(MediaPlayer player, int newPausable) {

    }

    @Override
    public void paused(MediaPlayer player) {

    }

    @Override
    public void playing(MediaPlayer player) {
        this.listener.notifyPlayer(new PlayerEvent(this.channelModel, true,
                this.isDjMode, PlayerEvent.ST_PLAYINIG));

    }

    @Override
    public void positionChanged(MediaPlayer player, float newPosition) {

    }

    @Override
    public void seekableChanged(MediaPlayer player, int newSeekable) {

    }

    @Override
    public void snapshotTaken(MediaPlayer player, String filename) {

    }

    @Override
    public void stopped(MediaPlayer player) {
        // Like finished, this does not clear isPlay. The player is released by doPlay's finally
        // block: releasing it here too freed it while libvlc 3 was still inside stop().
        if (this.isSoundless) {
            this.listener.notifyPlayer(new PlayerEvent(this.channelModel, false, this.isDjMode,
                    PlayerEvent.ST_SOUNDLESS));
        } else {
            this.listener.notifyPlayer(new PlayerEvent(this.channelModel, false, this.isDjMode,
                    PlayerEvent.ST_STOPED));
        }
    }

    @Override
    public void subItemFinished(MediaPlayer player, int subItemIndex) {

    }

    @Override
    public void subItemPlayed(MediaPlayer player, int subItemIndex) {

    }

    @Override
    public void timeChanged(MediaPlayer player, long newTime) {

    }

    @Override
    public void titleChanged(MediaPlayer player, int newTitle) {

    }

    @Override
    public void videoOutput(MediaPlayer player, int newCount) {
        player.setVolume(player.getVolume());
    }

}
