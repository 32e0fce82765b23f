/*
 * Shows the songbird_256.png image from the classpath in an on-top shell sized to the image and
 * centered on the first monitor, then fades it out. The fade is queued with asyncExec, so it runs
 * on the UI thread after open returns, and its sleeps block event handling while it lasts. After
 * the fade the shell closes and the image is disposed.
 */
package bl.radio.ui;

import bl.radio.RadioKaras;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * スプラッシュスクリーン
 *
 */
public class SplashScreen {

	private Image image;
	
	private Shell splash;
	
	public void open(){
		Display display = Display.getDefault();

		try (InputStream is = RadioKaras.class
				.getResourceAsStream("/songbird_256.png");) {
			image = new Image(display, is);
		} catch (IOException e) {
			e.printStackTrace();
		}

		splash = new Shell(SWT.ON_TOP);
		// The black background shows wherever the shell is larger than the image.
		splash.setBackground(new Color(display, 0,0,0));
		Label label = new Label(splash, SWT.NONE);
		label.setImage(image);

		// splash window size
		FormLayout layout = new FormLayout();
		splash.setLayout(layout);

		// default layout.
		FormData data = new FormData();
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		label.setLayoutData(data);

		splash.pack();

		Monitor[] monitors = display.getMonitors();
		Rectangle screenRectangle = splash.getBounds();

		// get default monitors.
		Rectangle mRect = monitors[0].getBounds();

		// Example: a 1920-pixel-wide monitor and a 256-pixel splash give x = (1920 − 256) / 2 =
		// 832.
		int w = (mRect.width - screenRectangle.width) / 2;
		int h = (mRect.height - screenRectangle.height) / 2;
		// centering display.
		splash.setLocation(w, h);

		splash.open();

		/*
		 * fead out setting.
		 */

		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(600);

					// From an alpha of 255 the loop sets 255, 245 … 5, which is 26 steps of 50 ms,
					// about 1.3 s. At −5 it stops.
					int a = splash.getAlpha();
					while (a > 0) {
						splash.setAlpha(a);
						a -= 10;
						Thread.sleep(50);

					}
				} catch (Throwable e) {
					; // do nothing.
				}
				splash.close();

				// close image
				image.dispose();
			}
		});
	}
	
	
	

}
