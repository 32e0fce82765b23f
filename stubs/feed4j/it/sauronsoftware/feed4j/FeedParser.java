/*
 * Stand-in for feed4j's FeedParser (feed4j is served by no registry). Only the member that
 * bl.radio.youtube.YoutubeClowler calls; the parsing is handed on to ROME.
 */
package it.sauronsoftware.feed4j;

import it.sauronsoftware.feed4j.bean.Feed;
import it.sauronsoftware.feed4j.bean.FeedItem;

import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.io.SyndFeedInput;
import com.rometools.rome.io.XmlReader;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class FeedParser {

    private FeedParser() {
    }

    /**
     * Reads the RSS or Atom feed at the URL.
     */
    public static Feed parse(URL url) throws Exception {
        List<FeedItem> items = new ArrayList<>();
        try (XmlReader reader = new XmlReader(url)) {
            for (SyndEntry entry : new SyndFeedInput().build(reader).getEntries()) {
                items.add(new FeedItem(entry.getTitle(), entry.getLink() == null ? null : new URL(entry.getLink())));
            }
        }
        return new Feed(items);
    }
}
