/*
 * Holds the application configuration as a lazily created singleton, read from rkConf.xml in the
 * working directory. The XML is mapped by the Simple XML Persister into a Configuration tree.
 * Lookups walk that tree's "config" property, section by name, down to plain Property values or
 * ListedProperty groups. Setters change only the in-memory tree; saveConfig() writes it back to
 * the same file. The instance also owns a shared vlcj MediaPlayerFactory.
 */
package bl.radio;

import bl.radio.config.Configuration;
import bl.radio.config.ListedProperty;
import bl.radio.config.Properties;
import bl.radio.config.Property;
import bl.radio.config.StationModel;

import ch.qos.logback.classic.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.core.ValueRequiredException;
import org.slf4j.LoggerFactory;

import uk.co.caprica.vlcj.player.MediaPlayerFactory;

/**
 * 設定を一元管理するクラス
 * 
 */
public class ConfigBox {

	private static Logger logger = (Logger)LoggerFactory.getLogger(ConfigBox.class);

	/**
	 * Created on the first getInstance() call.
	 */
	private static ConfigBox config = null;

	/**
	 * Root of the parsed XML; null until a read succeeds.
	 */
	private Configuration configuration;
	/** ベースパス */
	private String basePath = new File(".").getAbsoluteFile().getParent();
	/** 設定ファイル */
	private File conf = new File(basePath, "rkConf.xml");

	/**
	 * Created in the constructor after the configuration has loaded; recreated on demand if null.
	 */
	private MediaPlayerFactory mediaPlayerFactory;

	/**
	 * コンストラクタ
	 * 
	 * @throws Exception
	 */
	private ConfigBox() throws Exception{
		// If loading throws, getInstance() stores no instance, so the next call tries again.
		this.loadConfig();
		this.mediaPlayerFactory = new MediaPlayerFactory();
	}

	/**
	 * インスタンス取得
	 * 
	 * @return
	 * @throws Exception
	 */
	public static ConfigBox getInstance() throws Exception{
		// Lazy creation with no lock around the null check.
		if(config == null){
			config = new ConfigBox();
		}
		return config;
	}

	/**
	 * 設定ファイルロード
	 * 
	 * @throws Exception
	 */
	public void loadConfig() throws Exception{
		synchronized(this){
			try{
				// Any exception other than ValueRequiredException propagates to the caller.
				Serializer serializer = new Persister();
				// A ValueRequiredException is only logged, and configuration keeps its previous
				// value (null on the first load).
				this.configuration = serializer.read(Configuration.class, conf);
			} catch(ValueRequiredException e){
				logger.error("loadConfig...", e);
			}
		}
	}

	/**
	 * 設定ファイル保存
	 * 
	 * @throws Exception
	 */
	public void saveConfig() throws Exception{
		synchronized(this){
			try{
				Serializer serializer = new Persister();
				// Writes the whole in-memory tree over the configuration file.
				serializer.write(this.configuration, this.conf);
			} catch(ValueRequiredException e){
				logger.error("saveConfig...", e);
			}
		}
	}

	public Configuration getConfig(){
		return this.configuration;
	}

	public ListedProperty getListedProperty(String section, String key) throws Exception{
		// PropertyUtils reads the bean property "config" by reflection. Every section with the
		// matching name is searched, and the first ListedProperty with the key is returned; the
		// result is null when none exists.
		List<Properties> list = (List<Properties>)PropertyUtils.getProperty(this.configuration, "config");
		for(Properties t : list){
			if(section.equals(t.getName())){
				List<ListedProperty> prop = t.getList();
				for(ListedProperty target : prop){
					if(key.equals(target.getName())){
						return target;
					}
				}
			}
		}
		return null;
	}

	public void setListedProperty(String section, String key, ListedProperty prop) throws Exception{
		synchronized(this){
			List<Properties> list = (List<Properties>)PropertyUtils.getProperty(this.configuration, "config");
			for(Properties t : list){
				if(section.equals(t.getName())){
					List<ListedProperty> listedProperties = t.getList();
					for(ListedProperty target : listedProperties){
						if(key.equals(target.getName())){
							// Replaces every matching entry in every section with that name, at
							// the position found by indexOf.
							listedProperties.set(listedProperties.indexOf(target), prop);
						}
					}
				}
			}
		}
	}

	/**
	 * 設定の取得
	 * 
	 * @param section
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public Object getConfigValue(String section, String key) throws Exception{
		// Searches only plain properties, not listed ones, and returns the stored string or null.
		List<Properties> list = (List<Properties>)PropertyUtils.getProperty(this.configuration, "config");
		for(Properties t : list){
			if(section.equals(t.getName())){
				List<Property> prop = t.getProperty();
				for(Property target : prop){
					if(key.equals(target.getName())){
						return target.getValue();
					}
				}
			}
		}
		return null;
	}

	/**
	 * 設定を変更する。
	 * 
	 * @param section
	 * @param key
	 * @param val
	 * @throws Exception
	 */
	public void setConfigValue(String section, String key, Object val) throws Exception{
		synchronized(this){
			List<Properties> list = (List<Properties>)PropertyUtils.getProperty(this.configuration, "config");
			for(Properties t : list){
				if(section.equals(t.getName())){
					List<Property> prop = t.getProperty();
					for(Property target : prop){
						if(key.equals(target.getName())){
							// Stored as text, so true becomes "true", which getBoolVal parses
							// back. An unknown section or key changes nothing.
							target.setValue(val.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * ベースとなるパスを返す
	 * 
	 * @return
	 */
	public String getApplicationPath(){
		return this.basePath;
	}

	/**
	 * String型
	 * 
	 * @param section
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public String getStringVal(String section, String key) throws Exception{
		// Each typed getter converts the stored value with toString(); parse errors such as
		// NumberFormatException propagate, and getBoolVal yields false for anything other than
		// "true" in any case.
		Object target = getConfigValue(section, key);
		return target.toString();
	}

	/**
	 * int型
	 * 
	 * @param section
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public int getIntVal(String section, String key) throws Exception{
		Object target = getConfigValue(section, key);
		return Integer.parseInt(target.toString());
	}

	/**
	 * float型
	 * 
	 * @param section
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public float getFloatVal(String section, String key) throws Exception{
		Object target = getConfigValue(section, key);
		return Float.parseFloat(target.toString());
	}

	/**
	 * boolean型
	 * 
	 * @param section
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public boolean getBoolVal(String section, String key) throws Exception{
		Object target = getConfigValue(section, key);
		return Boolean.parseBoolean(target.toString());
	}

	/**
	 * 有効なラジオ局の一覧を取得する
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<StationModel> getStationModels() throws Exception{
		List<StationModel> ret = new ArrayList<StationModel>();
		// Each property under "stations" is one station whose name is its id, and the first nested
		// list holds its settings. Setting names not listed below are ignored, and only stations
		// with isEnabled "true" are returned, in configured order.
		List<Property> stations = this.getListedProperty("radioKaras", "stations").getProperties();
		for(Property prop : stations){
			StationModel st = new StationModel();
			st.setName(prop.getName());

			List<Property> settings = prop.getList().get(0).getProperties();
			for(Property p : settings){
				if(p.getName().equals("url")){
					st.setUrl(p.getValue());
				}
				if(p.getName().equals("displayName")){
					st.setDisplayName(p.getValue());
				}
				if(p.getName().equals("clowler")){
					st.setClowler(p.getValue());
				}
				if(p.getName().equals("isDirectDb")){
					st.setDirectDb(Boolean.parseBoolean(p.getValue()));
				}
				if(p.getName().equals("hasGenre")){
					st.setHasGenre(Boolean.parseBoolean(p.getValue()));
				}
				if(p.getName().equals("isEnabled")){
					st.setEnabled(Boolean.parseBoolean(p.getValue()));
				}
			}

			if(st.isEnabled()){
				ret.add(st);
			}
		}

		return ret;
	}

	/**
	 * @return mediaPlayerFactory
	 */
	public MediaPlayerFactory getMediaPlayerFactory(){
		if(this.mediaPlayerFactory == null){
			this.mediaPlayerFactory = new MediaPlayerFactory();
		}
		return this.mediaPlayerFactory;
	}
}
