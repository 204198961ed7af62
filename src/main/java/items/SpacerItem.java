package items;

import javax.microedition.lcdui.Graphics;

/**
 * A SpacerItem is an empty item used
 * for spacing on the screen.
 *
 */

public final class SpacerItem extends BaseItem {

    private int size;

/**
 * Constructs a SpacerItem with the specified parameters.
 * @param screen the screen on which to draw the item
 * @param h the height of the SpacerItem in pixels
 */
    public SpacerItem(MenuCanvas screen, int h) {
	super(screen);
	size = h;
    } // end SpacerItem
    
    final protected int paint(Graphics g, int currentY) {
	// Paints nothing and just moves the next item down by size pixels.
	return currentY + size;
    }
    
    public final int getHeight() {
	return size;
    }
    
    public final int getPreferredHeight(int width) {
	return getHeight();
    }
    
    final boolean acceptsKey(int keyCode) {
	return false;
    }
    
    protected final void release() {
    }
    
    protected final void update() {
	// Marked before the base update, so focus moves on past the spacer.
	skipFocus();
	super.update();
    }
}
