package bl.radio.ui.notify;

/**
 * Kinds of notification
 */
public enum NotificationType {
	RADIOKARAS
}
