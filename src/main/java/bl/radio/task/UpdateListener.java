/*
 * Callback receiving each UpdateEvent through notifyUpdateDb; implementers choose the handling.
 */
package bl.radio.task;

public interface UpdateListener {
	public void notifyUpdateDb(UpdateEvent e);
}
