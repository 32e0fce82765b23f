/*
 * Reads an XML station directory from the URL and turns each child of the root into a PlsModel,
 * keeping only audio/mpeg streams whose bitrate is 128 or less. The server name is used as both
 * name and description, and the key is getId applied to that name.
 */
package bl.radio.pls.impl;

import bl.radio.pls.AbsClowler;
import bl.radio.pls.PlsModel;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * 아이스캐스트 크롤링
 */
public class IcecastClowler extends AbsClowler {
	/**
	 * mp3 streams above this bitrate are dropped.
	 */
	private static final int MAX_BIT_RATE = 128;
	
	public List<PlsModel> getModels(final URL _url) throws Exception {
		List<PlsModel> models = new ArrayList<PlsModel>();

		SAXBuilder sb = new SAXBuilder();
		// Do not resolve external entities from the remote document
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = sb.build(_url);
		
		Element root = doc.getRootElement();
		List<Element> elements = root.getChildren();
		for (Element element : elements) {
			PlsModel model = new PlsModel();			
			// Each entry needs genre, server_name and server_type children; getChild returns null
			// for a missing one and the call then throws, which ends the whole crawl.
			model.setGenre(element.getChild("genre").getTextTrim());
			model.setName(element.getChild("server_name").getTextTrim());
			model.setKey(getId(model.getName()));
			model.setDescription(element.getChild("server_name").getTextTrim());

			// MP3 only, bitrate 128 or less
			String type = element.getChild("server_type").getTextTrim();
			if (type.equals("audio/mpeg")) {
				String bitrate = element.getChild("bitrate").getTextTrim();
				// Values of four or more characters are dropped before parsing: "128" is kept,
				// "192" fails the limit, "1000" never reaches parseInt, and a non-numeric value is
				// discarded by the catch.
				if (bitrate.length() < 4) {
					try {
						if (Integer.parseInt(bitrate) <= MAX_BIT_RATE) {
							model.setPlaylist(element.getChild("listen_url").getTextTrim());
							models.add(model);
						}
					} catch (NumberFormatException nfe) {	
						//Do nothing//
					}
				}
			}
		}
		
		return models;
	}
}
