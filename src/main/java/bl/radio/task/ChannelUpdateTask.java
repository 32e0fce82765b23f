/*
 * Runs as a background loop that refreshes on-disk channel files for each configured station while
 * the user is idle. Every three minutes it checks StatusBox's last operation time; if more than
 * three minutes have passed, createDb crawls each station through StationCrowler and writes one
 * key.db file per channel under a directory named after the station, either straight from the
 * crawled data or from a downloaded PLS playlist. The lastupdate.lst file maps "station:key" to
 * the time of that channel's last write, so a channel is rewritten at most once every two days.
 * Files for channels no longer listed are deleted, and the listener is told of each station that
 * got new files and of each finished pass.
 */
package bl.radio.task;

import bl.radio.ConfigBox;
import bl.radio.StatusBox;
import bl.radio.config.StationModel;
import bl.radio.pls.PlsModel;
import bl.radio.pls.StationCrowler;
import bl.radio.util.WebClientUtil;

import ch.qos.logback.classic.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.slf4j.LoggerFactory;

public class ChannelUpdateTask implements Runnable {
	private static Logger logger = ((Logger)LoggerFactory.getLogger(ChannelUpdateTask.class));
	
	/**
	 * Serves both as the wait between checks and as how long the user must have been idle before a
	 * pass may run.
	 */
	private static final long IDLE_TIME = TimeUnit.MINUTES.toMillis(3);
	/**
	 * Minimum age of a channel's last write before that channel is written again.
	 */
	private static final long PERIOD_TIME = TimeUnit.DAYS.toMillis(2);
	
	private File db;
	private UpdateListener listener;
	/**
	 * Volatile so a setStop call from another thread is seen by the loops in createDb and the two
	 * writers.
	 */
	private volatile boolean isStop;
	/**
	 * Holds one line per written channel: the "station:key" string, a tab, and the write time in
	 * milliseconds.
	 */
	private File lasted;
	
	public ChannelUpdateTask(final File _db, final UpdateListener _listener) {
		db = _db;
		listener = _listener;
		lasted = new File(db, "lastupdate.lst");
	}
	
	/**
	 * Sleeps first, so no pass starts sooner than three minutes after start; an exception from a
	 * pass is logged and the loop waits for the next wake-up.
	 */
	public void run() {
		isStop = false;
		while(true) {
			try {
				Thread.sleep(IDLE_TIME);
			} catch (InterruptedException ie) {
				//Nothing//
			}
			if (isWork()) {
				try {
					createDb();	
				} catch (Exception _e) {
					logger.error("Update DB Error!!", _e);
				}
			}
		}
	}
	
	/**
	 * 작업 가능 여부
	 */
	private boolean isWork() {
		long lastedOperation = StatusBox.getInstance().getLastedOperation();
		// For example, a last operation 2 minutes ago gives false and the pass waits; one 4
		// minutes ago gives true.
		if ((System.currentTimeMillis() - lastedOperation) > IDLE_TIME) {
			return true;
		} else {
			return false;	
		}
	}
	
	/**
	 * DB 생성
	 */
	@SuppressWarnings("unused")
	public void createDb() throws Exception {
		ConfigBox configBox = ConfigBox.getInstance();		
		// Loaded once per pass and passed to both writers, which add to it and rewrite the file
		// after each channel.
		Map<String, String> lastUpdates = getLastUpdates(lasted);
		
		for (StationModel model : configBox.getStationModels()) {
			if (isStop) break;
			// Idle is checked again per station and after writing, so user activity stops the
			// pass. A break after writing skips deleteOldChannels and the progress event for that
			// station, but ST_END is still sent. An exception from crowl or a writer leaves
			// createDb before ST_END.
			if (!isWork()) break;
			
			int count = 0;
			//채널 리스트 크롤링			
			StationCrowler crowler = new StationCrowler();
			List<PlsModel> models = crowler.crowl(model.getUrl(), model.getClowler());
			//DB작업
			if (model.isDirectDb()) {
				count = createDirectDB(models, model, lastUpdates);
			} else {
				count = createPlsFromDB(models, model, lastUpdates);
			}
			if (!isWork()) break;
			// Uses the full crawled list, so channels skipped as recently written keep their
			// files.
			deleteOldChannels(models, model);	
			if (count > 0) {
				// ST_PROGRESS reports a station that got new files; ST_END with an empty name marks
				// the end of a pass.
				listener.notifyUpdateDb(new UpdateEvent(model.getName(), UpdateEvent.ST_PROGRESS));
			}
		}
		System.gc();
		listener.notifyUpdateDb(new UpdateEvent("", UpdateEvent.ST_END));
	}
	
	/**
	 * 최종 업데이트 읽기
	 */
	private Map<String, String> getLastUpdates(final File _lastupdate) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		if (_lastupdate.exists()) {	
		try (FileInputStream fis = new FileInputStream(_lastupdate)) {
		try (InputStreamReader isr = new InputStreamReader(fis, "UTF-8")) {
		try (BufferedReader br = new BufferedReader(isr)) {
			String line = null;
			while((line = br.readLine()) != null) {
				String[] ss = line.split("\t");
				// The first tab-separated field is the key and the second the write time; a
				// missing file yields an empty map.
				map.put(ss[0], ss[1]);
			}
		}
		}
		}
		}
		return map;
	}
	
	/**
	 * 최종 업데이트 저장
	 */
	private void saveLastUpdate(final Map<String, String> _map, final File _lastupdate) throws Exception {
		// Rewrites the whole file from the map each time, in the map's iteration order, so times
		// recorded before a break or failure are kept.
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(_lastupdate))) {
		try (OutputStreamWriter osw = new OutputStreamWriter(bos, "UTF-8")) {
		try (PrintWriter pw = new PrintWriter(osw)) {
			for (String key : _map.keySet()) {
				pw.println(key+"\t"+_map.get(key));
			}
		}
		}
		}
	}

	/**
	 * DirectDB 기반으로 db 만들기
	 */
	private int createDirectDB(final List<PlsModel> _models, final StationModel _stationModel, final Map<String, String> _lastUpdate) 
		throws Exception {
		int count = 0;
		File dbDir = new File(db, _stationModel.getName());
		if (!dbDir.exists()) {
			dbDir.mkdirs();
		}
		for (PlsModel model : _models) {
			if (isStop) break;
			
			// Station "A" with key "k" gives "A:k". A channel written 1 day ago is skipped; one
			// written 3 days ago is written again.
			String updateKey = _stationModel.getName()+":"+model.getKey();
			if (_lastUpdate.containsKey(updateKey)) {
				long lastUpdate = Long.parseLong(_lastUpdate.get(updateKey));
				if ((System.currentTimeMillis()-lastUpdate) < PERIOD_TIME) {	
					continue;
				}
			}
			
			// Writes straight into the station directory: name, description, genre and playlist,
			// one per line. This path checks isStop per channel but not idle.
			File temp = new File(dbDir, model.getKey()+".db");
			try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(temp))) {
			try (OutputStreamWriter osw = new OutputStreamWriter(bos, "UTF-8")) {
			try (PrintWriter pw = new PrintWriter(osw)) {
				pw.println(model.getName());
				pw.println(model.getDescription());
				pw.println(model.getGenre());
				pw.println(model.getPlaylist());
			}
			}
			}
			_lastUpdate.put(updateKey, System.currentTimeMillis()+"");
			saveLastUpdate(_lastUpdate, lasted);
			logger.debug("createdb..."+_stationModel.getName()+":"+model.getName());
			count++;
		}
		return count;
	}

	/**
	 * PlsDB 기반으로 db 만들기
	 */
	@SuppressWarnings({ "resource" })
	private int createPlsFromDB(final List<PlsModel> _models, final StationModel _stationModel, final Map<String, String> _lastUpdate) 
		throws Exception {
		int count = 0;
		File temp = new File(db, "temp");
		if (!temp.exists()) {
			temp.mkdirs();
		}
		// Emptied first so files from an earlier run don't linger; this single directory is shared
		// by all stations.
		FileUtils.cleanDirectory(temp);

		for (PlsModel model : _models) {
			if (isStop) break;
			if (!isWork()) break;

			String updateKey = _stationModel.getName()+":"+model.getKey();
			if (_lastUpdate.containsKey(updateKey)) {
				long lastUpdate = Long.parseLong(_lastUpdate.get(updateKey));
				if ((System.currentTimeMillis()-lastUpdate) < PERIOD_TIME) {	
					continue;
				}
			}
			
			if (model.getPlaylist() == null) continue;
			if (model.getPlaylist().isEmpty()) continue;
			
			//다운로드 및 변환처리//
			HttpEntity entity = null;
			try {
			    HttpGet get = new HttpGet(model.getPlaylist());
			    HttpResponse response = WebClientUtil.getResponse(get);
				entity = response.getEntity();				
			} catch (Exception re) {
				logger.warn("Http Response Error...", re);
				// A failed request skips the channel without recording a time, so it is tried
				// again on a later pass.
				continue;
			}
					
		    File f = new File(temp, model.getKey()+".pls");
		    try (InputStream rent = entity.getContent()) {
			    try (InputStreamReader isr = new InputStreamReader(rent, "UTF-8")) {
			    try (BufferedReader br = new BufferedReader(isr)) {
			    try (BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(f))) {
			    try (OutputStreamWriter fsw = new OutputStreamWriter(fos, "UTF-8")) {
					// Copies the body character by character into key.pls, decoding it as UTF-8
					// and writing it back as UTF-8.
					int c = -1;
					while((c = br.read()) != -1) {
						fsw.write(c);
					}
			    }
			    }
			    }
			    }
		    }
		    logger.debug("downloading..."+_stationModel.getName()+":"+model.getName());

			//로컬화//
			File dbFile = new File(temp, model.getKey()+".db");			   
		    try (FileInputStream fis = new FileInputStream(f)) {
		    try (InputStreamReader fir = new InputStreamReader(fis, "UTF-8")) {
		    try (BufferedReader fbr = new BufferedReader(fir)) {
		    try (BufferedOutputStream dos = new BufferedOutputStream(new FileOutputStream(dbFile))) {
		    try (OutputStreamWriter dsw = new OutputStreamWriter(dos, "UTF-8")) {
		    try (PrintWriter pw = new PrintWriter(dsw)) {			            
				String line = null;
				List<String> urls = new ArrayList<String>();
				while((line = fbr.readLine()) != null) {
					if (line.trim().length() == 0) continue;
					// The URL is all the text after the first '=' of a "File..." line, so a query
					// string stays; an entry without one is skipped.
					if (line.toLowerCase().startsWith("file")) {
						String url = line.substring(line.indexOf('=') + 1).trim();
						if (!url.isEmpty() && !WebClientUtil.isIpUrl(url)) {
							urls.add(url);	
						}
					}
				}
				List<String> sortedUrls = WebClientUtil.sortUrl(urls);
				//Write//
				pw.println(model.getName());
				pw.println(model.getDescription());
				pw.println(model.getGenre());
				for (String url : sortedUrls) {
					pw.println(url);
				}
		    }			   
		    }
		    }
		    }
		    }
		    }				
		    f.delete();
			
			// The finished file replaces any existing one in the station directory only once it is
			// fully written in temp, and the time is recorded only after the move.
			File dFile = new File(new File(db, _stationModel.getName()), model.getKey() + ".db");
			if (dFile.exists()) {
				dFile.delete();
			}
			FileUtils.moveFile(dbFile, dFile);
			_lastUpdate.put(updateKey, System.currentTimeMillis()+"");
			saveLastUpdate(_lastUpdate, lasted);
			logger.debug("createdb..."+_stationModel.getName()+":"+model.getName());
			count++;
		}
		
		return count;
	}
	
	/**
	 * 사라진 채널 삭제 조사
	 */
	private void deleteOldChannels(final List<PlsModel> _models, final StationModel _stationModel) {
		// Keeps a file when its name with ".db" removed equals a crawled key, so "abc.db" stays
		// for key "abc"; every other file is deleted, and an empty crawled list clears the
		// directory.
		File dbDir = new File(db, _stationModel.getName());
		File[] files = dbDir.listFiles();
		// Station directory may not exist yet
		if (files == null) {
			return;
		}
		for (File file : files) {
			boolean isResearve = false;
			for (PlsModel model : _models) {
				if (file.getName().replace(".db", "").equals(model.getKey())) {
					isResearve = true;
					break;
				}
			}
			if (!isResearve) {
				try {
					file.delete();
				} catch (Exception e) {
					//Do nothing//
				}
			}
		}
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean _isStop) {
		isStop = _isStop;
	}
}
