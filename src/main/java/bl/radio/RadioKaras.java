/*
 * Runs the radio from a system tray icon. main boots the shared state, starts a daemon thread that
 * refreshes the channel db, and then pumps the SWT event loop until exit() disposes the display.
 * The tray menu is rebuilt on every right click from channelMemory, appendixMemory, the category
 * map and the listen log. Play and the DJ items call stopAll first, so only one PlayerStreamer or
 * DjPlayer is kept. Those threads call back into notifyPlayer and notifyMetadata, which update
 * StatusBox and queue tooltip changes onto the UI thread.
 */
package bl.radio;

import bl.radio.channel.ChannelModel;
import bl.radio.channel.Top5Factory;
import bl.radio.config.Property;
import bl.radio.config.StationModel;
import bl.radio.engine.PlayerEvent;
import bl.radio.engine.PlayerStreamer;
import bl.radio.engine.meta.MetaEvent;
import bl.radio.task.ChannelUpdateTask;
import bl.radio.task.ShutDownTask;
import bl.radio.task.UpdateEvent;
import bl.radio.ui.AppendixDialog;
import bl.radio.ui.SplashScreen;
import bl.radio.util.SystemUtil;
import bl.radio.util.TwitterHelper;

import ch.qos.logback.classic.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;
import org.slf4j.LoggerFactory;

/**
 * タスクトレイに常駐するRadioKaras
 *
 */
public class RadioKaras extends AbsRadioKaras {

	private static Logger logger = (Logger)LoggerFactory.getLogger(RadioKaras.class);

	/** スリープタイマーの選択肢(分) */
	private static final int[] SLEEP_MINUTES = { 15, 30, 60, 90 };

	private Display display;

	private Shell shell;

	private TrayItem trayItem;

	private Menu menu;

	/** DJモード */
	private DjPlayer djPlayer;

	/** メニューの処理 */
	private interface MenuAction {
		/**
		 * May throw; addItem catches and logs whatever it throws, so a failing action never leaves
		 * the Selection listener.
		 */
		void run() throws Exception;
	}

	public static void main(String[] args) throws Exception{

		Display display = Display.getDefault();
		new SplashScreen().open();

		ConfigBox configBox = ConfigBox.getInstance();
		RadioKaras radioKaras = new RadioKaras();
		radioKaras.setDbPath(new File(configBox.getApplicationPath(), "db"));
		// CannelEditor writes into this folder
		new File(radioKaras.dbPath, "appendix").mkdirs();
		// boot runs before the update thread starts; that thread is handed this same instance.
		radioKaras.boot(radioKaras);

		// チャンネルの更新 (操作がない時だけ)
		Thread update = new Thread(new ChannelUpdateTask(radioKaras.dbPath, radioKaras), "channel.update");
		// As a daemon thread, a running update does not keep the JVM alive once the event loop
		// ends and main returns.
		update.setDaemon(true);
		update.start();

		if(configBox.getBoolVal("radioKaras", "useTwitter")){
			TwitterHelper.initTwitter();
			TwitterHelper.opningUpdateTwitter();
		}

		// Sleeps whenever no event is waiting. exit() disposes the display, which ends this loop
		// and main.
		while(!display.isDisposed()){
			if(!display.readAndDispatch()){
				display.sleep();
			}
		}
	}

	@Override
	void raidingTray() throws Exception{
		this.display = Display.getDefault();
		this.shell = new Shell(this.display);

		Image image;
		// try-with-resources closes the resource stream once its pixels are read into the Image.
		try(InputStream is = RadioKaras.class.getResourceAsStream("/songbird_256.png")){
			image = new Image(this.display, is);
		}
		this.trayItem = new TrayItem(this.display.getSystemTray(), SWT.NONE);
		this.trayItem.setImage(image);
		// The menu is rebuilt when the context-menu gesture fires on the icon. A failed rebuild is
		// only logged, and whatever menu exists is still shown.
		this.trayItem.addListener(SWT.MenuDetect, new Listener() {
			@Override
			public void handleEvent(Event event){
				// Top 5 などを最新にするため開くたびに作る
				try{
					createMenu();
				} catch(Exception e){
					logger.error("Menu Error !!", e);
				}
				RadioKaras.this.menu.setVisible(true);
			}
		});
		// Gives the icon a tooltip at once, taken from the current StatusBox state.
		updateTooltip();
	}

	/**
	 * トレイメニューを作る
	 *
	 * @throws Exception
	 */
	private void createMenu() throws Exception{
		// The old popup is disposed first; otherwise each right click would leave another native
		// menu behind.
		if(this.menu != null){
			this.menu.dispose();
		}
		this.menu = new Menu(this.shell, SWT.POP_UP);
		ConfigBox configBox = ConfigBox.getInstance();

		addItem(this.menu, "再生 / 停止", new MenuAction() {
			@Override
			public void run() throws Exception{
				// Stops whatever plays, or else replays the last channel. With no channel chosen
				// yet it does nothing.
				if(StatusBox.getInstance().isPlay()){
					stopAll();
				} else if(channelModel != null){
					play(channelModel);
				}
			}
		});
		new MenuItem(this.menu, SWT.SEPARATOR);

		// ラジオ局ごとのチャンネル
		List<ChannelModel> all = new ArrayList<ChannelModel>();
		// One submenu per configured station, titled by getRadio and filled from channelMemory
		// under the station's name. all collects every station channel for the category submenu.
		for(StationModel station : configBox.getStationModels()){
			List<ChannelModel> channels = this.channelMemory.get(station.getName());
			addChannels(addMenu(this.menu, getRadio(station.getName())), channels);
			all.addAll(channels);
		}
		addChannels(addMenu(this.menu, "Appendix"), this.appendixMemory);

		// カテゴリー
		Menu categoryMenu = addMenu(this.menu, "カテゴリー");
		// Categories are built from the station channels only, not from the appendix channels.
		for(Map.Entry<String, List<ChannelModel>> genre : getCategoryMap(all).entrySet()){
			addChannels(addMenu(categoryMenu, genre.getKey()), genre.getValue());
		}

		// DJモード
		Menu djMenu = addMenu(this.menu, "DJモード");
		Menu superDjMenu = addMenu(this.menu, "スーパーDJモード");
		// Each configured category gives one item in both DJ submenus; only the isSuper flag
		// passed to DjPlayer differs.
		for(Property category : configBox.getListedProperty("radioKaras", "categories").getProperties()){
			addDj(djMenu, category.getName(), false);
			addDj(superDjMenu, category.getName(), true);
		}

		// Top5
		addChannels(addMenu(this.menu, "Top 5"),
				Top5Factory.getChannels(new File(configBox.getApplicationPath(), Top5Factory.LISTEN_LOG)));
		new MenuItem(this.menu, SWT.SEPARATOR);

		addItem(this.menu, "曲名を表示", new MenuAction() {
			@Override
			public void run() throws Exception{
				displaySong();
			}
		});
		addItem(this.menu, "曲名をコピー", new MenuAction() {
			@Override
			public void run() throws Exception{
				copySong();
			}
		});
		addItem(this.menu, "YouTubeで検索", new MenuAction() {
			@Override
			public void run() throws Exception{
				callYoutube();
			}
		});
		addItem(this.menu, "ツイート", new MenuAction() {
			@Override
			public void run() throws Exception{
				tweetSong();
			}
		});

		// This check item uses its own listener instead of addItem, so it resets the last
		// operation itself. It shows whatever state authTwitter returns, not simply the state that
		// was clicked.
		final MenuItem twitter = new MenuItem(this.menu, SWT.CHECK);
		twitter.setText("Twitter連携");
		twitter.setSelection(configBox.getBoolVal("radioKaras", "useTwitter"));
		twitter.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event){
				StatusBox.getInstance().resetLastedOperation();
				twitter.setSelection(authTwitter(twitter.getSelection()));
			}
		});
		new MenuItem(this.menu, SWT.SEPARATOR);

		addItem(this.menu, "付録チャンネルの編集...", new MenuAction() {
			@Override
			public void run() throws Exception{
				new AppendixDialog(shell, dbPath.getPath()).open();
				// The channels are reloaded after the dialog returns, ready for the next menu
				// rebuild.
				updateChannel();
			}
		});

		// スリープタイマー
		Menu sleepMenu = addMenu(this.menu, "スリープタイマー");
		for(final int minutes : SLEEP_MINUTES){
			addItem(sleepMenu, minutes + "分後", new MenuAction() {
				@Override
				public void run() throws Exception{
					// Each choice schedules on a new daemon timer, and nothing cancels an earlier
					// one. For example, 90 gives 5,400,000 ms.
					new Timer("sleep.timer", true).schedule(new ShutDownTask(RadioKaras.this), TimeUnit.MINUTES.toMillis(minutes));
				}
			});
		}

		addItem(this.menu, "再起動", new MenuAction() {
			@Override
			public void run() throws Exception{
				SystemUtil.reboot();
			}
		});
		addItem(this.menu, "終了", new MenuAction() {
			@Override
			public void run() throws Exception{
				exit();
			}
		});
	}

	/**
	 * メニュー項目を追加する。選択は操作として記録する
	 */
	private void addItem(Menu parent, String text, final MenuAction action){
		// Each selection first resets the last operation, so the click counts as user activity
		// before the action runs.
		MenuItem item = new MenuItem(parent, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event){
				StatusBox.getInstance().resetLastedOperation();
				try{
					action.run();
				} catch(Exception e){
					logger.error("Menu Error !!", e);
				}
			}
		});
	}

	/**
	 * サブメニューを追加する
	 */
	private Menu addMenu(Menu parent, String text){
		MenuItem item = new MenuItem(parent, SWT.CASCADE);
		item.setText(text);
		// The submenu is a drop-down child of parent and is attached through the cascade item.
		Menu sub = new Menu(parent);
		item.setMenu(sub);
		return sub;
	}

	/**
	 * 選ぶと再生するチャンネルの項目を追加する
	 */
	private void addChannels(Menu parent, List<ChannelModel> channels){
		for(final ChannelModel channel : channels){
			// Items are labelled by station name only. The final loop variable lets each listener
			// keep its own channel.
			addItem(parent, channel.getStation(), new MenuAction() {
				@Override
				public void run() throws Exception{
					play(channel);
				}
			});
		}
	}

	/**
	 * カテゴリーのDJモードの項目を追加する
	 */
	private void addDj(Menu parent, final String category, final boolean isSuper){
		addItem(parent, category, new MenuAction() {
			@Override
			public void run() throws Exception{
				// stopAll runs first so that only the new DjPlayer is kept; it then runs on its
				// own thread named dj.
				stopAll();
				djPlayer = new DjPlayer(getCategories(category), RadioKaras.this, isSuper);
				new Thread(djPlayer, "dj").start();
			}
		});
	}

	/**
	 * チャンネルを再生する
	 */
	private void play(ChannelModel channel) throws Exception{
		stopAll();
		// Set before the thread starts, so a stop event from the replaced player no longer matches
		// channelModel and is ignored.
		this.channelModel = channel;
		this.player = new PlayerStreamer(channel, this);
		new Thread(this.player, "player").start();
	}

	/**
	 * 再生中のプレイヤーとDJモードを止める
	 */
	public void stopAll(){
		// Each field is nulled after stop, so a second call does nothing and notifyMetadata sees
		// no DjPlayer.
		if(this.player != null){
			this.player.stop();
			this.player = null;
		}
		if(this.djPlayer != null){
			this.djPlayer.stop();
			this.djPlayer = null;
		}
	}

	/**
	 * 終了
	 */
	private void exit(){
		// Playback stops and the config is saved before the display goes. A save failure is logged
		// and exit still continues.
		stopAll();
		try{
			ConfigBox.getInstance().saveConfig();
		} catch(Exception e){
			logger.error("Save Config Error !!", e);
		}
		this.trayItem.dispose();
		this.display.dispose();
	}

	/**
	 * ツールチップを現在の状態にする
	 */
	private void updateTooltip(){
		final StatusBox box = StatusBox.getInstance();
		// Player threads call this, so asyncExec queues the change onto the UI thread. StatusBox
		// is read when the task runs, not when it is queued.
		this.display.asyncExec(new Runnable() {
			@Override
			public void run(){
				if(!trayItem.isDisposed()){
					// While playing the tooltip shows two lines, the station and then the
					// formatted song; otherwise it shows only RadioKaras.
					trayItem.setToolTipText(box.isPlay() ? box.getStation() + "\n" + box.getFormatSong() : "RadioKaras");
				}
			}
		});
	}

	@Override
	public void notifyPlayer(PlayerEvent playerEvent){
		StatusBox box = StatusBox.getInstance();
		ChannelModel channel = playerEvent.getChannelModel();
		switch(playerEvent.getStatus()){
			// Every open, including each DJ hop, takes over channelModel, clears the old song and
			// shows the first URL, so the channel needs at least one URL.
			case PlayerEvent.ST_OPENINIG:
				// 新しいチャンネル (DJモードでは次のチャンネル)
				this.channelModel = channel;
				box.setStation(channel.getStation());
				box.setSong(null);
				box.setUrl(channel.getUrls().get(0));
				box.setPlay(true);
				break;
			case PlayerEvent.ST_PLAYINIG:
				box.setPlay(true);
				break;
			case PlayerEvent.ST_SOUNDLESS:
				showNotify(channel.getStation(), "無音のチャンネルです");
				break;
			case PlayerEvent.ST_DJ_FINISHED:
				box.setPlay(false);
				break;
			case PlayerEvent.ST_ERROR:
				showNotify(channel.getStation(), "再生できませんでした");
				// fall through: an error ends play like a stop
			default:
				// 切り替え前のチャンネルの停止は無視する。DJモードではST_DJ_FINISHEDだけが再生を終える
				if(!playerEvent.isDjMode() && channel == this.channelModel){
					box.setPlay(false);
				}
				break;
		}
		updateTooltip();
	}

	@Override
	public void notifyMetadata(MetaEvent metaEvent){
		StatusBox box = StatusBox.getInstance();
		try{
			// DJモードのフェードアウト中は二つのチャンネルの曲名が同時に届く: 曲名とlisten.logの読み書きは一つずつ
			synchronized(this){
				box.setSong(metaEvent.getSong());
				box.setUrl(metaEvent.getUrl());
				showNotify(metaEvent.getChannelModel().getStation(), box.getFormatSong());
				updateTooltip();
				SystemUtil.listenLog(new File(ConfigBox.getInstance().getApplicationPath(), Top5Factory.LISTEN_LOG),
						metaEvent, this.djPlayer != null);
			}
			// Twitter runs outside the lock, so a slow post does not hold up the other channel's
			// title.
			TwitterHelper.updateTwitter(metaEvent);
		} catch(Exception e){
			logger.error("Metadata Error !!", e);
		}
	}

	@Override
	public void notifyUpdateDb(UpdateEvent e){
		// Only the end of an update reloads. The reload runs on the UI thread, which is where the
		// menu reads channelMemory.
		if(e.getStatus() == UpdateEvent.ST_END){
			this.display.asyncExec(new Runnable() {
				@Override
				public void run(){
					try{
						updateChannel();
					} catch(Exception e){
						logger.error("Update Channel Error !!", e);
					}
				}
			});
		}
	}
}
