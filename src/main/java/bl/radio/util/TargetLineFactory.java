/*
 * Lazily created, shared holder of one microphone capture line using 16 kHz, 16-bit, mono, signed,
 * big-endian PCM. The constructor requests the line; on failure it logs and leaves the line null,
 * and getOpenTargetDataLine retries then. Each getOpenTargetDataLine call closes an already open
 * line and reopens it with a 256-byte buffer, so every caller gets the same line object; release
 * closes it.
 */
package bl.radio.util;

import ch.qos.logback.classic.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import org.slf4j.LoggerFactory;

/**
 * マイクオーディオライン取得ファクトリ
 *
 */
public class TargetLineFactory {

	private static Logger logger = (Logger) LoggerFactory.getLogger(TargetLineFactory.class);

	private static TargetLineFactory targetLineFactory;

	/** サンプリング周波数 */
	private static final float SAMPLE_RATE = 16000.0f;

	/** サンプルサイズ */
	private static final int SAMPLE_SIZE_IN_BIT = 16;

	/** チャネル数 */
	private static final int CHANNELS = 1;

	/** サイズ */
	public static final int BUFFER_SIZE = 256;

	private TargetDataLine line = null;
	private AudioFormat format = null;

	/**
	 * コンストラクタ
	 *
	 */
	private TargetLineFactory(){
        try {
            // The two true arguments select signed samples and big-endian byte order.
            format = new AudioFormat(
                    SAMPLE_RATE,
                    SAMPLE_SIZE_IN_BIT,
                    CHANNELS,
                    true,
                    true);

			line = AudioSystem.getTargetDataLine(format);
		} catch (LineUnavailableException e) {
			logger.error("", e);
		}
	}

	/**
	 * インスタンス取得
	 *
	 * @return TargetLineFactory
	 */
	public static TargetLineFactory getInstance(){

		// Instance is built on the first call and reused afterwards.
		if(targetLineFactory == null){
			targetLineFactory = new TargetLineFactory();
		}

		return targetLineFactory;
	}

	/**
	 * TargetDataLine取得
	 *
	 * @return TargetDataLine
	 */
	public TargetDataLine getOpenTargetDataLine() throws LineUnavailableException{

		// the line could not be had when the factory was made
		if(line == null){
			line = AudioSystem.getTargetDataLine(format);
		}
		// Reopening requires a closed line; drain lets pending captured data finish before stop
		// and close.
		if(line.isOpen()){
			line.drain();
			line.stop();
			line.close();
		}

		// Line取得
		line.open(format, BUFFER_SIZE);

		return line;
	}

	/**
	 * Line Close
	 *
	 */
	public void release(){

		// Line Close
		if(line != null && line.isOpen()){
			line.drain();
			line.stop();
			line.close();
		}
	}
}
