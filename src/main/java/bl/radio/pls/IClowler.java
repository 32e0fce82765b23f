package bl.radio.pls;

import java.net.URL;
import java.util.List;

/**
 * Implementations need a public no-arg constructor, since StationCrowler creates them by
 * reflection.
 */
public interface IClowler {
	/**
	 * 배달 받기
	 * @param _url 크롤 주소
	 * return 채널 모델
	 */
	public abstract List<PlsModel> getModels(final URL _url) throws Exception;	
}
