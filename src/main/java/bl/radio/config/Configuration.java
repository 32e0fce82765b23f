package bl.radio.config;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Configuration class
 *
 */
@Root
public class Configuration {

    /**
     * List of properties
     */
    @ElementList(inline = true)
    private List<Properties> config = new ArrayList<Properties>();

    /**
     * @param config
     *            List of properties
     */
    public void setConfig(List<Properties> config) {
        // Replaces the list, and add appends to this one, so it must be mutable and not null. The
        // list is inline: each Properties element sits directly under the root.
        this.config = config;
    }

    /**
     * Add property record
     *
     * @param props
     *            properties
     */
    public void add(Properties props) {
        this.config.add(props);
    }

    /**
     * @return List of properties
     */
    public List<Properties> getConfig() {
        return config;
    }

}
