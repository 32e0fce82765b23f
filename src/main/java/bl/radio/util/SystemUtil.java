/*
 * Process-level helpers: restarting the application, keeping a rolling listen log, hashing strings
 * to MD5 hex, and spotting commercial or jingle tags. reboot frees the media player, saves
 * settings and disposes the SWT display before starting an OS-specific launcher, then exits
 * whether or not those steps succeeded. listenLog reads the whole log file, appends one
 * tab-separated entry for the current song and rewrites the file. TwitterHelper uses matchTag to
 * skip tweets for commercials.
 */
package bl.radio.util;

import bl.radio.ConfigBox;
import bl.radio.IRadioKaras;
import bl.radio.StatusBox;
import bl.radio.channel.ChannelModel;
import bl.radio.engine.meta.MetaEvent;

import ch.qos.logback.classic.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Display;
import org.slf4j.LoggerFactory;

/**
 * システムに関するユーティリティ
 *
 */
public final class SystemUtil {

	private static Logger logger = (Logger)LoggerFactory.getLogger(SystemUtil.class);

	private SystemUtil(){}

	/** ログ保存数 */
	private static final int MAX_LOG_SIZE = 1000;

	/**
	 * ソフトの再起動
	 */
	public static void reboot(){

		// Resources are released and settings saved before the new instance starts, so it does not
		// compete for the player or read stale settings.
		try {
			ConfigBox config = ConfigBox.getInstance();

			// リソースの解放
			config.getMediaPlayerFactory().release();

			// 設定保存
			config.saveConfig();

			// Widget Dispose
			Display.getDefault().dispose();

			// OSチェック
			String appPath = config.getApplicationPath();

			String command = "";
			// Any name that starts with neither "mac" nor "linux" is treated as Windows.
			if(IRadioKaras.osName.startsWith("mac")){

				command = appPath + "/core.sh";

			} else if(IRadioKaras.osName.startsWith("linux")){

				// Names starting with "linux" launch RadioKaras.sh in the application folder.
				command = appPath + "/RadioKaras.sh";

			} else{

				// Windows path uses a backslash separator and launches the executable directly.
				command = appPath + "\\RadioKaras.exe";

			}

			// 再起動
			ProcessBuilder pb = new ProcessBuilder(command);

			// start does not wait for the new process, so it runs on after this one exits.
			pb.start();

		} catch (Exception e) {
			logger.error("Reboot Error !!", e);
		} finally{
			// Runs even after a failure above, so the application always terminates, with or
			// without a new instance started.
			System.exit(0);
		}
	}

	/**
	 * ログ更新
	 *
	 * @param file File
	 * @param meta MetaEvent
	 * @param isDjMode boolean
	 *
	 * @throws Exception
	 */
	public static void listenLog(File file, MetaEvent meta, boolean isDjMode) throws Exception{

		// ログ
		LinkedList<String> queue = new LinkedList<String>();
		// A missing file means the log starts empty.
		if(file.exists()){

			try(FileInputStream fis =  new FileInputStream(file);
					InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
					BufferedReader br = new BufferedReader(isr);){

		    	String line = "";
		        // Every existing line is kept in order, read as UTF-8.
		        while((line = br.readLine()) != null) {

		            if(line != null){
			            queue.add(line);
		            }
		        }
			}
		}

		// 一行追加
		Date date = new Date();
		// Timestamp is local time with a 24-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		StringBuilder builder = new StringBuilder();
		builder.append(sdf.format(date));

		builder.append("\t");
		StatusBox box = StatusBox.getInstance();
		ChannelModel model = meta.getChannelModel();

		// Without a radio key no entry is added, but the file is still rewritten below with its
		// existing lines.
		if(model.getRadioKey() != null){

			builder.append(box.getFormatSong());
			builder.append("\t");
			builder.append(model.getRadioKey());
			builder.append("\t");
			builder.append(model.getRadio());
			builder.append("\t");
			builder.append(model.getStation());
			builder.append("\t");
			// A null category becomes an empty field so the column count stays fixed.
			builder.append(model.getCategory() == null ? "" : model.getCategory());
			builder.append("\t");
			builder.append(box.getUrl());
			builder.append("\t");
			builder.append(isDjMode ? "DjMode" : "Normal");

			// Only one line is dropped per call: 1001 lines become 1000 then 1001 after the
			// append, and 1000 lines grow to 1001, so the log settles at 1001 lines.
			if(queue.size() > MAX_LOG_SIZE){
				queue.pollFirst();
			}

			// 末尾追加
			queue.add(builder.toString());
		}

		// ログ保存
		try(BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				OutputStreamWriter osw = new OutputStreamWriter(bos, "UTF-8");
				PrintWriter pw = new PrintWriter(osw);){

			for(String str : queue){
				pw.println(str);
			}
		}
	}

	/**
	 * 文字列をMD5変換
	 *
	 * @param str 文字列
	 *
	 * @return String md5形式
	 *
	 * @throws Exception
	 */
	public static String String2MD5(String str) throws Exception {

		MessageDigest md5 = MessageDigest.getInstance("MD5");
		// getBytes uses the platform default charset, so non-ASCII input hashes according to that
		// encoding.
		md5.update(str.getBytes());

		return hashByte2MD5(md5.digest());
	}

	/**
	 * ByteをMD5に変換
	 *
	 * @param hash
	 *
	 * @return String
	 */
	private static String hashByte2MD5(byte[] hash) {

		StringBuffer md5 = new StringBuffer();

		// Masking with 0xFF turns each signed byte into 0 to 255, e.g. byte -1 becomes 255 and
		// prints "ff".
		for (int i = 0; i < hash.length; i++) {

			// Values below 0x10 get a leading zero so each byte yields two digits, e.g. 0x0a gives
			// "0a"; a 16-byte digest gives 32 characters.
			if((0xff & hash[i]) < 0x10) {

				md5.append("0"
						+ Integer.toHexString((0xFF & hash[i])));
			} else {
				md5.append(Integer.toHexString(0xFF & hash[i]));
			}
		}
		return md5.toString();
	}

	/**
	 * CMのタグ判定
	 *
	 * @param tag タグ名
	 *
	 * @return boolean
	 */
	public static boolean matchTag(String tag){

		// Null or empty tags are never treated as commercials.
		if(tag == null || tag.isEmpty()){
			return false;
		}

		// Matching is case-insensitive; all alternatives but CM match anywhere in the tag, so
		// "myJingle01" matches, while CM must start it: "CM_spot" matches but "xCM" does not.
		Pattern pattern =
				Pattern.compile("(TSTAG_60)|(ADWTAG)|(premium)|(radionomy)|(jingle)|^(CM)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(tag);

		if(matcher.find()){

			return true;
		}

		return false;
	}

}
