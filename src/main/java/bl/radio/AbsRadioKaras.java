/*
 * Abstract base for a platform front end of the radio player: boot() reads every enabled station's
 * channel list, plus a separate "appendix" list, from the database path into memory. It then picks
 * the starting channel from the configuration, using fallbacks, and only then calls the subclass
 * hook raidingTray(). setDbPath() must be called before boot(), because updateChannel() reads
 * dbPath. The category helpers match channels against the configured "categories" property list.
 * The song actions (YouTube, notification, clipboard, Twitter) read the current song, station and
 * URL from the shared StatusBox singleton, so they show whatever the player last stored there.
 */
package bl.radio;

import bl.radio.channel.ChannelFactory;
import bl.radio.channel.ChannelModel;
import bl.radio.config.Property;
import bl.radio.config.StationModel;
import bl.radio.engine.PlayerListener;
import bl.radio.engine.PlayerStreamer;
import bl.radio.task.UpdateListener;
import bl.radio.ui.notify.NotificationType;
import bl.radio.ui.notify.NotifierDialog;
import bl.radio.util.TwitterHelper;
import bl.radio.util.WebClientUtil;

import ch.qos.logback.classic.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.slf4j.LoggerFactory;

public abstract class AbsRadioKaras implements IRadioKaras, PlayerListener, UpdateListener{

	private static Logger logger = (Logger)LoggerFactory.getLogger(AbsRadioKaras.class);

	/** プレイヤー */
	protected PlayerStreamer player;

	/** RadioKaras */
	protected IRadioKaras radioKaras;

	/**
	 * Channel chosen by boot(); it can stay null when neither the configured channel nor the
	 * sky.fm fallback is found.
	 */
	protected ChannelModel channelModel;

	/** ラジオの全チャンネルを保持 */
	protected Map<String, List<ChannelModel>> channelMemory;

	/** Appendixのチャンネルを保持 */
	protected List<ChannelModel> appendixMemory;

	/**
	 * Its path is passed to ChannelFactory for every station, so it must be set before boot().
	 */
	protected File dbPath;

	/**
	 * Steps run in order: reset play state, load channels, resolve the default channel, then build
	 * the tray, so raidingTray() can rely on channelMemory and channelModel.
	 */
	@Override
	public void boot(IRadioKaras iRadioKaras) throws Exception{

		logger.debug("Booting Karas...");
		StatusBox.getInstance().setPlay(false);
		this.radioKaras = iRadioKaras;

		// A fresh map on every boot, filled by updateChannel() immediately after.
		this.channelMemory = new HashMap<String, List<ChannelModel>>();
		updateChannel();

		// =======================================
		// Default Radio
		// =======================================
		ConfigBox configBox = ConfigBox.getInstance();
		// An empty stored value falls back to the built-in station and channel names below.
		String defaultRadio = configBox.getStringVal("radioKaras", "defaultRadio");
		if(defaultRadio.isEmpty()){
			defaultRadio = "sky.fm";
		}

		String defaultChannel = configBox.getStringVal("radioKaras", "defaultChannel");
		if(defaultChannel.isEmpty()){
			defaultChannel = "80's Rock Hits";
		}

		// The "appendix" pseudo-station is searched in appendixMemory by station name; the first
		// equal name wins.
		if(defaultRadio.equals("appendix")){
			for(ChannelModel t : appendixMemory){
				if(t.getStation().equals(defaultChannel)){
					this.channelModel = t;
					break;
				}
			}
		} else{
			this.channelModel = this.getDefaultData(defaultRadio, defaultChannel);
		}

		// Fallback is the first "sky.fm" channel. This can still be null when sky.fm is disabled or
		// has no channels.
		if(this.channelModel == null){
			this.channelModel = this.getDefaultData("sky.fm");
		}

		// Subclass hook, called only after channelModel has been resolved.
		raidingTray();
	}

	/**
	 * ラジオの先頭のChannelModelを取得する。チャンネルが空ならnull
	 * 
	 * @param radioName
	 * @return
	 * @throws Exception
	 */
	protected ChannelModel getDefaultData(String radioName) throws Exception{

		ChannelModel channel = null;
		// Returns null both when the station name is not loaded and when its list is empty.
		List<ChannelModel> channelList = this.channelMemory.get(radioName);
		if(channelList != null && channelList.size() > 0){
			channel = channelList.get(0);
		}

		return channel;
	}

	/**
	 * ChannelModelを取得する。なければnull
	 * 
	 * @param radioName
	 * @param channelName
	 * @return
	 * @throws Exception
	 */
	protected ChannelModel getDefaultData(String radioName, String channelName) throws Exception{

		// Linear scan; the first channel whose station name equals channelName is returned.
		List<ChannelModel> channels = this.channelMemory.get(radioName);
		if(channels != null){
			for(ChannelModel t : channels){
				if(t.getStation().equals(channelName)){
					return t;
				}
			}
		}

		return null;
	}

	abstract void raidingTray() throws Exception;

	@Override
	public void setDbPath(File dbPath){
		this.dbPath = dbPath;
	}

	/**
	 * チャンネルのアップデート
	 * 
	 * @throws Exception
	 */
	protected void updateChannel() throws Exception{

		// すべてのラジオのチャンネルを取得
		List<StationModel> st = ConfigBox.getInstance().getStationModels();
		// Keyed by internal station name; two stations with the same name leave only the later
		// list in the map.
		for(StationModel t : st){
			List<ChannelModel> channelList = ChannelFactory.getChannels(this.dbPath.getPath(), t.getDisplayName(), t.getName());
			this.channelMemory.put(t.getName(), channelList);
		}

		// Kept outside channelMemory, so getCategories() and the default-channel fallback never
		// see appendix channels.
		this.appendixMemory = ChannelFactory.getChannels(this.dbPath.getPath(), "Appendix", "appendix");
	}

	/**
	 * カテゴリーを指定してチャンネルを抽出
	 * 
	 * @param category
	 * @return
	 * @throws Exception
	 */
	protected List<ChannelModel> getCategories(String category) throws Exception{

		// Result order follows HashMap key iteration, so stations do not come out in configured
		// order.
		List<ChannelModel> ret = new ArrayList<ChannelModel>();

		for(String key : this.channelMemory.keySet()){
			for(ChannelModel t : this.channelMemory.get(key)){
				if(matchCategory(t, category)){
					ret.add(t);
				}
			}
		}

		return ret;
	}

	/**
	 * カテゴリーを指定してマッチングする
	 * 
	 * @param channel
	 * @param category
	 * @return
	 * @throws Exception
	 */
	private boolean matchCategory(ChannelModel channel, String category) throws Exception{

		// Finds the genre text for the category: the lowercased category must fully match the
		// lowercased property name used as a regex. If nothing matches, genre stays "", which
		// splits into one empty term whose pattern "()" finds a match in any string, so every
		// channel passes.
		String genre = "";
		List<Property> properties = ConfigBox.getInstance().getListedProperty("radioKaras", "categories").getProperties();
		for(Property prop : properties){
			if(category.toLowerCase().matches(prop.getName().toLowerCase())){
				genre = prop.getValue();
				break;
			}
		}

		// ALL( * )は無条件に
		if(genre.equals("*")){
			return true;
		}

		// Each comma-separated term is trimmed, lowercased and searched for anywhere. For example,
		// genre "rock, metal" gives "(rock)" and "(metal)", and station "80's Rock Hits"
		// lowercased contains "rock", so it matches. Description and category are searched without
		// lowercasing.
		for(String t : genre.split(",")){
			Pattern pattern = Pattern.compile("(" + t.toLowerCase().trim() + ")");
			if(pattern.matcher(channel.getStation().toLowerCase()).find()){
				return true;
			}
			if(pattern.matcher(channel.getDescription()).find()){
				return true;
			}
			if(pattern.matcher(channel.getCategory()).find()){
				return true;
			}
		}

		return false;
	}

	/**
	 * カテゴリーを取得する
	 * 
	 * @param category
	 * @return
	 * @throws Exception
	 */
	private String getGenre(String category) throws Exception{

		// Properties are tried in configured order, skipping "*", and the first one whose term is
		// found in the category names the genre; with no match the channel goes under "...More".
		List<Property> properties = ConfigBox.getInstance().getListedProperty("radioKaras", "categories").getProperties();
		for(Property prop : properties){
			String genre = prop.getValue();
			if(genre.equals("*")){
				continue;
			}
			for(String t : genre.split(",")){
				Pattern pattern = Pattern.compile("(" + t.toLowerCase().trim() + ")");
				if(pattern.matcher(category).find()){
					return prop.getName();
				}
			}
		}

		return "...More";
	}

	protected Map<String, List<ChannelModel>> getCategoryMap(List<ChannelModel> channels) throws Exception{

		// A TreeMap keeps genre keys in natural String order, while channels inside each genre
		// keep input order.
		Map<String, List<ChannelModel>> result = new TreeMap<String, List<ChannelModel>>();

		for(ChannelModel channel : channels){
			String genre = getGenre(channel.getCategory());

			if(genre == null || genre.isEmpty()){
				continue;
			}

			// Appends to the existing genre list or starts a new one-element list.
			if(result.containsKey(genre)){
				result.get(genre).add(channel);
			}else{
				List<ChannelModel> list = new ArrayList<ChannelModel>();
				list.add(channel);
				result.put(genre, list);
			}
		}
		return result;
	}

	/**
	 * ラジオ名変換
	 * 
	 * @param radioName
	 * @return
	 * @throws Exception
	 */
	protected String getRadio(String radioName) throws Exception{

		// Maps an internal station name to its display name among enabled stations only; returns
		// "" for unknown or disabled names.
		List<StationModel> st = ConfigBox.getInstance().getStationModels();
		for(StationModel t : st){
			if(t.getName().equals(radioName)){
				return t.getDisplayName();
			}
		}

		return "";
	}

	/**
	 * 曲名をYouTubeで検索する
	 */
	protected void callYoutube(){
		StatusBox statusBox = StatusBox.getInstance();
		try{
			// With a known song title it runs a YouTube query; with no title it shows the station
			// and "(No Title)" instead. Errors are logged, not thrown.
			if(statusBox.getSong() != null){
				WebClientUtil.queryYouTube(statusBox.getSong());
			} else{
				this.showNotify(statusBox.getStation(), statusBox.getFormatSong());
			}
		} catch(Exception e){
			logger.error("YouTube Error !!", e);
		}
	}

	/**
	 * 曲名を表示する
	 */
	protected void displaySong(){
		StatusBox statusBox = StatusBox.getInstance();
		this.showNotify(statusBox.getStation(), statusBox.getFormatSong());
	}

	/**
	 * 曲名をクリップボードにコピーする
	 */
	protected void copySong(){
		StatusBox statusBox = StatusBox.getInstance();
		// A clipboard is created and disposed per call; the copied text is the formatted song
		// followed by the URL in parentheses.
		Clipboard cb = new Clipboard(Display.getDefault());
		cb.setContents(new Object[] { statusBox.getFormatSong() + " (" + statusBox.getUrl() + ")" }, new Transfer[] { TextTransfer.getInstance() });
		cb.dispose();
	}

	/**
	 * twitterへ投稿を依頼する
	 */
	protected void tweetSong(){
		StatusBox statusBox = StatusBox.getInstance();
		try{
			// Posts only when Twitter is enabled; any failure is logged and swallowed.
			if(TwitterHelper.isEnabledTwitter()){
				TwitterHelper.updateTwitter(statusBox.getSong(), statusBox.getUrl());
			}
		} catch(Exception e){
			logger.error("Twitter Update Error !!", e);
		}
	}

	/**
	 * twitter連携の設定を変更する
	 * 
	 * @param b
	 * @return
	 */
	protected boolean authTwitter(boolean b){
		// Stores the flag, runs OAuth setup when enabling, and returns the flag read back from the
		// configuration, or false on any exception. The change is made only in memory; nothing
		// here calls saveConfig().
		try{
			ConfigBox configBox = ConfigBox.getInstance();
			configBox.setConfigValue("radioKaras", "useTwitter", b);
			if(b){
				// OAuth認証
				TwitterHelper.initTwitter();
			}
			return configBox.getBoolVal("radioKaras", "useTwitter");
		} catch(Exception e){
			logger.error("Twitter Init Error !!", e);
			return false;
		}
	}

	/**
	 * サーバーメッセージ通知
	 * 
	 * @param title
	 * @param message
	 */
	protected void showNotify(final String title, final String message){
		// The dialog is posted with asyncExec to the SWT UI thread, so this can be called from
		// player threads and returns before the dialog appears.
		synchronized(this){
			Display display = Display.getDefault();
			logger.debug("Notifier... {} - {}", title, message);
			display.asyncExec(new Runnable() {
				@Override
				public void run(){
					NotifierDialog.notify(title, message, NotificationType.RADIOKARAS);
				}
			});
		}
	}
}
