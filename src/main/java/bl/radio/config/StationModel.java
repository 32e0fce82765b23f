package bl.radio.config;

/**
 * One station entry of the "stations" listed property in rkConf.xml.
 */
public class StationModel {

    /** station key: the entry's name, also its db folder */
    private String name;

    /** directory URL the crawler reads */
    private String url;

    private String displayName;

    /** crawler class name */
    private String clowler;

    /** the directory names streams directly (no .pls download) */
    private boolean directDb;

    private boolean hasGenre;

    private boolean enabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getClowler() {
        return clowler;
    }

    public void setClowler(String clowler) {
        this.clowler = clowler;
    }

    public boolean isDirectDb() {
        return directDb;
    }

    public void setDirectDb(boolean directDb) {
        this.directDb = directDb;
    }

    public void setHasGenre(boolean hasGenre) {
        this.hasGenre = hasGenre;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
