/*
 * Reads an XML channel list and builds a PlsModel for each child of the root from its genre, title
 * and description, with the key hashed from the title by getId. A channel is added only when one
 * of its fastpls children has format "mp3", and that element's text becomes the playlist.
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

public class SomaClowler extends AbsClowler {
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
			model.setGenre(element.getChild("genre").getTextTrim());
			model.setName(element.getChild("title").getTextTrim());
			model.setKey(getId(model.getName()));
			model.setDescription(element.getChild("description").getTextTrim());			
			
			List<Element> playlists = element.getChildren("fastpls");
			for (Element pelement : playlists) {
				// Every fastpls child needs a format attribute, because getAttributeValue gives
				// null without one and equals then throws.
				if (pelement.getAttributeValue("format").equals("mp3")) {
					model.setPlaylist(pelement.getTextTrim());
					models.add(model);
				}
			}			
		}
		
		return models;
	}
}
