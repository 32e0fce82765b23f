/*
 * Streams a JSON array of station objects from the URL with Jackson and builds one PlsModel per
 * object, copying id, name, description and playlist and hashing the key text with getId. Reading
 * stops at the first END_ARRAY token.
 */
package bl.radio.pls.impl;

import bl.radio.pls.AbsClowler;
import bl.radio.pls.PlsModel;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SkyClowler extends AbsClowler {
	
	public List<PlsModel> getModels(final URL _url) throws Exception {
		JsonFactory f = new JsonFactory();
		List<PlsModel> models = new ArrayList<PlsModel>();
		try (InputStream is = _url.openStream()) {
		try (InputStreamReader isr = new InputStreamReader(is, "UTF-8")) {
			JsonParser jp = f.createJsonParser(isr);
			PlsModel model = null;
			// After each field name, nextToken moves to its value. An "id" field opens a new
			// model, and every later field up to the next "id" writes into that model, so "id" has
			// to come first in each object.
			while (jp.nextToken() != JsonToken.END_ARRAY) {
				String cname = jp.getCurrentName();
				if (cname != null) {
					jp.nextToken();
					if (cname.equals("id")) {
						model = new PlsModel();
						models.add(model);
						model.setId(jp.getIntValue());	
					} else if (cname.equals("key")) {
						model.setKey(getId(jp.getText()));						
					} else if (cname.equals("name")) {
						model.setName(jp.getText());
					} else if (cname.equals("description")) {
						model.setDescription(jp.getText());
					} else if (cname.equals("playlist")) {
						model.setPlaylist(jp.getText());
					} else {
						// Other fields' values are skipped, including any nested object or array,
						// so names inside them are never read as station fields.
						jp.skipChildren();
					}
				}
			}
		}
		}
		
		return models;
	}
}
