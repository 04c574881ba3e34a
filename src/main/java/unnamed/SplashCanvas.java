/*
 * Full-screen splash shown during loading. It draws the theme's splash image centred, an animated
 * load-bar frame at the bottom left, and optional word-wrapped status text beside it. showNotify
 * starts one low-priority thread that advances the frame every 300 ms and asks for a repaint.
 * hideNotify ends that loop. Because paint clears repaintPending, at most one repaint is queued at
 * a time. While the soft key is enabled, key code -7 calls owner.shutdown.
 */
package unnamed;

import com.soldetix.MainController;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class SplashCanvas extends Canvas implements Runnable {

	private MainController owner;
	private String text, lines[];
	private int frameIndex = 0, loadBarWidth;
	private boolean running = false, animating = true, softKeyEnabled = true;
	private boolean repaintPending = false;
	
	public SplashCanvas(MainController owner) {
		this.owner = owner;
		setFullScreenMode(true);
		
		try {
			loadIcon();
		} catch (Exception e) {
			RecordStoreHelper.deleteStores(RecordStore.listRecordStores());
			Theme.setSplashImage(null);
			Theme.setLoadBarImages(null);
			try {
				loadIcon();
			} catch (Exception e2) {
			}
		}
	}
	
	public void setText(String text) {
		this.text = text;
		if (text != null) {
			lines = StringUtil.splitByChar(text, ' ');
		}
	}
	
	protected void paint(Graphics gc) {
		try {
			int w = getWidth(), h = getHeight();

			gc.setColor(Theme.colorBackground);
			gc.fillRect(0, 0, w, h);

			// On screens smaller than 240x320 the splash image is scaled to the screen once;
			// Theme.splashScaled stops it from being rescaled on later paints.
			if ((w < 240 || h < 320) && !Theme.splashScaled) {
				Theme.splashScaled = true;
				Theme.setSplashImage(Drawing.scaleImage(Theme.getSplashImage(), w, h));
			}
			
			gc.drawImage(Theme.getSplashImage(), w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);

			if (Theme.getLoadBarImages() != null && Theme.getLoadBarImages()[frameIndex] != null) {
				gc.drawImage(Theme.getLoadBarImages()[frameIndex],
						Layout.itemPadding / 2, h - (loadBarWidth / 2) - (Layout.itemPadding / 2),
								Graphics.VCENTER | Graphics.LEFT);
			}

			if (text != null) {
				gc.setFont(Layout.smallFont);
				gc.setColor(Theme.colorSoftKeyFont);

				int textY = h - (loadBarWidth / 2) - gc.getFont().getHeight();
				
				Drawing.drawWrappedText(gc, lines, Layout.itemPadding + loadBarWidth, textY, w, gc.getFont().getHeight());
			}
			
			repaintPending = false;
		
		} catch (Exception e) {
		}
	}
	
	protected void keyPressed(int keyCode) {
		if (softKeyEnabled && keyCode == -7) {
			owner.shutdown();
		}
	}
	
	protected void showNotify() {
		animating = true;
		if (!running) {
			// running is set before the thread starts, so a quick second showNotify does not start
			// another thread.
			running = true;
			
			Thread thread = new Thread(this);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
		
		if (getWidth() >= 480) {
			Layout.activeLayout = Layout.largeLayout;
		}
	}

	protected void hideNotify() {
		animating = false;
	}
	
	public void setSoftKeyEnabled(boolean flag) {
		softKeyEnabled = flag;
	}

	private void loadIcon() {
		Theme.getSplashImage();
		if (Theme.getLoadBarImages() != null && Theme.getLoadBarImages()[0] != null) {
			loadBarWidth = Theme.getLoadBarImages()[0].getWidth();
		} else {
			// Without load-bar images, the reserved width falls back to twice the small font
			// height.
			loadBarWidth = Layout.smallFont.getHeight() << 1;
		}
	}
	
	public void run() {
		running = true;
		while (animating) {
			try {
				Thread.currentThread().sleep(300);
			} catch (InterruptedException ex) {}

			// Frames cycle through 0 to 5, so paint reads load-bar array entries 0 to 5.
			if (frameIndex == 5) {
				frameIndex = 0;
            } else {
            	frameIndex++;
            }
			
			if (!repaintPending) {
				repaintPending = true;
				repaint();
			}
		}
		running = false;
	}
}
