/*
 * Provides a shared full-screen menu canvas that several menu classes reuse: each one clears it,
 * fills it with text rows and installs itself as the listener. The constructor stores itself in a
 * static field that getInstance returns, so it must run before any caller asks for that instance.
 * A FIRE key press is passed to the listener's select after the base class has handled the key.
 * The scroll bar and focus box are drawn at fixed pixel offsets from the header and from the first
 * frame width of image set 0.
 */
package flyer;

import items.LabelItem;
import items.MenuCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class BaseScreen extends MenuCanvas {
	
	private static BaseScreen instance;
	
	public BaseScreen(String header) {
		super(header);
		instance = this;
		setFullScreenMode(true);
		scrollBar.setThumbColor(200011);
		scrollBar.setEdgeColor(10932);
		scrollBar.setBackgroundColor(16777215);
	}
	
	public static BaseScreen getInstance() {
		return instance;
	}
	
	/**
	 * The base handler runs first, so any focus change from the key is already applied when select
	 * reads the focus index.
	 */
	protected void keyPressed(int code) {
		super.keyPressed(code);
		switch (getGameAction(code)) {
		case Canvas.FIRE:
			if (listener != null)
				listener.select();
			break;
		}
	}
	
	/**
	 * The thumb position comes from the focused row index, not from a pixel offset.
	 */
	protected void drawScrollBar(Graphics g, int y, int x) {
		if (!scrollBarVisible) 
			return;		
		scrollBar.setBounds(x, getHeaderHeight() - 14, 3, 
					   getContentHeight() + 15);
		scrollBar.setValue(focusIndex);
		scrollBar.draw(g);
	}
	
	/**
	 * Adds one row and repaints at once; addLines uses appendItem directly so it can repaint only
	 * once after all of its rows.
	 */
	public void addItem(String text, int color, int image) {
		appendItem(text, color, image);
		requestRepaint();
	}
	
	private void appendItem(String text, int color, int image) {
		LabelItem label = new LabelItem(this, text);
		addItem(label);
		label.setColor(color);
		label.setImage(0, image);
		label.loadBitmapFont("/Arial_11");
		label.setIndent(8);
	}
	
	/**
	 * Adds one row for each newline-separated line. For "ab\ncd": at i=2 the newline gives
	 * substring(0,2)="ab" and start becomes 3; at i=4 the last char is not a newline, so i is
	 * bumped to 5 and substring(3,5)="cd". With an empty string no row is added and it only
	 * repaints.
	 */
	public void addLines(String text, int color, int image) {
		int start = 0, i = 0;
		for (; i < text.length(); i++) {
			boolean lineEnd = text.charAt(i) == '\n';
			boolean textEnd = i == text.length() - 1;
			if (textEnd && !lineEnd)
				++i;
			if (lineEnd || textEnd) {
				appendItem( text.substring(start, i), color, image );
				start = i + 1;
			}
		}
		requestRepaint();
	}
	
    /**
     * The box's left edge is the frame width of image set 0 plus 12 px. Returns the y of the box's
     * bottom edge.
     */
    protected int fillFocusBox(Graphics g, int x, int y, int w, int h) {
    	g.setColor(cursorColor);
    	g.setStrokeStyle(Graphics.SOLID);
    	g.fillRect(x + Images.getFrameWidth(0) + 12, y + 2, 
    			   getContentWidth() - (x + Images.getFrameWidth(0) + 5), h - 2);
        return y + h - 1;
    }

}
