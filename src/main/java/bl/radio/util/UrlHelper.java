package bl.radio.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL parts for the raw socket requests of WebClientUtil and MetaStreamer
 *
 */
public class UrlHelper {

	private URL url;

	public UrlHelper(String url) throws MalformedURLException {
		this.url = new URL(url);
	}

	public String getHost() {
		return url.getHost();
	}

	/**
	 * @return the URL's port, or the scheme's default port when it names none
	 */
	public int getPort() {
		return url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
	}

	/**
	 * @return path and query, "/" when empty
	 */
	public String getPath() {
		return url.getFile().isEmpty() ? "/" : url.getFile();
	}

	@Override
	public String toString() {
		return url.toString();
	}
}
