package items;

import javax.microedition.lcdui.Graphics;

/**
 * A TextItem is a text label item.
 *
 */

public class TextItem extends BaseItem {

/**
 * Constructs a TextItem with the specified text.
 * @param screen the MenuCanvas on which to draw the text
 * @param label the text to display in this TextItem
 */
    public TextItem(MenuCanvas screen, String label) {
	super (screen, label);
    }
    
    protected int paint(Graphics g, int currentY) {
	return super.paint(g, currentY);
    }
    
    final boolean acceptsKey(int keyCode) {
	// Never consumes keys, so up and down always reach the canvas.
	return false;
    }
    
    public int getHeight() {
	// The height is taken from getLabelHeight(). There is no image, so the label is the whole item.
	return getLabelHeight();
    }
    
    protected final int getPreferredHeight(int width) {
	return getHeight(); 
    }
}
