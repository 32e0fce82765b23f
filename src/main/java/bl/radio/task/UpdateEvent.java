/*
 * Value object pairing a radio key with a status code: ST_PROGRESS (0) while work runs, ST_END (9)
 * when finished. The int setter also accepts any other value.
 */
package bl.radio.task;

public class UpdateEvent {
	
	/**処理中 */
	public static final int ST_PROGRESS=0;
	
	/**終了 */
	public static final int ST_END=9;
	
	private String radioKey;
	private int status;
	
	public UpdateEvent(String radioKey,int status){
		this.radioKey=radioKey;
		this.status=status;
	}
	
	public String getRadioKey() {
		return radioKey;
	}
	public void setRadioKey(String radioKey) {
		this.radioKey = radioKey;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
