package items;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WrappedTextBox extends BaseItem {

	private Vector lines = null;
	private boolean scrollable;
	private boolean autoSize;
	private int visibleCount;
	private int scrollOffset;
	private int width;
	private int height;
	private int x;
	private ScrollBar scrollBar = null;

	public WrappedTextBox(MenuCanvas c, String s) {
		super(c, s);
		lines = new Vector();
		scrollable = false;
		autoSize = true;
		this.x = 2;
	}

	public WrappedTextBox(MenuCanvas c, String s, int x, int width, int height) {
		super(c, s);
		lines = new Vector();
		scrollable = false;
		this.x = x;
		this.width = width;
		this.height = height;
		this.autoSize = false;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setWrappedText(String text) {
		wrapText(text);
		if (scrollBar == null && !autoSize) {
			scrollBar = new ScrollBar(110, 0);
			scrollBar.setMaxValue(getLineCount() - height / getTextHeight());
		}
		screen.requestRepaint();
	}

	private int getLineCount() {
		return lines.size();
	}

	private int getWrapWidth() {
		int sw = scrollable ? 3 : 0;
		if (autoSize) {
			return screen.getContentWidth() - 4;
		} else {
			return width - sw;
		}
	}

	private static boolean isSpace(char c) {
		if (c == ' ') {
			return true;
		} else {
			return false;
		}
	}

	private void wrapText(String pText) {
		int ww = 0;
		int p1 = 0;
		int p2 = 0;
		int width2 = getWrapWidth();
		boolean done;
		int j = 0;
		int len = pText.length();
		lines.removeAllElements();
		while (p1 < len) {
			ww = 0;
			done = false;
			try {
				while (ww < width2) {
					char c = pText.charAt(p1 + p2);
					if (isSpace(c)) {
						j = p1 + p2;
						done = true;
					}
					if (c == '\n') {
						j = p1 + p2;
						done = true;
						c = pText.charAt(p1 + p2);
						p2++;
						if (c == '\r') {
							p2++;
							c = pText.charAt(p1 + p2);
							p2++;
						}
						if (c == '\u0000') {
							return;
						}
						p2--;
						break;
					}
					if (c == '\u0000') {
						return;
					}
					p2++;
					ww += getCharWidth(c);
				}
			} catch (StringIndexOutOfBoundsException e) {
				lines.addElement(pText.substring(p1, p1 + p2));
				return;
			}
			if (done == false) {
				j = p1 + p2 - 2;
			}
			lines.addElement(pText.substring(p1, j + 1));
			p1 = j + 1;
			p2 = 0;
		}
	}

	private boolean clampScroll() {
		int lineCount = getLineCount();
		if (visibleCount == 0) {
			return false;
		} else if (lineCount == 0) {
			scrollOffset = 0;
			return false;
		} else if (scrollOffset + visibleCount > lineCount) {
			scrollOffset = lineCount - visibleCount;
			return false;
		} else if (scrollOffset < 0) {
			scrollOffset = 0;
			return false;
		}
		return true;
	}

	private boolean scrollBy(int amount) {
		scrollOffset += amount;
		return clampScroll();
	}

	private boolean scrollPages(int pages) {
		scrollOffset += pages * visibleCount;
		return clampScroll();
	}

	private void paintScrollBar(Graphics g, int sx, int sy) {
		if (scrollable && scrollBar != null && !autoSize) {
			int sh = height;
			scrollBar.setBounds(sx, sy, 3, sh);
			scrollBar.setValue(scrollOffset);
			scrollBar.draw(g);
		}
	}

	// paint the box
	protected final int paint(Graphics g, int p) {
		int currentX = g.getClipX();
		int currentY = g.getClipY();
		int currentWidth = g.getClipWidth();
		int currentHeight = g.getClipHeight();
		g.setClip(x, p, getWrapWidth(), getPreferredHeight(p));
		int y = p;
		int maxY = autoSize ? screen.contentBottom : p + height;
		y = super.paint(g, y);
		int textTop = y;
		int lineCount = getLineCount();
		visibleCount = 0;
		for (int i = scrollOffset; i < lineCount; i++) {
			drawText(g, (String) lines.elementAt(i), x, y);
			y += getTextHeight();
			if (y >= maxY) {
				break;
			}
			visibleCount++;
		}
		paintScrollBar(g, x + 2 + getWrapWidth() - 3, textTop);
		g.setClip(currentX, currentY, currentWidth, currentHeight);
		return y;
	}

	public final int getHeight() {
		int lineCount = getLineCount();
		int total = 0;
		for (int i = 0; i < lineCount; i++) {
			total += getTextHeight();
		}
		return total;
	}

	public final int getPreferredHeight(int p) {
		if (!autoSize) {
			return height;
		} else {
			int total = 0;
			int lineCount = getLineCount();
			int maxY = screen.contentBottom - p;
			for (int i = scrollOffset; i < lineCount; i++) {
				total += getTextHeight();
				if (total >= maxY) {
					break;
				}
			}
			return total;
		}
	}

	// control the box
	final boolean acceptsKey(int k) {
		if (k == BaseItem.KIND_MINUS_TWO) {
			return scrollBy(1);
		} else if (k == BaseItem.KIND_NONE) {
			return scrollBy(-1);
		} else if (k == BaseItem.KIND_MINUS_THREE) {
			return scrollPages(-1);
		} else if (k == BaseItem.KIND_MINUS_FOUR) {
			return scrollPages(1);
		} else {
			return false;
		}
	}

	protected final void release() {
	}
	
	public final void update() {
		screen.setTopIndex(screen.getFocusIndex());
	}
}
