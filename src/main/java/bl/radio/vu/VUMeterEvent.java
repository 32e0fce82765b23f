/*
 * Carries one report from VUMeterTask to a VUMeterListener: a status code and a count of buffered
 * levels.
 */
package bl.radio.vu;

/**
 * VUMeterEvent contains level and sampling status 
 * 
 *
 */
public class VUMeterEvent {

	public static final int ST_NOT_USED = 0;
	public static final int ST_SOUNDLESS = 1;
	public static final int ST_NOT_SUPORT = 2;
	
	private int status;
	/**
	 * VUMeterTask fills this with a count of quiet or zero levels in a window, not an average.
	 */
	private int avgLevel;
	
	public VUMeterEvent(int level, int st) {
		avgLevel = level;
		status = st;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAvgLevel() {
		return avgLevel;
	}

	public void setAvgLevel(int avgLevel) {
		this.avgLevel = avgLevel;
	}
}
