package bl.radio.config;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Help class to get messages
 */
public class MessageFactory {

    /**
     * Preventing instantiation of Utility class instance
     */
    private MessageFactory() {
    }

    /**
     * Get message
     *
     * @param key
     *            key
     * @return string
     */
    public static String getMessage(String key) {
        // The bundle is looked up on each call for the default locale. An unknown key throws
        // MissingResourceException.
        ResourceBundle bundle = ResourceBundle.getBundle("messages");

        return bundle.getString(key);
    }

    /**
     * Get message as format string
     *
     * @param key
     *            key
     * @param args
     *            args
     * @return formated String
     */
    public static String getFormatMessage(String key, Object... args) {

        // Fills {0}, {1} and so on, e.g. "{0} failed" with "x" gives "x failed". Single quotes
        // escape, so a literal quote must be doubled.
        return MessageFormat.format(
                ResourceBundle.getBundle("messages").getString(key), args);
    }
}
