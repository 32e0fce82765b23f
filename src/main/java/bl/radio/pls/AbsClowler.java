package bl.radio.pls;

import bl.radio.util.SystemUtil;

import java.net.URL;
import java.util.List;

/**
 * Base for crawlers; subclasses build channel keys through getId.
 */
public abstract class AbsClowler implements IClowler {
	/**
	 * 배달 받기
	 * @param _url 크롤 주소
	 * return 채널 모델
	 */
	public abstract List<PlsModel> getModels(final URL _url) throws Exception;
	
	/**
	 * Get MD5 ID
	 */
	protected String getId(final String _text) throws Exception {
		return SystemUtil.String2MD5(_text);
	}
}
