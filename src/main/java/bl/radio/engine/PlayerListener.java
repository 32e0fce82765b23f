package bl.radio.engine;

import bl.radio.engine.meta.MetaEvent;

/**
 * Player event listener
 */
public interface PlayerListener {

    /**
     * @param playerEvent
     *            event
     */
    void notifyPlayer(PlayerEvent playerEvent);

    /**
     * @param metaEvent
     *            event
     */
    void notifyMetadata(MetaEvent metaEvent);

}
