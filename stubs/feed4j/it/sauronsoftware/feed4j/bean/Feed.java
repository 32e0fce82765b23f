/*
 * Stand-in for feed4j's Feed bean (feed4j is served by no registry): the items of a feed, with
 * only the members that bl.radio.youtube.YoutubeClowler calls.
 */
package it.sauronsoftware.feed4j.bean;

import java.util.List;

public class Feed {

    private final List<FeedItem> items;

    public Feed(List<FeedItem> items) {
        this.items = items;
    }

    public int getItemCount() {
        return items.size();
    }

    public FeedItem getItem(int index) {
        return items.get(index);
    }
}
