package flyer;

import items.BaseItem;
import items.Callback;
import items.ImageItem;
import items.ItemRegistry;
import items.LabelItem;
import items.MenuCanvas;
import items.ProgressBar;
import items.SpacerItem;
import utils.HttpFetcher;

final class TemplateScreen2 implements Callback, Runnable {

	private static TemplateScreen2 instance;
	public static int pageIndex = 0;
	public static int currentPage = 0;

	public static int part, pages[];

	// set when the user leaves before the download finishes
	private boolean cancelled;

	// UI related attributes
	private SpacerItem background;
	private ImageItem menu;
	private ProgressBar statusLabel;

	public TemplateScreen2() {
		MenuCanvas c = BaseScreen.getInstance();

		// spacer above the image
		background = new SpacerItem(c, c.getContentHeight() / 18);

		// header image
		menu = new ImageItem(c, Images.loadImage(6));
		menu.setXOffset(c.getContentWidth() / 2);
		menu.setAlignment(BaseItem.KIND_ONE);

		statusLabel = new ProgressBar(c, 20, 0);
		statusLabel.enableWrap("/Arial_11");
		statusLabel.setText("Соединение");
		statusLabel.setStyle(ProgressBar.defaultStep,
				ProgressBar.defaultFillMode);
	}

	private static TemplateScreen2 prepareScreen(int part2) {
		part = part2;
		BaseScreen screen = BaseScreen.getInstance();
		screen.clearItems();
		screen.hideCursor();
		screen.lockKeys();
		screen.setCursorStyle(2);
		if (instance == null) {
			instance = new TemplateScreen2();
		}

		instance.cancelled = false;
		screen.addItem(instance.background);
		screen.addItem(instance.menu);
		return instance;
	}

	public static void start2(int part2) {
		MenuCanvas c = BaseScreen.getInstance();
		c.pauseUpdates();
		TemplateScreen2 tcs = prepareScreen(part2);
		c.setListener(tcs);
		c.setFooterImage(ItemRegistry.getEntry(1).getImage(1));
		c.addItem(tcs.statusLabel);
		tcs.statusLabel.start(0, 50, 1);
		c.resumeUpdates();
		c.show(smsFlyer.getInstance());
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
		f.run();

		if (statusLabel.isRunning()) {
			statusLabel.stop();
		}

		if (!cancelled) {
			String result = f.getBody();
			BaseScreen c = BaseScreen.getInstance();
			c.pauseUpdates();
			c.clearItems();
			if (result.indexOf('~') > 0) {
				pages = TildeParser.parseIntArray(result);
				String header = TildeParser.lastField(result);
				c.showCursor();
				c.unlockKeys();
				result = header;
			}

			c.addLines(result, 0, 6);
			if (part == 0) {
				c.setFocusIndex(pageIndex);
			}
			LabelItem itemZero = (LabelItem) c.getItem(0);
			itemZero.setFrame(itemZero.getFrame() + 1);
			c.resumeUpdates();
		}
	}

	@Override
	public final void select() {
		MenuCanvas c = BaseScreen.getInstance();
		int j = c.getFocusIndex();
		if (part == 0) {
			pageIndex = j;
			currentPage = pages[pageIndex];
			start2(currentPage);
		} else {
			String url = new StringBuffer("http://j2me.texting.example/showtemplate.php?login=")
					.append(Credentials.getLogin()).append("&password=")
					.append(Credentials.getPassword()).toString();
			TemplateScreen s = TemplateScreen.open(url, part, j);
			s.show(smsFlyer.getInstance());
			Thread thread = new Thread(s);
			thread.start();
		}
	}

	@Override
	public final void back() {
		cancelled = true;
		if (part == 0) {
			MainMenu.show();
		} else {
			start2(0);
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
