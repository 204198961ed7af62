package items;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MenuCanvas provides menu functionality for a set of items.
 *
 */

public abstract class MenuCanvas extends Canvas {
    
    /**
     * Every item gets marginTop above and marginBottom below it, so each row is two pixels taller
     * than the item's own height.
     */
    private int marginTop = 1;
    private int marginBottom = 1;
    protected int cursorStyle;
    protected int cursorColor;
    protected int previousFocus;
    protected int previousTopIndex;
    protected int topIndex;
    protected int focusIndex;   
    protected int visibleCount;
    protected int headerHeight;
    protected int contentBottom;
    protected int headerColor;
    protected int backgroundColor;
    protected int textColor;
    protected Image titleImage;
    protected Image footerImage;
    protected Image backgroundImage;
    private boolean keysLocked;
    private boolean showCursor;
    protected ScrollBar scrollBar;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private BitmapFont bitmapFont;
    public boolean paused;
    public boolean scrollBarVisible;
    protected String title;
    protected Vector items; 
    protected Callback listener;
    protected boolean useBitmapFont = false;
    /**
     * Static, so it is shared by every MenuCanvas and sized by whichever canvas first paints
     * without platform double buffering.
     */
    static Image offscreenBuffer = null;

    /**
     * Constructs a new Menu with the specified title.
     * @param title the title for the Menu
     */
    public MenuCanvas(String title) {
	this.title = title;
	items = new Vector();
	scrollBar = new ScrollBar(100, 0);
	cursorStyle = 0;
	cursorColor = 0;
	titleImage = null;
	backgroundImage = null;
	footerImage = null;
	listener = null;
	showCursor = true;
	paused = false;
	scrollBarVisible = false;
	keysLocked = false;
	textColor = 0x000000;
	backgroundColor = 0xFFFFFF;
	headerColor = 0xD0D0D0;
	previousFocus = previousTopIndex = topIndex = 0;
	// -1 means no item has focus, so getFocusedItem returns null until the first addItem.
	focusIndex = -1;
    }

/**
 * Requests a repaint of the MenuCanvas.
 */
    public final void requestRepaint() {
	// Requests made while paused are dropped rather than queued; resumeUpdates issues one repaint
	// to catch up.
	if (paused)
	    return;
	if (isShown()) {
	    repaint();
	}
    }

/**
 * Sets the top item index.
 * @param i the index of the top item
 */
    public final void setTopIndex(int i) {
	// The old state must be saved before the change so repaintIfFocusChanged can compare.
	// clampTopIndex may then move topIndex again so the focused item stays visible, so the value
	// given is not always kept.
	saveFocusState();
	this.topIndex = i;
	clampTopIndex();
	repaintIfFocusChanged();
    }

/**
 * Shows the MenuCanvas.
 * @param midlet the MIDlet used to reference the 
 * application's Display object
 */    
    public final void show(MIDlet midlet) {
	// The focused item is refreshed before the canvas becomes current.
	if (getFocusedItem() != null) {
	    getFocusedItem().update();
	}
	Display.getDisplay(midlet).setCurrent(this);
    }

/**
 * Shows the cursor on the MenuCanvas.
 */
    public final void showCursor() {
	showCursor = true;
    }

/**
 * Hides the cursor on the MenuCanvas.
 */
    public final void hideCursor() {
	showCursor = false;
    }

/**
 * Pauses updates.
 */
    public final void pauseUpdates() {
	paused = true;
    }

/**
 * Resumes updates.
 */
    public final void resumeUpdates() {
	paused = false;
	requestRepaint();
    }

/**
 * Gets the focused item.
 * @return the focused item
 */
    public final BaseItem getFocusedItem() {
	if (focusIndex > -1 && focusIndex <= items.size() - 1) {
	    return (BaseItem)items.elementAt(focusIndex);
	}
	return null;
    }

/**
 * Clears all items.
 */
    public final void clearItems() {
	items.removeAllElements();
	// On an empty list this leaves focusIndex at -1: it is raised to 0, then lowered to
	// itemCount() - 1.
	clampFocusIndex();
	clampTopIndex();
	requestRepaint();
    }

/**
 * Locks keyboard navigation.
 */
    public final void lockKeys() {
	keysLocked = true;
    }
    
/**
 * Unlocks keyboard navigation.
 */
    public final void unlockKeys() {
	keysLocked = false;
    }

/**
 * Sets the color of the cursor.
 * @param color the desired cursor color
 */
    public final void setCursorColor(int color) {
	if (color != cursorColor) {
	    cursorColor = color;
	    requestRepaint();
	}
    }

/**
 * Sets the style of the cursor.
 * @param style the desired cursor style
 */
    public final void setCursorStyle(int style) {
	if (style != cursorStyle) {
	    cursorStyle = style;
	    requestRepaint();
	}
    }
    
/**
 * Sets the background image to be displayed
 * on the MenuCanvas.
 * @param image the background image
 */
    public final void setBackgroundImage(Image image) {
	this.backgroundImage = image;
    }

/**
 * Sets the index of the focused item.
 * @param i the item index
 */
    public final void setFocusIndex(int i) {
	// visibleCount is recomputed first because clampTopIndex relies on it. An out-of-range index
	// is clamped to the first or last item.
	computeVisibleCount();
	saveFocusState();
	this.focusIndex = i;
	clampFocusIndex();
	clampTopIndex();
	repaintIfFocusChanged();
    }

/**
 * Sets the image to be displayed as the title,
 * overriding default behavior for the header area.
 * @param image the image to set as the title
 */
    public final void setTitleImage(Image image) {
	this.titleImage = image;
	requestRepaint();
    }

/**
 * Loads the specified bitmap font.
 * @param name the name of the font
 */
    public final void loadBitmapFont(String name) {
	bitmapFont = new BitmapFont(name);
	useBitmapFont = true;
    }

/**
 * Sets the Callback to be notified when events occur.
 * @param listener the callback to be notified
 */
    public final void setListener(Callback listener) {
	this.listener = listener;
    }

/**
 * Sets the image to be displayed in the footer area,
 * overriding default behavior.
 * @param image the image to set in the footer area
 */
    public final void setFooterImage(Image image) {
	this.footerImage = image;
	requestRepaint();
    }
    
/**
 * Calculates the number of visible items currently displayed.
 */
    public final void computeVisibleCount() {
	// Counts only items whose bottom, margins included, stays above contentBottom; a partly shown
	// last item is not counted. Example: header 20 and content height 100 give contentBottom 120;
	// rows of 30 end at 50, 80, 110 and 140, so 3 are visible.
	visibleCount = 0;
	int currentY = getHeaderHeight();
	int count = items.size();
	contentBottom = getHeaderHeight() + getContentHeight();
	for (int i = topIndex; i < count; ++i) {
	    currentY += ((BaseItem) items.elementAt(i)).getHeight() + marginTop + marginBottom;
	    if (currentY >= contentBottom) {
		break;
	    }
	    ++visibleCount;
	}
    }

/**
 * Retrieves the number of items in the MenuCanvas.
 * @return the count of items in the MenuCanvas
 */
    public final int itemCount() {
	return items.size();
    }
    
/**
 * Retrieves the height of the header.
 * @return the height in pixels
 */
    public int getHeaderHeight() {
	if (titleImage != null) {
	    return titleImage.getHeight() + 1;
	} else {
	    // A null or empty title with no title image gives no header at all.
	    boolean useHeader = (title != null && title.compareTo("") != 0);
	    if (useHeader) {
		return getTextHeight() + 3;
	    } else {
		return 0;
	    }
	}
    }

/**
 * Retrieves the width of the content area.
 * @return the width in pixels
 */
    public int getContentWidth() {
	// This getter also sets scrollBarVisible. It depends on visibleCount, so computeVisibleCount
	// must run first. The 3 pixels it removes are the scroll bar width used in drawScrollBar.
	scrollBarVisible = ((visibleCount < itemCount()) && (itemCount() > 1));
	return scrollBarVisible ? getWidth() - 3 : getWidth();
    }

/**
 * Retrieves the height of the content area.
 * @return the height of the content area
 */    
    public final int getContentHeight() {
	return getHeight() - getFooterHeight() - getHeaderHeight();
    }

/**
 * Retrieves the index of the focused item.
 * @return the item index
 */   
    public final int getFocusIndex() {
	return focusIndex;
    }

/**
 * Retrieves the item at the specified index.
 * @param i the item index
 * @return the item at the given index
 */
    public final BaseItem getItem(int i) {
	return (BaseItem) items.elementAt(i);   
    }

/**
 * Adds a new item to the Item list.
 * @param item the item to add
 */   
    public final void addItem(BaseItem item) {
	items.addElement(item);
	int count = itemCount();
	// Every add moves focus back to the first item, without release, update or repaint. The scroll
	// bar maximum is the last valid index.
	focusIndex = 0;
	scrollBar.setMaxValue(count - 1);
    }

    protected int getFooterHeight() {
	if (footerImage != null) {
	    return footerImage.getHeight() + 1;
	} else {
	    return 0;
	}
    }

    protected final void drawText(Graphics g, String s, int x, int y) {
	// The bitmap font path does not use textColor.
	if (useBitmapFont) {
	    bitmapFont.drawString(g, x, y, s);
	} else {
	    g.setFont(font);
	    g.setColor(textColor);
	    g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}
    }
    
    protected final int getTextHeight() {
	if (useBitmapFont) {
	    return bitmapFont.getHeight();
	} else {
	    return font.getHeight();
	}
    }

    protected final boolean hasFooterImage() {
	return (footerImage != null);
    }

    /**
     * Returns the top of the footer, or the full canvas height when there is no footer image. The
     * caller's clip is restored afterwards.
     */
    protected final int drawFooter(Graphics g) {
	int clipX = g.getClipX();
	int clipY = g.getClipY();
	int clipW = g.getClipWidth();
	int clipH = g.getClipHeight();
	boolean hasFooterImage = hasFooterImage();
	if (!hasFooterImage) {
	    return getHeight();
	}
	int drawX = 0;
	int drawY = getHeight() - footerImage.getHeight();
	if (hasFooterImage) {
	    g.setClip(drawX, drawY, footerImage.getWidth(), footerImage.getHeight());
	    g.drawImage(footerImage, drawX, drawY, Graphics.TOP | Graphics.LEFT);
	} else {
	    g.setColor(0x80ff00);
	    g.setClip(0, drawY, getWidth(), getFooterHeight());
	    g.fillRect(0, drawY, getWidth(), getFooterHeight());
	}
	g.setClip(clipX, clipY, clipW, clipH);
	return drawY;
    }

    protected final void fillBackground(Graphics g, int x, int y, int width, int height) {
	g.setColor(backgroundColor);
	g.fillRect(x, y, width, height);
	if (backgroundImage != null) {
	    g.drawImage(backgroundImage, 0, titleImage == null ? 0 : titleImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	}
    }

    protected final int drawHeader(Graphics g) {
	// Returns the y where content starts. For a text header with text height 15, the band is 17
	// pixels high, the dark line is at y 16, the background line is at y 17, and content starts at
	// 18.
	boolean drawHeader = (title != null || titleImage != null);
	if (drawHeader == false) {
	    return 0;
	}
	
	int clipX = g.getClipX();
	int clipY = g.getClipY();
	int clipW = g.getClipWidth();
	int clipH = g.getClipHeight();
	if (titleImage != null) {
	    g.setClip(0, 0, titleImage.getWidth(), titleImage.getHeight());
	    g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	    g.setClip(clipX, clipY, clipW, clipH);
	    return titleImage.getHeight();
	    
	} else {	    
	    int drawWidth = getWidth();
	    int drawHeight = getTextHeight();
	    int drawX = 0;
	    int drawY = 0;
	    g.setFont(font);
	    g.setColor(headerColor);
	    g.setClip(drawX, drawY, drawWidth, drawHeight + 2);
	    g.fillRect(drawX, drawY, drawWidth, drawHeight + 2);
	    drawText(g, title, drawHeight/3, 1);
	    drawY += drawHeight + 1;
	    g.setColor(0x000000);
	    g.setClip(drawX, drawY, drawWidth, drawY);
	    g.drawLine(drawX, drawY, drawWidth, drawY);
	    drawY++;
	    g.setColor(backgroundColor);
	    g.setClip(drawX, drawY, drawWidth, drawY);
	    g.drawLine(drawX, drawY, drawWidth, drawY);
	    g.setClip(clipX, clipY, clipW, clipH);
	    return drawY + 1; 
	}
    }

    private void saveFocusState() {
	// Called before every focus or scroll change, so the previous values can be compared
	// afterwards.
	previousFocus = focusIndex;
	previousTopIndex = topIndex;
    }

/**
 * Retrieves the previous focus index.
 * @return the previous index
 */
    public final int getPreviousFocus() {
	return previousFocus;
    }

    private void repaintIfFocusChanged() {
	// A change to either the focus or the scroll position triggers a repaint.
	boolean focusChanged = ((previousFocus != focusIndex) ||
		      (previousTopIndex != topIndex));
	if (focusChanged) { 
	    requestRepaint();
	}
    }

    protected final int drawFocusBox(Graphics g, int x, int y, int width, int height) {
	int clipX = g.getClipX();
	int clipY = g.getClipY();
	int clipW = g.getClipWidth();
	int clipH = g.getClipHeight();
	g.setColor(cursorColor);
	g.setStrokeStyle(Graphics.SOLID);
	// The outline covers height + 3 rows, from y to y + height + 2.
	g.setClip(x, y, width - 1, height + 2);
	g.drawRect(x, y, width - 1, height + 2);
	g.setClip(clipX, clipY, clipW, clipH);
	return (y + height - 1);
    }
    
    protected final int drawDashedFocusBox(Graphics g, int x, int y, int width, int height) {
	int clipX = g.getClipX();
	int clipY = g.getClipY();
	int clipW = g.getClipWidth();
	int clipH = g.getClipHeight();
	g.setColor(cursorColor);
	g.setStrokeStyle(Graphics.DOTTED);
	g.setClip(x, y, width - 1, height + 2);
	g.drawRect(x, y, width - 1, height + 2);
	g.setClip(clipX, clipY, clipW, clipH);
	return (y + height - 1);
    }

    protected int fillFocusBox(Graphics g, int x, int y, int width, int height) {
	int clipX = g.getClipX();
	int clipY = g.getClipY();
	int clipW = g.getClipWidth();
	int clipH = g.getClipHeight();
	g.setColor(cursorColor);
	g.setStrokeStyle(Graphics.SOLID);
	g.setClip(x, y, width - 1, height + 2);
	g.fillRect(x, y, width - 1, height + 2);
	g.setClip(clipX, clipY, clipW, clipH);
	return y + height - 1;
    }

    protected final int paintItem(Graphics g, int itemIndex, int currentY) {
	int y = currentY;
	int width = getContentWidth();
	// The cursor is drawn before the item, so the item paints over a filled cursor. Any
	// cursorStyle other than 0, 1 or 2 draws no cursor.
	boolean focused = (focusIndex == itemIndex);
	BaseItem item = ((BaseItem) items.elementAt(itemIndex));
	// draw selection box if focused
	if (focused && showCursor) {
	    switch (cursorStyle) {
		case 0 : {
		    drawFocusBox(g, 0, y, width, item.getPreferredHeight(currentY + marginTop) + marginBottom);
		    break;
		}
		case 1 : {
		    drawDashedFocusBox(g, 0, y, width, item.getPreferredHeight(currentY + marginTop) + marginBottom);
		    break;
		}
		case 2 : {
		    fillFocusBox(g, 0, y, width, item.getPreferredHeight(currentY + marginTop) + marginBottom);
		    break;
		}
	    }
	} // end if
	y = item.paint(g, currentY + marginTop);
	// Returns the y just below this row, where the next item starts.
	return y + marginBottom;
    }

    protected int paintItems(Graphics g, int currentY) {
	int y = currentY;
	int count = items.size();
	// Painting stops only after an item's bottom reaches contentBottom, so one partly shown item
	// may be drawn past it. The footer, painted later, covers that overflow.
	for (int i = topIndex; i < count; ++i) {
	    y = paintItem(g, i, y);
	    if (y >= contentBottom) {
		break;
	    }
	}
	return y;
    }

    protected final void paint(Graphics g) {
	// Without platform double buffering, frames are drawn into the shared offscreen image and
	// copied in one step. If creating or using that image fails, painting falls back to drawing
	// directly.
	if (isDoubleBuffered()) {
	    paintContent(g);
	} else {
	    try {
		// create once, then repaint
		if (offscreenBuffer == null) {
		    offscreenBuffer = Image.createImage(getWidth(), getHeight());
		}
		paintContent(offscreenBuffer.getGraphics());
		g.drawImage(offscreenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		
	    } catch (Exception e) {
		paintContent(g);
	    }
	}
    }

    protected void drawScrollBar(Graphics g, int currentY, int contentWidth) {
	if (scrollBarVisible) {
	    // The bar spans the content area between header and footer, and its value is the focus
	    // index.
	    scrollBar.setBounds(contentWidth, currentY, 3, contentBottom - headerHeight);
	    scrollBar.setValue(focusIndex);
	    scrollBar.draw(g);
	}
    }

    protected void paintContent(Graphics g) {
	// Order matters. drawHeader sets headerHeight, computeVisibleCount must precede
	// getContentWidth, and the footer goes last so it covers items that overflow.
	fillBackground(g, 0, 0, getWidth(), getHeight());
	int y = drawHeader(g);
	headerHeight = y;
	contentBottom = getHeight() - getFooterHeight();
	computeVisibleCount();
	int contentWidth = getContentWidth();
	paintItems(g, y);
	drawScrollBar(g, y, contentWidth);
	drawFooter(g);
    }

    protected final void clampTopIndex() {
	// Scrolls by the least amount that keeps focusIndex within topIndex .. topIndex + visibleCount
	// - 1. Example: with visibleCount 3, topIndex 0 and focus 4, topIndex becomes 2.
	int itemCount = itemCount();	
	if (visibleCount < 0) {
	    return;
	}
	if (itemCount == 0) {
	    topIndex = 0;
	    return;
	}
	if (focusIndex > (topIndex + visibleCount - 1)) {
	    topIndex = focusIndex - visibleCount + 1;
	}
	if (focusIndex < topIndex) {
	    topIndex = focusIndex;
	}
	if (topIndex < 0) {
	    topIndex = 0;
	}
    }

    protected final void clampFocusIndex() {
	// Clamping at either end skips release, update and the listener, so pressing past the first or
	// last item leaves items untouched. An in-range index runs them even if the index did not
	// change.
	boolean focusChanged = true;
	if (focusIndex < 0) {
	    focusChanged = false;
	    focusIndex = 0;
	}
	if (focusIndex > itemCount() - 1) {
	    focusChanged = false;
	    focusIndex = itemCount() - 1;
	}
	if (focusChanged) {
	    if (items.elementAt(previousFocus) != null) {
		((BaseItem) items.elementAt(previousFocus)).release();
	    }
	    if (getFocusedItem() != null) {
		getFocusedItem().update();
	    }
	    if (listener != null) {
		listener.focusChanged(this);
	    }
	}
    }

    protected void moveFocus(int d) {
	computeVisibleCount();
	saveFocusState();
	focusIndex += d;
	clampFocusIndex();
	clampTopIndex();
	repaintIfFocusChanged();
    }

    protected void handleKey(int keyCode) {
	boolean consumed = false;
	// The focused item sees the key first and can consume it. While keys are locked it gets
	// nothing, and up and down are ignored, but the soft keys still reach the listener.
	if (getFocusedItem() != null && keysLocked == false) {
	    consumed = (getFocusedItem()).acceptsKey(keyCode);
	}
	if (consumed == false) {
	    switch (keyCode) {
	      case BaseItem.KEY_DOWN:
		if (keysLocked == false) {
		    moveFocus(1);
		}  
		break;
	      case BaseItem.KEY_UP:
		if (keysLocked == false) {
		    moveFocus(-1);
		}  
		break;
	      case -6: //left soft key
		if (listener != null) {
		    listener.select();
		}
		break;
	      case -7: //right soft key
		if (listener != null) {
		    listener.back();
		}
		break;
	    }
	}
	// A repaint is requested for every key, consumed or not.
	requestRepaint();
    }

    /**
     * Called when a key is pressed.
     * @param keyCode the key that was pressed
     */
    protected void keyPressed(int keyCode) {
	handleKey(keyCode);
    }

    /**
     * Called when a key is repeated.
     * @param keyCode the key that was pressed
     */
    protected final void keyRepeated(int keyCode) {
	// Holding a key repeats navigation through the same path as a press.
	handleKey(keyCode);
    }
}
