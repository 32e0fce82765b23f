/*
 * Finds a YouTube link for a track string: it fills a configured feed URL template with the
 * encoded search, reads each feed entry's title and link, and returns the first link whose title
 * contains part of the track.
 */
package bl.radio.youtube;

import bl.radio.ConfigBox;

import it.sauronsoftware.feed4j.FeedParser;
import it.sauronsoftware.feed4j.bean.Feed;
import it.sauronsoftware.feed4j.bean.FeedItem;

import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public final class YoutubeClowler {

    private YoutubeClowler() {
    }

    public static String findYoutube(String search) throws Exception {
        String searchString;
        // For "A - B", the query becomes "A/B" before encoding; any parts past the second are left
        // out of the query but still used for matching.
        final String artists[] = search.split(" - ");
        if (artists.length > 1) {
            searchString = URLEncoder.encode(artists[0] + "/" + artists[1], "UTF-8");
        } else {
            searchString = URLEncoder.encode(search, "UTF-8");
        }
        final String youTubeApi = ConfigBox.getInstance().getStringVal("radioKaras", "youTubeDataApiUrl");
        // The configured value is a MessageFormat pattern whose {0} receives the encoded search
        // string.
        final Feed feed = FeedParser.parse(new URL(MessageFormat.format(youTubeApi, searchString)));
        final List<AtomModel> atomModels = new ArrayList<>();
        for (int i = 0; i < feed.getItemCount(); i++) {
            final FeedItem item = feed.getItem(i);
            final AtomModel atomModel = new AtomModel();
            atomModel.setTitle(item.getTitle());
            atomModel.setUrl(item.getLink().toString());
            atomModels.add(atomModel);
        }
        // Entries are checked in feed order, so the first title that matches wins; null means none
        // matched.
        for (AtomModel atom : atomModels) {
            if (matchTube(atom.getTitle(), artists)) {
                return atom.getUrl();
            }
        }
        return null;
    }

    private static boolean matchTube(String title, String[] matching) {
        if (title == null || title.isEmpty()) {
            return false;
        }
        // One contained part is enough to match.
        for (String match : matching) {
            if (title.contains(match)) {
                return true;
            }
        }
        return false;
    }


}
