/*
 * Holds the current playback status as a lazily created singleton: song, station, URL, play flag
 * and time of last user operation. Every accessor locks the instance, so player and UI threads
 * read and write single values consistently.
 */
package bl.radio;

/**
 * ステータス を一元管理するクラス
 * 
 * 
 */
public class StatusBox {

	/**
	 * Created on the first getInstance() call; the null check is not locked.
	 */
	private static StatusBox infoBox = null;

	private String song;

	private String station;

	private String url;

	private boolean isPlay;

	private long lastedOperation;

	/**
	 * コンストラクタ
	 */
	private StatusBox(){
		// The last-operation time starts at creation.
		this.lastedOperation = System.currentTimeMillis();
	}

	/**
	 * インスタンス取得
	 * 
	 * @return
	 */
	public static StatusBox getInstance(){
		if(infoBox == null){
			infoBox = new StatusBox();
		}
		return infoBox;
	}

	/**
	 * @return song
	 */
	public String getSong(){
		synchronized(this){
			return this.song;
		}
	}

	/**
	 * @return song
	 */
	public String getFormatSong(){
		synchronized(this){
			// Shows a missing title as "(No Title)", while getSong() returns null so callers can
			// tell the title is unknown.
			return this.song == null ? "(No Title)" : this.song;
		}
	}

	/**
	 * @param song セットする song
	 */
	public void setSong(String song){
		synchronized(this){
			this.song = song;
		}
	}

	/**
	 * @return station
	 */
	public String getStation(){
		synchronized(this){
			return station;
		}
	}

	/**
	 * @param station セットする station
	 */
	public void setStation(String station){
		synchronized(this){
			this.station = station;
		}
	}

	/**
	 * @return isPlay
	 */
	public boolean isPlay(){
		synchronized(this){
			return isPlay;
		}
	}

	/**
	 * @param isPlay セットする isPlay
	 */
	public void setPlay(boolean isPlay){
		synchronized(this){
			this.isPlay = isPlay;
		}
	}

	/**
	 * @return lastedOperation
	 */
	public long getLastedOperation(){
		synchronized(this){
			return lastedOperation;
		}
	}

	/**
	 * @param lastedOperation セットする lastedOperation
	 */
	public void setLastedOperation(long lastedOperation){
		synchronized(this){
			this.lastedOperation = lastedOperation;
		}
	}

	/**
	 * 前回の操作時間をリセットする
	 */
	public void resetLastedOperation(){
		synchronized(this){
			// Sets the last operation to the current wall-clock time in milliseconds.
			this.lastedOperation = System.currentTimeMillis();
		}
	}

	/**
	 * @return url
	 */
	public String getUrl(){
		synchronized(this){
			return url;
		}
	}

	/**
	 * @param url
	 */
	public void setUrl(String url){
		synchronized(this){
			this.url = url;
		}
	}
}
