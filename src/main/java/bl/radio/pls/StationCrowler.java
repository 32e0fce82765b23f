/*
 * Parses the URL string, loads the crawler class by its fully qualified name, creates it through
 * its no-argument constructor and returns whatever that crawler's getModels builds for the URL.
 */
package bl.radio.pls;

import java.net.URL;
import java.util.List;

public class StationCrowler {
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<PlsModel> crowl(final String _url, final String _clowlerClass) throws Exception {
		URL url = new URL(_url);
		Class clowlerClass = Class.forName(_clowlerClass);
		if (clowlerClass != null) {
			IClowler clowler = (IClowler)clowlerClass.newInstance();
			return clowler.getModels(url);
		} else {
			throw new RuntimeException("Bad Clowler ClassName:"+_clowlerClass);
		}
	}
}
