/*
 * Runs when the sleep timer fires. It resets the last operation and posts a Twitter update,
 * ignoring any failure. Then, inside syncExec on the SWT thread, so the UI is blocked until exit,
 * it saves the config. It then plays sleep.mpg from the application path on a new headless player
 * starting at volume 0, stops all other playback through rk, and ramps the new player up. Once
 * playback ends it releases the player and the factory and exits the JVM.
 */
package bl.radio.task;

import bl.radio.ConfigBox;
import bl.radio.RadioKaras;
import bl.radio.StatusBox;
import bl.radio.util.TwitterHelper;

import ch.qos.logback.classic.Logger;

import java.io.File;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;
import org.slf4j.LoggerFactory;

import uk.co.caprica.vlcj.player.MediaPlayerFactory;
import uk.co.caprica.vlcj.player.headless.HeadlessMediaPlayer;

public class ShutDownTask extends TimerTask{

	private static Logger logger = (Logger) LoggerFactory.getLogger(ShutDownTask.class);
	private RadioKaras rk;
	public ShutDownTask(RadioKaras rk){
		this.rk=rk;
	}
	@Override
	public void run() {
		logger.debug("Shut down timer function. Now!");
		StatusBox.getInstance().resetLastedOperation();
				
		try{
			TwitterHelper.sleepingUpdateTwitter();
		}catch(Exception e){}

		Display.getDefault().syncExec(new Runnable(){
						
			@Override
			public void run() {
				
				// If getInstance fails, box stays null and the next block throws into its catch,
				// so playback is skipped but the JVM still exits.
				ConfigBox box = null;
				try{
					box = ConfigBox.getInstance();
					box.saveConfig();
				}catch(Exception e){
					logger.error("Save Config Error !!", e);
				}
				
				try{
					MediaPlayerFactory factory = box.getMediaPlayerFactory();
					HeadlessMediaPlayer player = factory.newHeadlessMediaPlayer();
	
					int v = 0;
					player.setVolume(v);
					player.playMedia(new File(box.getApplicationPath(),
							"sleep.mpg").getPath());
					// 開始を待つ
					
					int sec = 0;
					// Polls every 500 ms and gives up after 31 checks, about 15 s. It then
					// continues even if playback never started.
					while (!player.isPlaying()) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
						sec++;
						if (sec > 30)
							break;
					}
	
					rk.stopAll();
	
					
				
					// Raises the volume by 5 every 300 ms: 5, 10 … 100 in 20 steps, about 6 s. At
					// 105 the loop breaks.
					for (int i = 0; i < 50; i++) {
						v += 5;
						if (v > 100)
							break;
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
						} // do nothing
	
						player.setVolume(v);
					}
					// Blocks until sleep.mpg finishes playing, so the exit waits for the whole
					// clip.
					while(player.isPlaying()){
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						} // do nothing
					}
					player.release();
					factory.release();
				}
				catch(Exception e){
					logger.warn("Sleep Timer Error!!", e);
				}
				
				// Shutdown application and Stop JVM.
				System.exit(0);
			}
			
		});

	}

}
