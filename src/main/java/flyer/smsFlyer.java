package flyer;

import items.ItemRegistry;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class smsFlyer extends MIDlet {

	private RecordStore bookStore;
	private RecordStore swapStore;
	private static smsFlyer instance;

	public smsFlyer() {
		instance = this;
	}

	public static smsFlyer getInstance() {
		return instance;
	}

	public final void startApp() {
		SplashScreen s = new SplashScreen();
		s.show(this);
		try {
			bookStore = RecordStore.openRecordStore("smsFlyerBook", true);
			swapStore = RecordStore.openRecordStore("smsFlyerSwap", true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		ItemRegistry.addEntry(Images.imagePath(0), Images
				.imageSize(0));
		ItemRegistry.addEntry(Images.imagePath(3), Images
				.imageSize(3));
		ItemRegistry.addEntry(Images.imagePath(4), Images
				.imageSize(4));
		ItemRegistry.addEntry(Images.imagePath(8), Images
				.imageSize(8));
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

	public final void destroyApp(boolean aBoolean) {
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
