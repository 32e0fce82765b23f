/*
 * Receives silence reports from the thread running VUMeterTask.run().
 */
package bl.radio.vu;

/**
 * VUMeterListener
 * 
 *
 */
public interface VUMeterListener {

	public void OnSoundless(VUMeterEvent vu);
}
