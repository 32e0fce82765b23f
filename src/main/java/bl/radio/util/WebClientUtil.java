package bl.radio.util;

import bl.radio.ConfigBox;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * WebClient Utility Class
 * 
 *
 */
public final class WebClientUtil {
	
	/** Connect and read timeout (ms) */
	private static final int TIMEOUT = 5*1000;
	
	private WebClientUtil() {
		
	}
	
	/**
	 * Returns http response from given uri
	 * 
	 * @param request {@link HttpUriRequest}
	 * 
	 * @throws Exception
	 * 
	 * @return {@link HttpResponse}
	 */
	public static HttpResponse getResponse(HttpUriRequest request) throws  Exception {

		HttpClient client = new DefaultHttpClient();
        // Connect and read timeouts of 5000 ms, so a server that sends nothing does not hang.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
        HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
        HttpResponse rsp = null;
		
		try {
			rsp = client.execute(request);
			int statusCode = rsp.getStatusLine().getStatusCode();
			// Only 200 and 201 count as success; any other status, redirects included, is thrown
			// as HttpResponseException.
			if(!(statusCode == 200 | statusCode == 201)){
				throw new HttpResponseException(statusCode, "");
			}
		} catch(Exception e) {
			// On failure the connection manager is shut down and the request aborted before
			// rethrowing, wrapped in a plain Exception. On success the caller gets the response
			// with its client still open.
			client.getConnectionManager().shutdown();
			request.abort();
			throw new Exception(e);
		}
		return rsp;
	}
	
	/**
	 * write GET request 
	 * 
	 * @param bw {@link BufferedWriter}
	 * @param uh {@link UrlHelper}
	 * 
	 * @throws Exception
	 */
	public static void writeRequest(BufferedWriter bw, UrlHelper uh) throws Exception {
		
		// Response Header format
		// ICY 200 OK
		// icy-genre:Pop
		// content-type:audio/aacp
		// icy-pub: 1
		// icy-metaint:0
		// icy-br:64
		bw.write("GET " + uh.getPath() + " HTTP/1.0\r\n");
		bw.write("Host: " + uh.getHost() +":"+uh.getPort()+"\r\n");
		// Asks an ICY server to interleave stream metadata with the audio.
		bw.write("Icy-MetaData:1\r\n");
		bw.write("User-Agent:RadioKaras\r\n");
		bw.write("Accept:*/*\r\n");
		// The blank line ends the header block. The flush is needed because BufferedWriter would
		// otherwise hold the request and the server would never answer.
		bw.write("\r\n");
		bw.flush();
	}
	
	/**
	 * Checks given ULR has a audio stream
	 * 
	 * @param uh {@link UrlHelper}
	 *  
	 * @return {@link Boolean}
	 * 
	 * @throws Exception
	 */
	public static boolean chkStream(UrlHelper uh) throws Exception {
		
		try (Socket socket = new Socket(uh.getHost(), uh.getPort());
				BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()))) {
			
			// a server that sends nothing is no stream
			socket.setSoTimeout(TIMEOUT);
			writeRequest(bw, uh);
			
			// only the status line is checked
			String line = br.readLine();
			
			// A null or empty status line still counts as a stream. Only a non-empty line other
			// than the three OK status lines rejects.
			if(line != null && !line.equals("") &&
				!line.equals("ICY 200 OK") &
				!line.equals("HTTP/1.0 200 OK") & 
				!line.equals("HTTP/1.1 200 OK") ){
				return false;
			}

		} catch (Exception e) {
			// Connect, write or read failures all mean "no stream".
			return false;
		} 
		return true;
	}
	
	/**
	 * sort url regarding response times
	 * 
	 * @param al {@link List}
	 * 
	 * @return <String> {@link List}
	 */
	public static List<String> sortUrl(List<String> al) throws Exception {
		
		// Lists of 0 or 1 elements are returned as the same instance, unmeasured.
		if(al.size() < 2) {
			return al;
		}
		
		// Keyed by UrlHelper.toString(), so duplicate URLs collapse into one entry and the last
		// time wins. Returned strings come from toString(), not from the input elements.
		Map<String, Long> mp = new HashMap<String, Long>();
		
		for(String el: al) {
			
			UrlHelper uh = new UrlHelper(el);
			
			// Elapsed time covers connect, request write and reading header lines up to the OK
			// status line.
			long start = System.currentTimeMillis();
			
			try (Socket socket = new Socket(uh.getHost(), uh.getPort());
					BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()))) {
				
				// a server that sends nothing is left out
				socket.setSoTimeout(TIMEOUT);
				writeRequest(bw, uh);
				
				String line = "";
				
				// Stops at the first OK status line, a blank line or end of stream. URLs that
				// never show an OK line, or that throw, get no entry and are left out of the
				// result.
				OUT_WHILE:while((line = br.readLine()) != null && !line.equals("")) {
					switch(line) {
						case "ICY 200 OK":
						case "HTTP/1.0 200 OK":
						case "HTTP/1.1 200 OK":
							long end = System.currentTimeMillis();
							mp.put(uh.toString(), end - start);
							break OUT_WHILE;
						default:
							break;
					}
				} 
				
			} catch (Exception e) {
				// ignore exceptions
			} 
			
		}
		
		List<Map.Entry<String, Long>> el = new ArrayList<Map.Entry<String, Long>>(mp.entrySet());
		
		// Ascending by milliseconds, fastest first. The sort is stable, so ties keep the HashMap's
		// iteration order.
		Collections.sort(el, new Comparator<Map.Entry<String, Long>>() {
			public int compare(Map.Entry<String, Long> e1, Map.Entry<String, Long> e2) {
		         return e1.getValue().compareTo(e2.getValue());
			}
		});
		
		List<String> rl = new ArrayList<String>();
		
		for(Map.Entry<String, Long> entry: el) {
			rl.add(entry.getKey());
		}
		
		return rl;
	}
	
	/**
	 * Checks if the url contains ip number
	 * 
	 * @param url {@link String}
	 *  
	 * @return {@link Boolean}
	 */
 	public static boolean isIpUrl(String url) {
 		
 		String regex = "" + 
 				"^(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\." + 
 				"(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\." + 
 				"(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\." +
 				"(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])$";

		return matchUrl(url, regex);
	}
 	
	/**
	 * Checks if the url host starts with "pub"
	 * 
	 * @param url {@link String}
	 *  
	 * @return {@link Boolean}
	 */
 	public static boolean isPublishUrl(String url) {
		
 		// The host must start with "pub" and have at least one more character.
 		String regex = "^pub.+$";
		
		return matchUrl(url, regex);
	}
	
 	
 	/**
 	 * Queries the url in youtube
 	 * 
 	 * @param query
 	 * @throws Exception 
 	 */
 	public static void queryYouTube(String query) throws Exception {
 		
 		// URLEncoder the description parameter
 		// for right url call in youtube
 		String queryEncoded = URLEncoder.encode(query, "UTF-8");
 		// Both {0} and {1} in the configured template receive the same encoded query. URLEncoder
 		// turns spaces into '+'.
 		String url = MessageFormat.
 				format(ConfigBox.getInstance()
 						.getStringVal("radioKaras", "youTubeSearchUrl"), queryEncoded, queryEncoded);
		Desktop.getDesktop().browse(new URI(url));
 	}
 	
	/**
	 * returns true if regex in url
	 * 
	 * @param url
	 * @param regex
	 * @return
	 */
 	private static boolean matchUrl(String url, String regex) {
		if(url == null || url.isEmpty()) return false;

		String[] urlArray = url.split(":");
		if(urlArray.length < 2) return false;
		
		// the host alone: the slashes before it and any path after it removed
		String host = urlArray[1].replaceAll("^/+|/.*$", "");
		
		Pattern p = Pattern.compile(regex);

		// Both callers' patterns are anchored, so find() acts as a whole-host match.
		if(p.matcher(host).find()) return true;
		return false;
	}
}
