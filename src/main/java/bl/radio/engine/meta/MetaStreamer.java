package bl.radio.engine.meta;

import bl.radio.channel.ChannelModel;
import bl.radio.util.UrlHelper;
import bl.radio.util.WebClientUtil;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * Reads the ICY metadata of a stream and hands each new StreamTitle on
 */
public class MetaStreamer implements Runnable {

    /**
     * StreamTitle='...'; (a title may hold single quotes)
     */
    private static final Pattern STREAM_TITLE = Pattern
            .compile("StreamTitle='(.*?)';", Pattern.DOTALL);

    private ChannelModel channelModel;

    private String url;

    private MetaListener listener;

    private volatile boolean isStop;

    private Socket socket;

    /**
     * @param channelModel
     *            channel
     * @param url
     *            stream url
     * @param listener
     *            listener
     */
    public MetaStreamer(ChannelModel channelModel, String url,
            MetaListener listener) {
        this.channelModel = channelModel;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            UrlHelper uh = new UrlHelper(this.url);
            this.socket = new Socket(uh.getHost(), uh.getPort());
            WebClientUtil.writeRequest(new BufferedWriter(new OutputStreamWriter(
                    this.socket.getOutputStream())), uh);
            InputStream is = new BufferedInputStream(this.socket.getInputStream());

            // response headers up to the blank line
            int metaInt = 0;
            String line;
            while (!(line = readLine(is)).isEmpty()) {
                if (line.toLowerCase().startsWith("icy-metaint:")) {
                    metaInt = Integer.parseInt(line.substring(12).trim());
                }
            }
            // no metadata in this stream
            if (metaInt <= 0) {
                return;
            }

            String song = null;
            while (!this.isStop) {
                // audio block, then one length byte (x16) and the metadata block
                IOUtils.skipFully(is, metaInt);
                int length = is.read();
                if (length < 0) {
                    throw new EOFException();
                }
                byte[] block = IOUtils.readFully(is, length * 16);
                Matcher matcher = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
                if (matcher.find() && !matcher.group(1).equals(song)) {
                    song = matcher.group(1);
                    this.listener.notifyMetadata(new MetaEvent(this.channelModel, song, this.url, false));
                }
            }
        } catch (Exception e) {
            // a closed socket after stop() is no error
            if (!this.isStop) {
                this.listener.notifyMetadata(new MetaEvent(this.channelModel, null, this.url, true));
            }
        } finally {
            IOUtils.closeQuietly(this.socket);
        }
    }

    /**
     * Reads one header line (ISO-8859-1, without CR LF)
     */
    private static String readLine(InputStream is) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = is.read()) != '\n') {
            if (c < 0) {
                throw new EOFException();
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1.name());
    }

    /**
     * Ends the loop and closes the connection
     */
    public void stop() {
        this.isStop = true;
        IOUtils.closeQuietly(this.socket);
    }
}
