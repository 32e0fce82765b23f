/*
 * Links the application to Twitter through twitter4j's shared singleton and posts status updates.
 * When the "useTwitter" setting is on, initTwitter loads the access token saved as XML at the
 * "accessTokenPath" setting, or runs PIN authorization: getPinCode opens the browser at the
 * authorization URL, an input dialog collects the PIN, doAuth exchanges it for an access token and
 * storeAccessToken saves it. Cancelling the dialog switches the setting off. The update methods
 * format a message, cut it to 140 characters and post it; all of them except the two-argument
 * updateTwitter check the setting first.
 */
package bl.radio.util;

import bl.radio.ConfigBox;
import bl.radio.config.AccessTokenModel;
import bl.radio.config.MessageFactory;
import bl.radio.engine.meta.MetaEvent;

import ch.qos.logback.classic.Logger;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.slf4j.LoggerFactory;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitterに関するヘルパー
 *
 */
public final class TwitterHelper {

	/** ロガー */
	private static Logger logger = (Logger) LoggerFactory.getLogger(TwitterHelper.class);

	private TwitterHelper(){};

	/**
	 * Twitterの初期化
	 *
	 * @throws Exception
	 */
	public static void initTwitter() throws Exception{

        // The singleton is shared, so a token set here is used by every other method in this
        // class.
        Twitter twitter = TwitterFactory.getSingleton();

        ConfigBox configBox = ConfigBox.getInstance();

        // Twitter有効時
		if(configBox.getBoolVal("radioKaras", "useTwitter")){

			// アクセストークン取得
			AccessToken accessToken = loadAccessToken();

			// アクセストークがない場合、認証を求める
			if(accessToken == null){

				// The browser opens before the dialog so the user can read the PIN from the
				// authorization page and type it in.
				RequestToken rt = getPinCode();

				String pin = null;

				InputDialog dialog = new InputDialog(Display.getDefault().getActiveShell(),
						"RadioKaras", MessageFactory.getMessage("Info.Twitter.Pin"), "", null);

				// pin stays null only when the dialog is not confirmed; an empty entry still goes
				// to doAuth.
				if (dialog.open() == Window.OK) {
					pin = dialog.getValue();
				}

				if(pin != null){
					doAuth(rt, pin);
				}
				else{
					// Clearing the token and switching the setting off makes later update calls
					// return early.
					twitter.setOAuthAccessToken(null);
					configBox.setConfigValue("radioKaras", "useTwitter", false);
				}
			}
			else{
				twitter.setOAuthAccessToken(accessToken);
			}
		}
	}

	/**
	 * OAuthによるPINコード認証
	 *
	 * @return RequestToken
	 *
	 * @throws Exception
	 */
	private static RequestToken getPinCode() throws Exception {

        Twitter twitter = TwitterFactory.getSingleton();

        // This request token must be passed with the PIN to doAuth; a PIN only works with the
        // request token it was issued for.
        RequestToken rToken = twitter.getOAuthRequestToken();

        String authorizationUrl = rToken.getAuthorizationURL();
        Desktop desktop = Desktop.getDesktop();

		desktop.browse(new URI(authorizationUrl));

		return rToken;
	}

	/**
	 * accessToken取得
	 *
	 * @param rToken RequestToken
	 * @param pinCode String
	 *
	 * @throws Exception
	 */
	private static void doAuth(RequestToken rToken, String pinCode) throws Exception{

        Twitter twitter = TwitterFactory.getSingleton();

		// access token 取得
		AccessToken aToken = twitter.getOAuthAccessToken(rToken, pinCode);

		// Called with the newly set token, this confirms it and supplies the user id stored
		// alongside it.
		long userId = twitter.verifyCredentials().getId();

		storeAccessToken(userId, aToken);
	}

	/**
	 * XMLにアクセストークンを保存
	 *
	 * @param userId
	 * @param accessToken
	 *
	 * @throws Exception
	 */
	private static void storeAccessToken(long userId, AccessToken accessToken) throws Exception {

		ConfigBox configBox = ConfigBox.getInstance();

		// 保存
		Serializer serializer = new Persister();
		// The token and secret are written as XML to the configured path, replacing any earlier
		// file.
		serializer.write(
				new AccessTokenModel(userId, accessToken.getToken(), accessToken.getTokenSecret()),
				new File(configBox.getStringVal("radioKaras", "accessTokenPath")));
	}

	/**
	 * アクセストークンをロード
	 *
	 * @return accessToken
	 *
	 * @throws Exception
	 */
	private static AccessToken loadAccessToken() throws Exception {

		ConfigBox configBox = ConfigBox.getInstance();

		Serializer serializer = new Persister();
		File file = new File(configBox.getStringVal("radioKaras", "accessTokenPath"));

		// No file means not yet authorized, which sends initTwitter into the PIN flow.
		if(!file.exists()){
			return null;
		}
		else{

			AccessTokenModel model = serializer.read(AccessTokenModel.class, file);

			// アクセストークンのロード
			return new AccessToken(model.getToken(), model.getTokenSecret());
		}
	}

	/**
	 * つぶやき
	 *
	 * @param event MetaEvent
	 *
	 * @throws Exception
	 */
	public static boolean updateTwitter(MetaEvent event) throws Exception{

		// CMの場合更新しない
		if(SystemUtil.matchTag(event.getSong())){
			// Skipped posts return false; true is returned only after a post.
			return false;
		}

		// Twitterの利用判別
		ConfigBox configBox = ConfigBox.getInstance();
		if(!configBox.getBoolVal("radioKaras", "useTwitter")){
			return false;
		}

        // つぶやく
        Twitter twitter = TwitterFactory.getSingleton();

		// For song "A" and URL "u" this gives "♫ A - Listening to u #nowplaying, #radiokaras".
		String tweet = MessageFormat.format("♫ {0} - Listening to {1} #nowplaying, #radiokaras",
				event.getSong(), event.getUrl());

		// StringUtils.left keeps the first 140 characters and leaves shorter text unchanged.
		String status = StringUtils.left(tweet, 140);
		twitter.updateStatus(status);

		logger.debug("Twitter update..." + status);

		return true;
	}

	/**
	 * つぶやき
	 *
	 * @param song
	 * @param url
	 *
	 * @throws Exception
	 */
	public static void updateTwitter(String song, String url) throws Exception{

		if(song == null){
			// A null title gets placeholder text in the message.
			song = "(No Title)";
		}

		String tweet = MessageFormat.format("♪ {0} - Listening to {1} #nowplaying, #radiokaras",
				song, url);

        // つぶやく
        Twitter twitter = TwitterFactory.getSingleton();
		String status = StringUtils.left(tweet, 140);
		twitter.updateStatus(status);

		logger.debug("Twitter update..." + status);
	}

	/**
	 * 起動情報をつぶやき
	 *
	 * @throws Exception
	 */
	public static void opningUpdateTwitter() throws Exception{

		// Twitterの利用判別
		ConfigBox configBox = ConfigBox.getInstance();
		if(!configBox.getBoolVal("radioKaras", "useTwitter")){
			return;
		}

		// {0} is the localized launch text with the screen name, {1} the environment text such as
		// "(os / arch / Java version)".
		String message = "{0} - {1} Powered by #RadioKaras";

		StringBuilder builder = new StringBuilder();
		builder.append("(");
		builder.append(System.getProperty("os.name"));
		builder.append(" / ");
		builder.append(System.getProperty("os.arch"));
		builder.append(" / ");
		builder.append("Java");
		builder.append(System.getProperty("java.version"));
		builder.append(")");

        Twitter twitter = TwitterFactory.getSingleton();

		String tweet = MessageFormat.format(message,
				MessageFactory.getFormatMessage("Info.Launch.Twitter", twitter.getScreenName()), builder.toString());

		String status = StringUtils.left(tweet, 140);

        twitter.updateStatus(status);
		logger.debug("Twitter update..." + status);
	}

	/**
	 * Twetter休止時メッセージ
	 *
	 * @throws Exception
	 */
	public static void sleepingUpdateTwitter() throws Exception{

		// Twitterの利用判別
		ConfigBox configBox = ConfigBox.getInstance();
		if(!configBox.getBoolVal("radioKaras", "useTwitter")){
			return;
		}

		String message = MessageFactory.getMessage("Info.Timer.Twitter");

        Twitter twitter = TwitterFactory.getSingleton();

		String tweet = MessageFormat.format("{0} Powered by #RadioKaras", message);

		String status = StringUtils.left(tweet, 140);

		twitter.updateStatus(status);

		logger.debug("Twitter update..." + status);
	}

	/**
	 * Twitter利用チェック
	 *
	 */
	public static boolean isEnabledTwitter(){
        // The loaded token is set on the shared instance even when null, so a missing token file
        // also clears any earlier authorization; true only when a token was loaded, and any
        // exception is logged and yields false.
        try {
            // アクセス許可チェック
            Twitter twitter = TwitterFactory.getSingleton();
            AccessToken accessToken = loadAccessToken();
            twitter.setOAuthAccessToken(accessToken);

            // アクセス許可あり
	        if(accessToken != null){
	        	return true;
	        }
	        // アクセス許可なし
	        else{
	        	return false;
	        }

        } catch (Exception e) {
			logger.error("System Error!", e);
		}

		return false;
	}



}
