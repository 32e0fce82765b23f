/*
 * Chooses a UI font that can show the user's language and applies it to every Swing font default.
 * getLocaleFonts reduces the installed fonts to those that can draw a sample character of the
 * default locale's script (or keeps all of them for other languages). getMessageFont scans that
 * list for one of two preferred name prefixes. setUIFont then writes the chosen font into each
 * UIManager default whose key ends in "font".
 */
package bl.radio.util;

import ch.qos.logback.classic.Logger;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.slf4j.LoggerFactory;

/**
 * フォントヘルパー
 *
 */
public final class FontHelper {

	/** ロガー */
	private static Logger logger = (Logger) LoggerFactory.getLogger(FontHelper.class);

	/**
	 * Static helper only; no instances.
	 */
	private FontHelper(){};

	/**
	 * システムフォントの中でOSデフォルトフォントを取得
	 *
	 * @return Font
	 */
	public static Font getMessageFont(){
		ArrayList<Font> list = getLocaleFonts();
		Font font = null;
		for(Font f : list){
			// Either prefix stops the scan at the first font that has it, so list order, not
			// prefix order, decides between them.
			if(f.getName().startsWith("Meiryo UI")){
				font = f;
				break;
			}
			else if(f.getName().startsWith("VL PGothic")){
				font = f;
				break;
			}
			// With no preferred match the result is the last font scanned; for a list [A, B, C]
			// with no match, C is returned.
			font = f;
		}
		logger.debug("Use Font : " + font.getName());

		return font;
	}


	/**
	 * ロケールのフォントリストを取得
	 *
	 * @return ArrayList<Font>
	 */
	private static ArrayList<Font> getLocaleFonts(){
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Font[] fonts = environment.getAllFonts();
        Locale locale = Locale.getDefault();
        // Compared by language alone, so that ja_JP counts as Japanese; zh_TW stays Traditional
        // Chinese.
        if(!locale.equals(Locale.TRADITIONAL_CHINESE)){
        	locale = new Locale(locale.getLanguage());
        }
        ArrayList<Font> list = new ArrayList<Font>();
        for (int i = 0; i < fonts.length; i++){
        	// Each language branch keeps only fonts that can draw one sample character of its
        	// script.
        	if(locale.equals(Locale.JAPANESE)){
        		if(fonts[i].canDisplay('日')){
        			list.add(fonts[i]);
        		}
        	}
        	else if(locale.equals(Locale.KOREAN)){
        		if(fonts[i].canDisplay('한')){
        			list.add(fonts[i]);
        		}
        	}
        	else if(locale.equals(Locale.CHINESE)){
        		if(fonts[i].canDisplay('无')){
        			list.add(fonts[i]);
        		}
        	}
        	else if(locale.equals(Locale.TRADITIONAL_CHINESE)){
        		if(fonts[i].canDisplay('電')){
        			list.add(fonts[i]);
        		}
        	}
        	else{
        		// Other languages keep every installed font unfiltered.
        		list.add(fonts[i]);
        	}
        }

        return list;
	}

    /**
     * デフォルトUIフォントを変更
     * @param font Font
     */
    public static void setUIFont(Font font){
        // Wrapping in FontUIResource marks the value as a look-and-feel default rather than a font
        // set by the application.
        FontUIResource f = new FontUIResource(font) ;

        Iterator<Map.Entry<Object, Object>> iter = UIManager.getDefaults().entrySet().iterator();
        while(iter.hasNext()) {
        	Map.Entry<Object, Object> entry = iter.next();
            // Keys are compared as lower-cased strings, so both "Label.font" and "TextField.font"
            // are replaced.
            if(entry.getKey().toString().toLowerCase().endsWith("font"))
                UIManager.put(entry.getKey(), f);
        }
    }
 }
