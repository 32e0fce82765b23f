package bl.radio.engine.meta;

/**
 * Metadata event listener
 */
public interface MetaListener {

    /**
     * @param metaEvent
     *            a new song, or an error
     */
    void notifyMetadata(MetaEvent metaEvent);

    /**
     * @param metaEvent
     *            the channel found soundless
     */
    void OnSoundless(MetaEvent metaEvent);
}
