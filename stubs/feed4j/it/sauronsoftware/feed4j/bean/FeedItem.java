/*
 * Stand-in for feed4j's FeedItem bean (feed4j is served by no registry): title and link of one
 * entry, the members that bl.radio.youtube.YoutubeClowler calls.
 */
package it.sauronsoftware.feed4j.bean;

import java.net.URL;

public class FeedItem {

    private final String title;

    private final URL link;

    public FeedItem(String title, URL link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public URL getLink() {
        return link;
    }
}
