/*
 * Shows a connecting icon and an animated progress bar on BaseScreen, then fetches status text on
 * a background thread and replaces the items with the result. show builds the items, starts the
 * progress bar, displays the canvas and then starts run. If the response has a '~' past index 0,
 * TildeParser yields one int per row plus a final text field. That text is split into rows, and
 * each of the first values.length rows gets image frame 18 plus its value. Any other response is
 * shown as plain rows with the cursor hidden.
 */
package flyer;

import items.Callback;
import items.ImageItem;
import items.LabelItem;
import items.MenuCanvas;
import items.ProgressBar;
import items.SpacerItem;
import items.StripRegistry;
import javax.microedition.lcdui.Graphics;
import utils.HttpFetcher;

final class StatusScreen implements Callback, Runnable {
	
	private static StatusScreen instance;
	
	// Connecting image
    private ImageItem connectingIcon;
    
    // Space above the connecting image
    private SpacerItem spacer;
    
    // Progress bar shown for the time of connection
    private ProgressBar progress;
    
    // Icon offsets parsed from the server response, one per line
    private int[] values;
    
    /**
     * The items are created once and reused on each show; the spacer is one eighteenth of the
     * content height.
     */
    public StatusScreen() {    	
    	MenuCanvas menu = BaseScreen.getInstance();
    	// Creating items
    	spacer = new SpacerItem(menu, menu.getContentHeight() / 18);
    	connectingIcon = new ImageItem(menu, Images.loadImage(6));
    	connectingIcon.setXOffset(menu.getContentWidth() / 2);
    	connectingIcon.setAlignment(Graphics.HCENTER);
    	progress = new ProgressBar(menu, ProgressBar.defaultMax, ProgressBar.defaultValue);
    	progress.loadBitmapFont("/Arial_11");
    	progress.setText("\u0421\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435");
    	progress.setStyle(ProgressBar.defaultStep, ProgressBar.defaultFillMode);
    }
    
    private static StatusScreen getInstance() {
    	BaseScreen base = BaseScreen.getInstance();
    	base.clearItems();
    	base.hideCursor();
    	// Keys stay locked while loading and are unlocked only on the '~' response path.
    	base.lockKeys();
    	base.setCursorStyle(2);
    	if (instance == null)
    		instance = new StatusScreen();
    	base.addItem(instance.spacer);
    	base.addItem(instance.connectingIcon);
    	return instance;
    }
    
	public static void show() {
		MenuCanvas menu = BaseScreen.getInstance();
		menu.pauseUpdates();
		StatusScreen instance = StatusScreen.getInstance();
		menu.setListener(instance);
		menu.setFooterImage(StripRegistry.getStrip(1).getImage(2));
		menu.addItem(instance.progress);
		instance.progress.start(0, 50, ProgressBar.defaultStep);
		menu.resumeUpdates();
		menu.show(smsFlyer.getInstance());
		Thread t = new Thread(instance);
		t.start();
	}

    // Asks server and displays results, runs in a separate thread while the 
	// progress bar is animated
	public void run() {
		HttpFetcher h = new HttpFetcher("http://j2me.textservice.example/status.php?"
				+ "login=" + Credentials.getLogin() + "&password="
				+ Credentials.getPassword());
		h.run();
		String response = h.getBody();
		BaseScreen base = BaseScreen.getInstance();
		base.pauseUpdates();
		base.clearItems();
		// indexOf > 0 needs a '~' that is not the first character; a response that starts with '~'
		// takes the plain-text path.
		if (response.indexOf('~') > 0) {
			values = TildeParser.parseIntArray(response);
			String newMessages = TildeParser.lastField(response);
			base.addLines(newMessages, 0, -1);
			int i = 0;
			for (; i < values.length; i++)
				((LabelItem) base.getItem(i)).setFrame(18 + values[i]);
			base.showCursor();
			base.unlockKeys();
		}
		else {
			base.hideCursor();
			base.addLines(response, 0, -1);
		}
		// Updates resume only after all items are replaced, so the loading state and the result
		// are never painted together.
		base.resumeUpdates();
	}

	/**
	 * The result rows take no action on select.
	 */
	public void select() {}

	public void back() {
		MainMenu.show();
	}

	public void focusChanged(MenuCanvas menu) {}
}
