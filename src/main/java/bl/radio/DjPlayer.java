/*
 * Plays channels in random order on its own thread, giving each one a fixed on-air time. run()
 * shuffles a private copy of the channels and starts a PlayerStreamer thread per channel. It skips
 * a channel at once if it goes silent, and after the on-air term schedules a FeadOutTask before
 * moving on. The streamer and timer lists are shared with FeadOutTask. stop(), called from another
 * thread, clears the flag, stops every streamer, cancels every timer and tells the listener the DJ
 * has finished.
 */
package bl.radio;

import bl.radio.channel.ChannelModel;
import bl.radio.engine.PlayerEvent;
import bl.radio.engine.PlayerListener;
import bl.radio.engine.PlayerStreamer;
import bl.radio.task.FeadOutTask;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

/**
 * チャンネルをランダムに切り替えながら再生する
 * 
 * 
 */
public class DjPlayer implements Runnable{

	private static Logger logger = (Logger)LoggerFactory.getLogger(DjPlayer.class);

	/**
	 * Seconds each channel plays normally; super mode uses the 12-second value below.
	 */
	private static final long ON_AIR_TERM_SEC = 180;

	private static final long ON_AIR_TERM_SEC_SUPER = 12;

	/**
	 * Seconds before the fade-out task is scheduled to run.
	 */
	private static final int FADE_OUT = 5;

	private List<ChannelModel> list;

	private PlayerListener listener;

	/**
	 * Volatile because stop() runs on a different thread from run().
	 */
	private volatile boolean isPlay;

	private LinkedList<PlayerStreamer> msList;

	private LinkedList<Timer> timerList;

	private long onAirTerm = ON_AIR_TERM_SEC;

	/**
	 * コンストラクタ
	 * 
	 * @param list
	 * @param listener
	 * @param isSuper
	 */
	public DjPlayer(List<ChannelModel> list, PlayerListener listener, boolean isSuper){

		// Copied so shuffling never reorders the caller's list.
		this.list = new ArrayList<ChannelModel>(list);
		this.listener = listener;
		this.isPlay = true;

		if(isSuper){
			logger.info("Super DJ Mode...");
			this.onAirTerm = ON_AIR_TERM_SEC_SUPER;
		}
	}

	@Override
	public void run(){

		// Created inside run(), so a stop() before run() starts finds null lists and skips them.
		this.msList = new LinkedList<PlayerStreamer>();
		this.timerList = new LinkedList<Timer>();

		while(this.isPlay){
			// Reshuffled on every full pass; passes repeat until stopped.
			Collections.shuffle(this.list);
			for(ChannelModel channel : this.list){
				try{
					Thread.sleep(500L);
				} catch(InterruptedException e){
				}

				if(!this.isPlay){
					break;
				}

				PlayerStreamer streamer = null;
				try{
					// Added to msList before its thread starts, so stop() can reach it.
					streamer = new PlayerStreamer(channel, listener, true);
					msList.offer(streamer);
					new Thread(streamer).start();

					long i = 0L;
					while(this.isPlay){
						try{
							Thread.sleep(1000L);
						} catch(InterruptedException e){
						}

						// 無音の時は飛ばす
						if(streamer.isSoundless()){
							// A silent streamer is the last one offered, so pollLast() removes
							// exactly it and the next channel starts.
							streamer.stop();
							msList.pollLast();
							break;
						}

						++i;

						// 放送時間（秒）を超えたら飛ばす
						if(i > this.onAirTerm){
							// フェードアウト
							Timer stopper = new Timer("stop.timer");
							timerList.add(stopper);
							stopper.schedule(new FeadOutTask(msList, timerList), TimeUnit.SECONDS.toMillis(FADE_OUT));
							break;
						}
					}
					// stop() may have come before this streamer was in msList
					if(!this.isPlay){
						streamer.stop();
					}
				} catch(Exception e){
					logger.error("Dj Thread Error !", e);
				}
			}
		}
	}

	public void stop(){

		this.isPlay = false;

		if(msList != null){
			for(PlayerStreamer streamer : msList){
				if(streamer != null){
					streamer.stop();
				}
			}
		}

		if(timerList != null){
			for(Timer timer : timerList){
				if(timer != null){
					timer.cancel();
				}
			}
		}

		ChannelModel channel = new ChannelModel("DJ MODE");
		channel.setStation("DJ MODE");
		// Sent after cleanup as a DJ-finished event for a synthetic "DJ MODE" channel.
		listener.notifyPlayer(new PlayerEvent(channel, false, true, PlayerEvent.ST_DJ_FINISHED));
	}
}
