/*
 * Fades out and stops one player taken from two shared queues. Each run polls the head of msList
 * and of timerList together, so the two lists must be kept in matching order. The volume drops by
 * 10 every 300 ms, then the player is stopped and its paired timer is cancelled. isFinish turns
 * true when run ends, even after an error.
 */
package bl.radio.task;

import bl.radio.engine.PlayerStreamer;

import ch.qos.logback.classic.Logger;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.LoggerFactory;

public class FeadOutTask extends TimerTask{
	private static Logger logger = (Logger) LoggerFactory.getLogger(FeadOutTask.class);
	private boolean isFinish;
	/**フェードアウト対象のメディアプレーヤー */
	private LinkedList<PlayerStreamer> msList;
	/**フェードアウト対象タイマータスク */
	private  LinkedList<Timer>timerList;
	
	public FeadOutTask(LinkedList<PlayerStreamer> msList,  
			LinkedList<Timer>timerList) {
		this.msList=msList;
		this.timerList=timerList;
	}

	@Override
	public void run() {
		logger.debug("Feadout Start!!");
		 
		isFinish = false;
		try {
			PlayerStreamer streamer = msList.poll();
			Timer timer = timerList.poll();
			
			if(streamer!=null && streamer.isPlay()){
				int volume = streamer.getVolume();
				for(int i=0;i<50;i++){
					volume-=10;
					// The loop stops before a step would reach 10 or less. Starting from 55, the
					// player gets 45, 35, 25 and 15, then 5 breaks the loop.
					if(volume <= 10) break;
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}
					if(streamer.isPlay()){
						streamer.setVolume(volume);
					}
				}
				streamer.stop();
			}
			if(timer!=null) timer.cancel();
			
			logger.debug("Feadout Finish!!");
		} catch (Exception e) {
			logger.error("Feadout Error!",e);
		}finally{
			isFinish = true;
		}
		
		
		
	}
	public boolean isFinish() {
		return isFinish;
	}
}
