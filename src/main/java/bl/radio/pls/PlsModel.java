package bl.radio.pls;

/**
 * One channel as a crawler reads it from a station's directory.
 */
public class PlsModel {
	private int id;
	private String key;
	private String name;
	private String description;
	private String genre;
	/** playlist (.pls) URL, or the stream URL for direct db stations */
	private String playlist;

	public void setId(int id) {
		this.id = id;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getGenre() {
		return genre;
	}
	public void setGenre(String genre) {
		this.genre = genre;
	}
	public String getPlaylist() {
		return playlist;
	}
	public void setPlaylist(String playlist) {
		this.playlist = playlist;
	}
}
