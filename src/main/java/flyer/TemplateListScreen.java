/*
 * Loads from the web service, on a background thread, either the list of template categories or
 * the templates of one category, and shows it on the shared BaseScreen. show places a spacer, a
 * connecting icon and a running progress bar on a screen with locked keys, then starts run. run
 * fetches the list with the stored credentials and replaces the items with the reply's lines. The
 * static part records what is shown: 0 for categories, otherwise a category id, and ids holds the
 * ids from the last list reply. back sets cancelled so that a reply arriving late does not
 * overwrite the screen the user moved to.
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

final class TemplateListScreen implements Callback, Runnable {

	private static TemplateListScreen instance;
	/**
	 * Focus on the category list, restored when that list is shown again. categoryId is the id
	 * chosen from it.
	 */
	public static int categoryIndex = 0;
	public static int categoryId = 0;

	/**
	 * Static so the fetch thread and select read the same values. ids is indexed by focus
	 * position.
	 */
	public static int part, ids[];

	// set when the user leaves before the download finishes
	private boolean cancelled;

	// UI related attributes
	private SpacerItem spacer;
	private ImageItem connectingIcon;
	private ProgressBar progress;

	/**
	 * Built once and reused for every load, so the spacer height and icon offset come from the
	 * canvas size at first use.
	 */
	public TemplateListScreen() {
		MenuCanvas c = BaseScreen.getInstance();

		// spacer above the image
		spacer = new SpacerItem(c, c.getContentHeight() / 18);

		// connecting image
		connectingIcon = new ImageItem(c, Images.loadImage(6));
		connectingIcon.setXOffset(c.getContentWidth() / 2);
		connectingIcon.setAlignment(Graphics.HCENTER);

		progress = new ProgressBar(c, ProgressBar.defaultMax, ProgressBar.defaultValue);
		progress.loadBitmapFont("/Arial_11");
		progress.setText("Соединение");
		progress.setStyle(ProgressBar.defaultStep,
				ProgressBar.defaultFillMode);
	}

	/**
	 * The hidden cursor and locked keys stay until a list reply unlocks them in run. cancelled is
	 * reset because the same instance serves every load.
	 */
	private static TemplateListScreen prepareScreen(int category) {
		part = category;
		BaseScreen screen = BaseScreen.getInstance();
		screen.clearItems();
		screen.hideCursor();
		screen.lockKeys();
		screen.setCursorStyle(2);
		if (instance == null) {
			instance = new TemplateListScreen();
		}

		instance.cancelled = false;
		screen.addItem(instance.spacer);
		screen.addItem(instance.connectingIcon);
		return instance;
	}

	public static void show(int category) {
		MenuCanvas c = BaseScreen.getInstance();
		c.pauseUpdates();
		TemplateListScreen tcs = prepareScreen(category);
		c.setListener(tcs);
		c.setFooterImage(StripRegistry.getStrip(1).getImage(1));
		c.addItem(tcs.progress);
		tcs.progress.start(0, 50, ProgressBar.defaultStep);
		c.resumeUpdates();
		c.show(smsFlyer.getInstance());
		// A new thread per show lets show return and the progress bar paint while the request
		// blocks.
		Thread thread = new Thread(tcs);
		thread.start();
	}

	@Override
	public final void run() {

		String req = new StringBuffer("http://j2me.texting.example/template.php?login=")
				.append(Credentials.getLogin()).append("&password=")
				.append(Credentials.getPassword()).append("&part=")
				.append(String.valueOf(part)).toString();

		HttpFetcher f = HttpFetcher.getInstance(req);
		// Called directly, so this worker thread waits here until the body is fetched.
		f.run();

		if (progress.isRunning()) {
			progress.stop();
		}

		// After back, the reply is dropped and the screen is left to whatever back showed.
		if (!cancelled) {
			String result = f.getBody();
			BaseScreen c = BaseScreen.getInstance();
			c.pauseUpdates();
			c.clearItems();
			// A '~' after the first character marks a list reply: TildeParser yields ids and the
			// text to show, and the cursor and keys are enabled. Any other reply is shown as text
			// with keys still locked.
			if (result.indexOf('~') > 0) {
				ids = TildeParser.parseIntArray(result);
				String header = TildeParser.lastField(result);
				c.showCursor();
				c.unlockKeys();
				result = header;
			}

			c.addLines(result, 0, 6);
			// Only the category list restores its old focus. Template lists start at the default.
			if (part == 0) {
				c.setFocusIndex(categoryIndex);
			}
			// The cast here is not guarded, unlike in focusChanged, so item 0 must be a LabelItem.
			LabelItem itemZero = (LabelItem) c.getItem(0);
			itemZero.setFrame(itemZero.getFrame() + 1);
			c.resumeUpdates();
		}
	}

	@Override
	public final void select() {
		MenuCanvas c = BaseScreen.getInstance();
		int j = c.getFocusIndex();
		// On the category list, the chosen id is looked up in ids and the same screen reloads with
		// that category.
		if (part == 0) {
			categoryIndex = j;
			categoryId = ids[categoryIndex];
			show(categoryId);
		} else {
			String url = new StringBuffer("http://j2me.texting.example/showtemplate.php?login=")
					.append(Credentials.getLogin()).append("&password=")
					.append(Credentials.getPassword()).toString();
			// On a template list, TemplateScreen receives the category and the focused position,
			// and fetches on its own thread.
			TemplateScreen s = TemplateScreen.open(url, part, j);
			s.show(smsFlyer.getInstance());
			Thread thread = new Thread(s);
			thread.start();
		}
	}

	@Override
	public final void back() {
		// Set first, so a fetch still running discards its reply. Leaving a category goes back to
		// the category list rather than the main menu.
		cancelled = true;
		if (part == 0) {
			MainMenu.show();
		} else {
			show(0);
		}
	}

	@Override
	public final void focusChanged(MenuCanvas c) {
		try {
			LabelItem topicLabel = (LabelItem) c.getItem(c.getFocusIndex());
			topicLabel.setFrame(topicLabel.getFrame() + 1);
			topicLabel = (LabelItem) c.getItem(c.getPreviousFocus());
			topicLabel.setFrame(topicLabel.getFrame() - 1);
		} catch (ClassCastException e) {
			// not a label item; nothing to highlight
		}
	}
}
