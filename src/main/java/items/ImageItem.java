package items;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An ImageItem is an item that displays an image
 *
 */ 

public final class ImageItem extends BaseItem {

    private boolean fireGoesBack;
    private Image image;
    private int alignment;
    private int xOffset;
    private int mode;

/**
 * Constructs an ImageItem.
 * @param screen the screen on which to draw the item
 * @param image the image to display(must not be null)
 */
    public ImageItem(MenuCanvas screen, Image image) {
	this(screen, image, 0, false);
    }

/**    
 * Constructs an ImageItem.
 * @param screen the screen on which to draw the item
 * @param image image the image to display(must not be null)
 * @param mode ui interactivity mode; 1 makes the fire key notify the callback
 * @param fireGoesBack true makes the fire key call back, false select
 */ 
    public ImageItem(MenuCanvas screen, Image image, int mode, boolean fireGoesBack) {
	super (screen);
	this.image = image;
	this.alignment = Graphics.LEFT;
	this.xOffset = 0;
	this.mode = mode;
	this.fireGoesBack = fireGoesBack;
    }

/**
 * Sets the Image to use for this ImageItem.
 * @param image the image to display (must not be null)
 */
    public final void setImage(Image image) {
	this.image = image;
	screen.requestRepaint();
    }

/**
 * Sets the desired alignment for this ImageItem.
 * @param alignment the desired alignment
 */
    public final void setAlignment(int alignment) {
	this.alignment = alignment;
	screen.requestRepaint();
    }

/**
 * Sets the x position offset for this ImageItem.
 * @param aX the x offset in pixels
 */
    public final void setXOffset(int aX) {
	xOffset = aX;
	screen.requestRepaint();
    }

    final protected int paint(Graphics g, int currentY) {
	int y = super.paint(g, currentY);
	int clipX = g.getClipX();
	int clipY = g.getClipY();
	int clipW = g.getClipWidth();
	int clipH = g.getClipHeight();
	// The label is painted first by super.paint, and the image goes below it. xOffset is the
	// anchor x, and alignment supplies the horizontal anchor bits.
	g.drawImage(image, xOffset, y, alignment | Graphics.TOP);
	y += image.getHeight();
	g.setClip(clipX, clipY, clipW, clipH);
	return y;
    }

/**
 * Retrieves the height of the ImageItem,
 * including the text label.
 * @return the height of the ImageItem
 */  
    public final int getHeight() {
	// Height is the image plus the label, matching what paint advances.
	return image.getHeight() + getLabelHeight();
    }
    
    protected final int getPreferredHeight(int width) {
	return getHeight();
    }

    final boolean acceptsKey(int keyCode) {
	// The fire key acts only in mode 1, and then screen.listener must be set. The method always
	// returns false, so the canvas handles the key as well.
	switch (keyCode) {
	  case -5: // fire
	    if (mode == 1) {
		if (fireGoesBack) {
		    screen.listener.back();
		    break;
		} else {
		    screen.listener.select();
		}
	    }
	    break;
	} 
	return false;
    }

    protected final void release() {
    }

    protected final void update() {
	super.update();
    }
}
