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

	private void wrapText(String source) {
		int lineWidth = 0;
		int lineStart = 0;
		int offset = 0;
		int wrapWidth = getWrapWidth();
		boolean done;
		int lineEnd = 0;
		int len = source.length();
		lines.removeAllElements();
		while (lineStart < len) {
			lineWidth = 0;
			done = false;
			try {
				while (lineWidth < wrapWidth) {
					char c = source.charAt(lineStart + offset);
					if (isSpace(c)) {
						lineEnd = lineStart + offset;
						done = true;
					}
					if (c == '\n') {
						lineEnd = lineStart + offset;
						done = true;
						c = source.charAt(lineStart + offset);
						offset++;
						if (c == '\r') {
							offset++;
							c = source.charAt(lineStart + offset);
							offset++;
						}
						if (c == '\u0000') {
							return;
						}
						offset--;
						break;
					}
					if (c == '\u0000') {
						return;
					}
					offset++;
					lineWidth += getCharWidth(c);
				}
			} catch (StringIndexOutOfBoundsException e) {
				lines.addElement(source.substring(lineStart, lineStart + offset));
				return;
			}
			if (done == false) {
				lineEnd = lineStart + offset - 2;
			}
			lines.addElement(source.substring(lineStart, lineEnd + 1));
			lineStart = lineEnd + 1;
			offset = 0;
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
		if (k == BaseItem.KEY_DOWN) {
			return scrollBy(1);
		} else if (k == BaseItem.KEY_UP) {
			return scrollBy(-1);
		} else if (k == BaseItem.KEY_LEFT) {
			return scrollPages(-1);
		} else if (k == BaseItem.KEY_RIGHT) {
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
