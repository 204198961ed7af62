/*
 * MIDlet entry point: keeps a static reference to the running instance, opens two record stores on
 * first start, registers four image strips, styles a shared BaseScreen and then shows MainMenu.
 * Other code reaches the stores through getInstance() and the getters; destroyApp closes both and
 * clears the instance, and exit() runs it before notifyDestroyed.
 */
package flyer;

import items.StripRegistry;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class smsFlyer extends MIDlet {

	private RecordStore bookStore;
	private RecordStore swapStore;
	private static smsFlyer instance;

	public smsFlyer() {
		// Set in the constructor so getInstance() works before startApp runs; after destroyApp it
		// returns null.
		instance = this;
	}

	public static smsFlyer getInstance() {
		return instance;
	}

	public final void startApp() {
		SplashScreen s = new SplashScreen();
		s.show(this);
		try {
			// startApp runs again when the paused MIDlet resumes; the stores stay open until destroyApp
			if (bookStore == null) {
				bookStore = RecordStore.openRecordStore("smsFlyerBook", true);
				swapStore = RecordStore.openRecordStore("smsFlyerSwap", true);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		// Each strip takes its image path and frame width from Images under the same index.
		StripRegistry.addStrip(Images.buildImagePath(0), Images
				.getFrameWidth(0));
		StripRegistry.addStrip(Images.buildImagePath(3), Images
				.getFrameWidth(3));
		StripRegistry.addStrip(Images.buildImagePath(4), Images
				.getFrameWidth(4));
		StripRegistry.addStrip(Images.buildImagePath(8), Images
				.getFrameWidth(8));
		BaseScreen b = new BaseScreen("");
		b.pauseUpdates();
		b.show(getInstance());
		b.setTitleImage(Images.loadImage(2));
		b.setBackgroundImage(Images.loadImage(1));
		b.setCursorStyle(2);
		b.setCursorColor(13423340);
		b.resumeUpdates();
		MainMenu.show();
	}

	public final RecordStore getBookStore() {
		return bookStore;
	}

	public final RecordStore getSwapStore() {
		return swapStore;
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		try {
			bookStore.closeRecordStore();
			swapStore.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		instance = null;
	}

	public final void exit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
