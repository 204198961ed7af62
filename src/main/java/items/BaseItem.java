/*
 * Base class for rows drawn on a MenuCanvas. Each item holds a label, a colour and a choice
 * between the system font and a loaded BitmapFont, and routes all measuring and drawing through
 * that choice. paint by default only draws the label through paintText and returns the y where the
 * next row starts; subclasses override paint, getHeight and acceptsKey. update runs the skip-focus
 * rule, which pushes the canvas focus past items marked by skipFocus.
 */
package items;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class BaseItem
{
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    /**
     * Used for repaint requests and focus queries, so it must be non-null before setText runs in
     * the constructor.
     */
    public MenuCanvas screen;
    protected int color;
    protected String text;
    protected boolean useBitmapFont;
    protected boolean skipsFocus;
    protected Font font;
    protected BitmapFont bitmapFont;

    public BaseItem(MenuCanvas canvas) {
        this(canvas, null);
    }

    /**
     * The canvas is stored before setText because setText immediately calls screen.requestRepaint.
     */
    public BaseItem(MenuCanvas canvas, String label) {
        super();
        color = 0;
        text = null;
        useBitmapFont = false;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        screen = canvas;
        setText(label);
        skipsFocus = false;
    }

    public final void skipFocus() {
        skipsFocus = true;
    }

    public final void setText(String value) {
        text = value;
        screen.requestRepaint();
    }

    /**
     * After this call every height, width and draw goes through the bitmap font; nothing in this
     * class clears the flag again.
     */
    public final void loadBitmapFont(String fontName) {
        bitmapFont = new BitmapFont(fontName);
        useBitmapFont = true;
    }

    public final void setColor(int value) {
        color = value;
    }

    public final String getText() {
        return (text);
    }

    /**
     * Null or empty text gives zero, so an unlabelled item takes no vertical space.
     */
    public final int getLabelHeight() {
        return (text == null) || (text.compareTo("") == 0) ? 0 : this.getTextHeight();
    }

    public final int getTextHeight() {
        return (useBitmapFont ? bitmapFont.getHeight() : font.getHeight());
    }

    public final int getCharWidth(char ch) {
        return (useBitmapFont ? bitmapFont.getCharWidth(ch) : font.charWidth(ch));
    }

    public final int getStringWidth(String str) {
        return (useBitmapFont ? bitmapFont.getStringWidth(str) : font.stringWidth(str));
    }

    public final boolean isCurrent() {
        return (screen.getFocusedItem() == this);
    }

    /**
     * The bitmap path ignores color and the Graphics font; the system path sets both on every call
     * because other items may have changed them.
     */
    public final void drawText(Graphics graphics, String str, int x, int y) {
        if (useBitmapFont) {
            bitmapFont.drawString(graphics, x, y, str);
            return;
        }

        graphics.setFont(font);
        graphics.setColor(color);
        graphics.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the label at x = 2 and returns the next free y; for example y = 10 with a 14-pixel
     * font returns 24, and an empty or null label returns y unchanged.
     */
    protected int paintText(Graphics graphics, int y) {
        int next;
        if ((text != null) && (text.compareTo("") != 0)) {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            // The clip is narrowed to the text box and the caller's clip is restored afterwards,
            // so later drawing on the same Graphics is unaffected.
            graphics.setClip(2, y, getStringWidth(text), getTextHeight());
            drawText(graphics, text, 2, y);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            next = y + (getTextHeight());
        } else {
            next = y;
        }

        return (next);
    }

    protected int paint(Graphics graphics, int y) {
        return (this.paintText(graphics, y));
    }

    protected void release() {
    }

    /**
     * While skipsFocus is set, focus moves past this item in the direction of travel. Moving
     * down from 1 to 2 out of 5 items goes on to 3; at the last item it goes back one. Moving up
     * at index 0 restores the previous focus and scrolls the top to 0. The flag is never cleared
     * here.
     */
    protected void update() {
        if (skipsFocus) {
            int count = screen.itemCount();
            int focus = screen.getFocusIndex();
            int previous = screen.getPreviousFocus();
            // A previous index lower than the current one means focus arrived by moving down.
            if (previous < focus) {
                if (focus < count - 1) {
                    screen.setFocusIndex(focus + 1);
                } else {
                    screen.setFocusIndex(focus - 1);
                }
            }

            if (previous > focus) {
                if (focus > 0) {
                    screen.setFocusIndex(focus - 1);
                    return;
                }

                screen.setFocusIndex(previous);
                screen.setTopIndex(focus);
            }
        }
    }

    /**
     * The base item reports no height; subclasses that draw more than a label override this.
     */
    public int getHeight() {
        return (0);
    }

    protected int getPreferredHeight(int width) {
        return (this.getHeight());
    }

    /**
     * Subclasses return whether the item consumes the given key, such as the negative KEY_
     * constants.
     */
    abstract boolean acceptsKey(int key);
}
