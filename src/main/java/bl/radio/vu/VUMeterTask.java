/*
 * Samples an audio input line and turns the positive peak of each read buffer into a rough decibel
 * level, judging the levels in windows of 300. If at least 270 of a window's levels are quiet, the
 * listener gets ST_SOUNDLESS. If all 300 are zero, it gets ST_NOT_SUPORT and sampling ends. stop()
 * clears the shared volatile flag from another thread, and run() releases the line factory however
 * it exits.
 */
package bl.radio.vu;

import bl.radio.util.TargetLineFactory;

import ch.qos.logback.classic.Logger;

import java.util.Iterator;
import java.util.LinkedList;

import javax.sound.sampled.TargetDataLine;

import org.slf4j.LoggerFactory;

/**
 * VU Meter Task
 * 
 *
 */
public class VUMeterTask implements Runnable {
// ===========================================================
// Constants
// ===========================================================
	private static Logger logger = (Logger)LoggerFactory.getLogger(VUMeterTask.class);
	
	/**
	 * A level below 10 counts as quiet, which means a peak of 8 or less, since a peak of 9 rounds
	 * to 10.
	 */
	private static final int MIN_LEVEL = 10;
	
	private static final int SAMPLE_POINTS = 300;
	
	/**
	 * 270 of the 300 levels in a window, that is 90 percent, must be quiet for a soundless report.
	 */
	private static final int SOUNDLESS_SAMPLE_POINTS = 270;
	
// ===========================================================
// Fields
// ===========================================================
	/**
	 * isSampling state, set in the constructor so that a stop() during run()'s first wait holds
	 */
	private volatile boolean isSampling;
	
	/**
	 * VUMeterListener
	 */
	private VUMeterListener listener;
	
	/**
	 * VU Parameter buffer
	 */
	private LinkedList<Integer> vuBuffer;

	
// ===========================================================
// Constructors
// ===========================================================
	public VUMeterTask(VUMeterListener vml) {

		listener = vml;
		vuBuffer = new LinkedList<Integer>();
		isSampling = true;
	}
	
// ===========================================================
// Override/Implements
// ===========================================================
	
	@Override
	public void run() {
		
		// wait 5 seconds before sampling
		try {
			// An interrupt only shortens this wait; sampling still starts, so stop() is what ends
			// the task.
			Thread.sleep(5*1000);
		} catch (InterruptedException e) {}
		
		logger.debug("Start Sampling for Level Meter...");
		
		// decibel factor
		double decibelFactor = 20 / Math.log(10) / 2;
		
		// target data line factory
		TargetLineFactory tlf = TargetLineFactory.getInstance();

		try {
			
			// buffer + max
			byte[] buffer = new byte[TargetLineFactory.BUFFER_SIZE];
			int bufferLength = TargetLineFactory.BUFFER_SIZE;
			int maxValue = 0;
			// count
			int rc = 0;


			// get target data line
			TargetDataLine tdl = tlf.getOpenTargetDataLine();
			
			
			tdl.start();
	        
	        while ((rc = tdl.read(buffer, 0, bufferLength)) > 0 && this.isSampling) {
	        	
        		maxValue = 0;
        		// Each byte pair is one 16-bit sample with the high byte first.
        		for (int i = 0; i < rc; i += 2) {
        			
        			// get short value
        			int value = (buffer[i] & 0xFF) << 8 | (buffer[i + 1] & 0xFF);
        					
                    // Makes the sample signed, e.g. 65535 becomes -1.
                    value =  value < 32768 ? value : value - 65536;
                    
                    // Only positive values can raise the peak, since it starts at 0; an
                    // all-negative buffer gives peak 0.
                    maxValue = value > maxValue ? value: maxValue; 
        		}
        	        
        		// scale level to decibel
        		int level = (int) Math.round(decibelFactor * Math.log(maxValue));

    			// The level is 10 times log10 of the peak, rounded: a peak of 1000 gives 30 and 1
    			// gives 0. A peak of 0 gives negative infinity, which Math.round and the int cast
    			// turn into 0.
    			vuBuffer.add(level);

    			// Checked again so a stop() during the blocking read sends no report.
    			if(!this.isSampling) {
    				return;
    			}
    			
    			if(vuBuffer.size() >= SAMPLE_POINTS) {

    				int soundlessLevel = this.getLowLevelRate();

    				if(soundlessLevel >= SOUNDLESS_SAMPLE_POINTS) {
    					
    					int soundlessZeroLevel = this.getZeroLevelRate();

    					// The zero count reaches 300 only when every level in the window is 0.
    					if(soundlessZeroLevel >= SAMPLE_POINTS && this.listener != null) {
        					// stop sampling in case of 
        					// no sound support detected
    						listener.OnSoundless(
    								new VUMeterEvent(soundlessZeroLevel, VUMeterEvent.ST_NOT_SUPORT));
    						this.isSampling = false;
    					} else {
            				if(this.listener != null) {
            					listener.OnSoundless(
            							new VUMeterEvent(soundlessLevel, VUMeterEvent.ST_SOUNDLESS));
            				}
            				
    					}
    				}
    				vuBuffer.clear();
    			}
	        }   
		} catch(Exception e) {
			logger.error("Sampling for Level Meter Error!", e);
		} finally {
    		logger.debug("Stop Sampling for Level Meter!");
    		if(tlf != null) {
    			tlf.release();
    		}
    		System.gc();
		}
	}
// ===========================================================
// Methods
// ===========================================================
	
	public void stop() {
		// The loop ends only after the current blocking read returns.
		this.isSampling = false;
	}
	
	/**
	 * Counts the buffered levels below MIN_LEVEL
	 */
	private int getLowLevelRate() {

		int rate = 0;
		
		Iterator<Integer> it = vuBuffer.iterator();
		while(it.hasNext()) {
			if(it.next().intValue() < MIN_LEVEL) {
				rate++;
			}
		}
		
		return rate;
	}

	/**
	 * Counts the buffered levels equal to zero
	 */
	private int getZeroLevelRate() {

		int rate = 0;
		
		Iterator<Integer> it = vuBuffer.iterator();
		while(it.hasNext()) {
			if(it.next().intValue() == 0) {
				rate++;
			}
		}
		
		return rate;
	}
	
	/**
	 * Logs a level bar of the given length
	 * 
	 * @param c bar length
	 */
	private void debug(int c) {
		logger.debug("----+----+====+====+>>>>+>>>>+<<<<+<<<<+".substring(0, c));
	}
}
