/*
 * A TimerTask that raises a media player's volume by span every 300 ms, setting it only while the
 * player is playing, then cancels the given Timer; isFinish turns true once run has ended, even
 * after an error.
 */
package bl.radio.task;

import ch.qos.logback.classic.Logger;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.LoggerFactory;

import uk.co.caprica.vlcj.player.MediaPlayer;

public class FeadInTask extends TimerTask {
	private static Logger logger = ((Logger)LoggerFactory.getLogger(FeadInTask.class));
	
	private MediaPlayer mediaPlayer;
	private Timer timer;
	private int span;
	private int maxVol;
	private boolean isFinish;
	
	public FeadInTask(final MediaPlayer _mediaPlayer, final Timer _timer, final int _span, final int _maxVol) {
		mediaPlayer = _mediaPlayer;
		timer = _timer;
		span = _span;
		maxVol = _maxVol;
	}
	
	public void run() {		
		logger.debug("Feadin Start!!");
		isFinish = false;
		try {	
			if (mediaPlayer != null) {
				int vol = 0;
				// At most 50 steps, stopping before a step would pass maxVol: with span 5 and
				// maxVol 100 the 20th step reaches 100 after about 6 seconds, and the 21st would
				// give 105 and ends the loop.
				for (int i=0;i<50;i++) {
					vol += span;
					if (vol > maxVol) {
						break;
					}
					
					try {
						Thread.sleep(300);
					} catch (InterruptedException ie) {
						//Do nothing//
					}
					
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying() ) {	
							mediaPlayer.setVolume(vol);
						}
					}
				}
			} 
			if (timer != null) {
				// Cancelling ends the whole Timer, so it can schedule no further tasks.
				timer.cancel();
			}
			logger.debug("Feadin Finish!!");		
		} catch (Exception e) {
			logger.error("Feadin Error!", e);
		} finally {
			isFinish = true;	
		}
	}

	public boolean isFinish() {
		return isFinish;
	}
}
