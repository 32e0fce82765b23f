/*
 * Shows a small borderless, always-on-top popup with a bold title and a message line at the bottom
 * right of the primary monitor. A UI timer disposes the popup and both its fonts after five
 * seconds. A null title or message shows as empty text.
 */
package bl.radio.ui.notify;

import bl.radio.util.FontHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 通知ポップアップ: 画面の右下に表示し、しばらくして自動で閉じる
 *
 */
public final class NotifierDialog {

	/** 表示時間(ms) */
	private static final int DISPLAY_TIME = 5000;

	private NotifierDialog(){}

	/**
	 * 通知を表示する (UIスレッドから呼ぶこと)
	 *
	 * @param title
	 * @param message
	 * @param type
	 */
	public static void notify(String title, String message, NotificationType type){

		Display display = Display.getDefault();
		final Shell shell = new Shell(display, SWT.ON_TOP | SWT.NO_TRIM | SWT.TOOL);
		shell.setLayout(new GridLayout(1, false));

		// ロケールの文字を表示できるフォント
		String family = FontHelper.getMessageFont().getFamily();
		// Fonts are OS resources that are not freed with the shell, so the timer disposes them as
		// well.
		final Font font = new Font(display, family, 10, SWT.NORMAL);
		final Font titleFont = new Font(display, family, 10, SWT.BOLD);

		Label titleLabel = new Label(shell, SWT.NONE);
		titleLabel.setFont(titleFont);
		titleLabel.setText(title == null ? "" : title);
		Label messageLabel = new Label(shell, SWT.NONE);
		messageLabel.setFont(font);
		messageLabel.setText(message == null ? "" : message);

		shell.pack();
		Rectangle area = display.getPrimaryMonitor().getClientArea();
		Rectangle size = shell.getBounds();
		// Places the popup 10 px in from the work area's bottom right: with an area of
		// 0,0,1920,1040 and a 300 x 80 shell, it lands at 1610, 950.
		shell.setLocation(area.x + area.width - size.width - 10, area.y + area.height - size.height - 10);
		// open()はウィンドウを有効にしてフォーカスを奪う: 見せるだけにする
		shell.setVisible(true);

		display.timerExec(DISPLAY_TIME, new Runnable() {
			@Override
			public void run(){
				if(!shell.isDisposed()){
					shell.dispose();
				}
				font.dispose();
				titleFont.dispose();
			}
		});
	}
}
