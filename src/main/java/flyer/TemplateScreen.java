/*
 * Loads one template from the server and shows its text under a sender line; left and right keys
 * move to neighbouring indexes of TemplateListScreen.ids. open resets the single instance to a
 * connecting state and builds the URL, then the caller runs run on a new thread. run splits the
 * response into sender and body, fills a wrapped text box and computes the scroll range. scrollY
 * counts text lines for the scroll bar, while scrollOffset shifts the paint y in pixels. The back
 * action sets cancelled, so a late fetch result is dropped.
 */
package flyer;

import items.BaseItem;
import items.Callback;
import items.ImageItem;
import items.MenuCanvas;
import items.ProgressBar;
import items.StripRegistry;
import items.WrappedTextBox;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import utils.HttpFetcher;

final class TemplateScreen extends MenuCanvas 
						   implements Runnable, Callback {
	
	private static TemplateScreen instance;
	
	private String url;
	private String body;
	private String sender;
	
	private int part;
	private int action;
	
	/**
	 * Height of the loaded content, set in run and used by paintItems to keep the text inside the
	 * visible area.
	 */
	private int totalHeight = 0;
	
	// Scroll position
	private int scrollY = 0;
	
	// Maximum scroll position
	private int maxScroll;
	
	/**
	 * Pixel shift added to the header height when painting; paintItems keeps it at zero or below.
	 */
	private int scrollOffset = 0;
	
	// Progress bar displayed while the body of a template is being loaded
	private ProgressBar progress;
	
	// Text box
	private WrappedTextBox textView;
	
	// Connecting image shown while the template loads
	private ImageItem connectingIcon;
	
	// Cancellation flag
	public boolean cancelled;

	public TemplateScreen() {
		super(null);
		setFullScreenMode(true);
		hideCursor();
		loadBitmapFont("/Arial_11");
		setTitleImage( Images.loadImage(2) );
		setBackgroundImage( Images.loadImage(1) );
		scrollBar.setThumbColor(10989526);
		scrollBar.setEdgeColor(10932);
		scrollBar.setBackgroundColor(16777215);
		progress = new ProgressBar(this, ProgressBar.defaultMax, ProgressBar.defaultValue);
		progress.loadBitmapFont("/Arial_11");
		progress.setText("\u0421\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435..");
		textView = new WrappedTextBox(this, null);
		textView.loadBitmapFont("/Arial_11");
		textView.setX(5);
		connectingIcon = new ImageItem( this, Images.loadImage(6) );
		connectingIcon.setXOffset(getContentWidth() / 2);
		connectingIcon.setAlignment(Graphics.HCENTER);
		setListener(this);
	}
	
	public static TemplateScreen open(String url, int part, int action) {
		if (instance == null)
			instance = new TemplateScreen();
		// action is an index into ids, not the id itself; for example, action 2 sends ids[2].
		instance.url = url + "&part=" + part + "&action=" 
				+ String.valueOf(TemplateListScreen.ids[action]);
		instance.part = part;
		instance.action = action;
		instance.setFooterImage( instance.buildFooter() );
		instance.cancelled = false;
		instance.clearItems();
		instance.addItem(instance.connectingIcon);
		instance.addItem(instance.progress);
		instance.progress.start(0, 50, ProgressBar.defaultStep);
		return instance;
	}
	
	/**
	 * Stacks a strip 2 frame on top of strip 1 frame 2. The first index uses frame 1, the last
	 * index frame 2, and any other index frame 0.
	 */
	private Image buildFooter() {
		Image i = Image.createImage( Images.getFrameWidth(3),
				StripRegistry.getStrip(2).getFrameHeight() + 
				StripRegistry.getStrip(1).getFrameHeight() );
		i.getGraphics().drawImage( StripRegistry.getStrip(1).getImage(2),
				0, StripRegistry.getStrip(2).getFrameHeight(), 
				Graphics.LEFT | Graphics.TOP );
		if (action == 0)
			i.getGraphics().drawImage( StripRegistry.getStrip(2).getImage(1), 0, 0, 
					Graphics.LEFT | Graphics.TOP );
		else if (action == TemplateListScreen.ids.length - 1)
			i.getGraphics().drawImage( StripRegistry.getStrip(2).getImage(2), 0, 0, 
					Graphics.LEFT | Graphics.TOP );
		else
			i.getGraphics().drawImage( StripRegistry.getStrip(2).getImage(0), 0, 0, 
					Graphics.LEFT | Graphics.TOP );
		return i;
	}
	
	/**
	 * The header includes the title, the sender bar (image 9) and 1 px.
	 */
	public int getHeaderHeight() {
		return titleImage.getHeight() + Images.loadImage(9).getHeight() + 1;
	}

	public void run() {
		// Asking server
		HttpFetcher h = HttpFetcher.getInstance(url);
		h.run();
		// The progress bar is stopped even when cancelled, but the result is shown only if
		// cancelled is still false.
		if (progress.isRunning())
			progress.stop();
		if (!cancelled) {
			String response = h.getBody();
			// The first field is the sender and the second is the body.
			sender = TildeParser.firstField(response);
			body = TildeParser.secondField(response);
			// Displaying results
			pauseUpdates();
			clearItems();
			textView.setWrappedText(body);
			addItem(textView);
			setFooterImage( buildFooter() );
			totalHeight = contentHeight();
			// Scroll range in text lines. Example: total height 400, visible height 250, text
			// height 15 gives 150/15 + 2 = 12.
			maxScroll = ((totalHeight - getContentHeight()) / getTextHeight()) + 2;
			scrollBar.setMaxValue(maxScroll);
	        scrollBar.setValue(0);
			scrollOffset = scrollY = 0;
			resumeUpdates();
		}
	}
	
	/**
	 * Does nothing while loading or at the first index. Otherwise it reopens at index-1 with the
	 * same part and fetches on a new thread.
	 */
	private void loadPrevious() {
		if (progress.isRunning())
			return;
		if (action > 0) {
			TemplateScreen ts = TemplateScreen.open(
					"http://j2me.textservice.example/showtemplate.php?login="
					+ Credentials.getLogin()
					+ "&password=" + Credentials.getPassword(), part, action - 1);
			Thread t = new Thread(ts);
			t.start();
		}
	}
	
	/**
	 * Does nothing while loading or at the last index of ids.
	 */
	private void loadNext() {
		if (progress.isRunning())
			return;
		if (action < TemplateListScreen.ids.length - 1) {
			TemplateScreen ts = TemplateScreen.open(
					"http://j2me.textservice.example/showtemplate.php?login="
					+ Credentials.getLogin()
					+ "&password=" + Credentials.getPassword(), part, action + 1);
			Thread t = new Thread(ts);
			t.start();
		}
	}
	
	/**
	 * Copies the body and sender into the send form, then opens the number list so the user can
	 * pick a recipient.
	 */
	private void useTemplate() {
		if (progress.isRunning())
			return;
		SendForm.getInstance().setText(body);
		SendForm.getInstance().setFrom(sender);
		MessageListScreen.show();
	}
	
	protected void drawScrollBar(Graphics g, int y, int x) {		
		scrollBar.setBounds(x, getHeaderHeight() - 1, 3, getContentHeight() 
				+ StripRegistry.getStrip(2).getFrameHeight() + 2);
		scrollBar.setValue(scrollY);
		scrollBar.draw(g);
	}

    private void clampScroll() {
    	if (scrollY > maxScroll)
    		scrollY = maxScroll;
    	if (scrollY < 0)
    		scrollY = 0;
    }

    /**
     * Does nothing when the content fits in the visible area minus the sender bar. Each step moves
     * the text by the text height minus 2 px, against the direction. Example: text height 15, one
     * step down gives offset -13 and scrollY +1. paintItems limits the offset.
     */
    protected void moveFocus(int direction) {
    	if (contentHeight() < getContentHeight() 
    			- Images.loadImage(9).getHeight())
    		return;
    	scrollOffset += (-1 * direction) * (getTextHeight() - 2);
    	scrollY += direction;
    	clampScroll();
    	requestRepaint();
    }
    
	private int contentHeight() {
		int h = 0, i = 0;
		for (; i < items.size(); i++)
			h += ((BaseItem) items.elementAt(i)).getHeight();
		return h;
	}

	public int getContentWidth() {
		return getWidth() - 3;
	}

	protected int getFooterHeight() {
		return footerImage.getHeight() 
		  + Images.loadImage(4).getHeight() + 1;
	}

    /**
     * Limits the paint y in three cases. Text pushed below the header is reset to the top. Tall
     * text whose bottom would rise above contentBottom is pinned to it. Text that fits starts at
     * the top. Example: header 60, contentBottom 300, total 400, y=-120 gives 280 < 300, so y
     * becomes -100 and scrollOffset -160.
     */
    protected int paintItems(Graphics g, int y) {
    	if (y > headerHeight) {
    		y = headerHeight;
    		scrollOffset = 0;
    	}
    	if (headerHeight + totalHeight > contentBottom) {
    		if (totalHeight + y < contentBottom) {
    			y = contentBottom - totalHeight;
    			scrollOffset = y - headerHeight;
    		}
    	}
    	else {
    		y = headerHeight;
    		scrollOffset = 0;
    	}
        return super.paintItems(g, y);
    }
	
    /**
     * The header and content bottom are recomputed on every paint, since the footer image changes
     * between loading and result. The sender bar and scroll bar are drawn only after loading ends.
     */
    protected void paintContent(Graphics g) {
    	fillBackground(g, 0, 0, getWidth(), getHeight());    	
    	headerHeight = getHeaderHeight();
    	contentBottom = getHeight() - getFooterHeight();
    	computeVisibleCount();
    	int y = headerHeight + scrollOffset;
    	int x = getContentWidth();
    	paintItems(g, y);
    	if (!progress.isRunning()) {
            g.drawImage(Images.loadImage(9), 0,
                    getHeaderHeight() - Images.loadImage(9).getHeight() - 1,
                    Graphics.TOP | Graphics.LEFT);
            drawText(g, "\u041e\u0422 \u041a\u041e\u0413\u041e: " + sender, 5,
                    getHeaderHeight()
                    - (Images.loadImage(9).getHeight() - getTextHeight()) / 2
                    - getTextHeight());
            }
        drawHeader(g);
        drawFooter(g);
    	if (!progress.isRunning())
    		drawScrollBar(g, headerHeight, x);
    }
    
    /**
     * Raw codes -6 and -7 call the listener's select and back, and NUM5 or -5 uses the template. A
     * repaint is requested after every key, handled or not.
     */
    protected void keyPressed(int code) {
		switch (code) {
		case -6:
			if (listener != null)
				listener.select();
			break;
		case -7:
			if (listener != null)
				listener.back();
			break;
		case Canvas.KEY_NUM4: case BaseItem.KEY_LEFT:
			loadPrevious();
			break;
		case Canvas.KEY_NUM6: case BaseItem.KEY_RIGHT:
			loadNext();
			break;
		case Canvas.KEY_NUM5: case -5:
			useTemplate();
			break;
		case BaseItem.KEY_DOWN:
			moveFocus(1);
			break;
		case BaseItem.KEY_UP:
			moveFocus(-1);
			break;
		}
    	requestRepaint();
    }

	/**
	 * cancelled is set before the progress bar stops, so a fetch still running drops its result.
	 * Returns to the list for the current category.
	 */
	public void back() {
		cancelled = true;
		if (progress.isRunning())
			progress.stop();
		TemplateListScreen.show(TemplateListScreen.categoryId);
	}

	public void select() {
		useTemplate();
	}

	public void focusChanged(MenuCanvas menu) {}

}
