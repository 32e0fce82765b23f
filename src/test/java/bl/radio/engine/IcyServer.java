/*
 * Serves a looping ICY audio stream from a socket on a free port. A daemon thread accepts
 * connections and gives each one its own thread, which runs serve. serve reads the request
 * headers, answers with an ICY status line and then writes chunks of META_INT audio bytes. When
 * the client sent "Icy-MetaData: 1", each chunk is followed by a metadata block. close stops the
 * accept loop.
 */
package bl.radio.engine;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * A local ICY stream: the audio bytes in a loop, a metadata block after every META_INT bytes,
 * each block taken in turn from the list (null for an empty block). After the last block the
 * connection is dropped, or, when repeating, the list starts over.
 */
public class IcyServer implements AutoCloseable {

    public static final int META_INT = 1024;

    private final ServerSocket server;

    public IcyServer(byte[] audio, List<String> titles, boolean repeat) throws Exception {
        // Port 0 lets the system pick a free port; url reads it back.
        server = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            // Once close shuts the socket, accept throws and the thread returns.
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket, audio, titles, repeat)).start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        // As a daemon, the accept thread cannot keep the test JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    public static byte[] audio(String resource) throws Exception {
        try (InputStream is = IcyServer.class.getResourceAsStream(resource)) {
            return is.readAllBytes();
        }
    }

    public String url() {
        return "http://localhost:" + server.getLocalPort() + "/radio";
    }

    private static void serve(Socket socket, byte[] audio, List<String> titles, boolean repeat) {
        try (Socket s = socket) {
            // ISO-8859-1 maps each byte to one char, so header bytes are read unchanged.
            BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            boolean meta = false;
            String line;
            // Reading stops at the blank line that ends the request headers, or at end of stream.
            while ((line = br.readLine()) != null && !line.isEmpty()) {
                // Lowercasing and stripping spaces lets "Icy-MetaData: 1" match; once any line
                // matched, |= keeps it true.
                meta |= line.toLowerCase().replace(" ", "").equals("icy-metadata:1");
            }
            OutputStream os = s.getOutputStream();
            // icy-metaint is announced only when metadata was requested; otherwise the client gets
            // bare audio.
            os.write(("ICY 200 OK\r\ncontent-type:audio/mpeg\r\n" + (meta ? "icy-metaint:" + META_INT + "\r\n" : "")
                    + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            // position runs on across blocks and repeats, so the audio continues where the last
            // chunk stopped, and the modulo wraps it to the start.
            int position = 0;
            do {
                for (String title : titles) {
                    for (int i = 0; i < META_INT; i++) {
                        os.write(audio[position++ % audio.length]);
                    }
                    if (meta) {
                        byte[] text = title == null ? new byte[0]
                                : ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                        // The length byte counts 16-byte units: "StreamTitle='A';" is 16 bytes,
                        // giving (16+15)/16 = 1, and a null title gives 0, a lone zero byte.
                        int blocks = (text.length + 15) / 16;
                        os.write(blocks);
                        // copyOf pads the text with zero bytes up to the full block length.
                        os.write(Arrays.copyOf(text, blocks * 16));
                    }
                    os.flush();
                    // Repeating streams are paced at one chunk per 250 ms; otherwise the whole
                    // list is sent at once and the connection closes.
                    Thread.sleep(repeat ? 250 : 0);
                }
            } while (repeat);
        } catch (Exception e) {
            // the client went away
        }
    }

    @Override
    public void close() throws Exception {
        server.close();
    }
}
