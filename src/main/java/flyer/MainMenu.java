/*
 * Acts as the main menu's listener on the shared BaseScreen. getInstance refills the canvas with
 * six rows, and show installs this object, restores the last focus and displays the canvas. select
 * saves the focused row so a return lands on it, then dispatches by index. Four rows call other
 * screens' show methods; the balance and help rows show a Runnable screen and then run it on a new
 * thread.
 */
package flyer;

import items.Callback;
import items.LabelItem;
import items.MenuCanvas;
import items.StripRegistry;

final class MainMenu implements Callback {
	
	private static MainMenu instance;
	
	private int selected = 0;
	
	private Thread thread;

	/**
	 * Rebuilds all six rows on every call, even when the instance already exists. The last
	 * argument is an image index.
	 */
	private static MainMenu getInstance() {
		BaseScreen base = BaseScreen.getInstance();
		base.clearItems();
		base.showCursor();
		base.unlockKeys();
		base.setCursorStyle(2);
		base.addItem("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c SMS", 0, 9);
		base.addItem("\u0421\u0442\u0430\u0442\u0438\u0441\u0442\u0438\u043a\u0430", 0, 0);
		base.addItem("SMS-\u0448\u0443\u0442\u043a\u0438", 0, 4);
		base.addItem("\u0421\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0435 \u0441\u0447\u0435\u0442\u0430", 0, 10);
		base.addItem("\u041f\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u0441\u0447\u0435\u0442", 0, 12);
		base.addItem("\u0421\u043f\u0440\u0430\u0432\u043a\u0430", 0, 2);
		if (instance == null)
			instance = new MainMenu();
		return instance;
	}

	public static void show() {
		BaseScreen base = BaseScreen.getInstance();
		// Updates are paused while the list is rebuilt, so the canvas never paints a half-filled
		// menu.
		base.pauseUpdates();
		MainMenu instance = getInstance();
		base.setListener(instance);
		base.setFooterImage(StripRegistry.getStrip(1).getImage(0));
		base.setFocusIndex(instance.selected);		
		base.resumeUpdates();
		base.show(smsFlyer.getInstance());
	}

	public void select() {
		BaseScreen base = BaseScreen.getInstance();
		selected = base.getFocusIndex();
		switch (selected) {
		case 0:
			// New message screen
			MessageListScreen.show();
			break;
		case 1:
			// Status screen
			StatusScreen.show();
			break;
		case 2:
			// SMS Jokes screen
			TemplateListScreen.show(0);
			break;
		case 3:
			// Balance screen
			ConnectScreen con = ConnectScreen.prepare("http://j2me.textservice.example/account.php?"
					+ "login=" + Credentials.getLogin()
					+ "&password=" + Credentials.getPassword());
			// Mode 1 here, where CardCodeScreen uses mode 2; the mode is set before the screen is
			// shown and its thread is started.
			con.mode = 1;
			con.show( smsFlyer.getInstance() );
			con.setFocusIndex(1);
			thread = new Thread(con);
			thread.start();
			break;
		case 4:
			// SMS Pack selection screen
			SmsPackScreen.show();
			break;
		case 5:
			// Help screen
			HelpScreen h = HelpScreen.getInstance();
			h.show( smsFlyer.getInstance() );
			thread = new Thread(h);
			thread.start();
			break;
		}
	}
	
	/**
	 * Back on the top menu exits the application.
	 */
	public void back() {
		smsFlyer.getInstance().exit();
	}
	
	/**
	 * The focused row moves one frame forward and the previous row one frame back, which changes
	 * the highlight image. A non-label item throws ClassCastException, which is ignored; a change
	 * made before the throw stays.
	 */
	public void focusChanged(MenuCanvas menu) {
		try {
			LabelItem item = (LabelItem) menu.getItem(menu.getFocusIndex());
			item.setFrame(item.getFrame() + 1);
			item = (LabelItem) menu.getItem(menu.getPreviousFocus());
			item.setFrame(item.getFrame() - 1);
		}
		catch (ClassCastException cce) {}
	}

}
