package items;

import javax.microedition.lcdui.Graphics;

/**
 * A vertical scroll bar that shows the current position in a list.
 *
 */

public final class ScrollBar {

    private int maxValue; 
    private int value; 
    private int x; 
    private int y; 
    private int width;
    private int height; 
    private int thumbColor;
    private int edgeColor;
    private int backgroundColor;    

    ScrollBar(int maxValue, int value) {
	// If either value is negative, both are reset to 0; value is then capped at maxValue.
	if (maxValue < 0 || value < 0) {
	    maxValue = 0;
	    value = 0;
	}
	this.maxValue = maxValue;
	if (value > maxValue) {
	    value = maxValue;
	}
	this.value = value;
	backgroundColor = 0xF0F0F0;
	thumbColor = 0;
	edgeColor = 0;
    }
    
/**
 * Draws the scroll bar.
 * @param g the Graphics object to use for drawing
 */
    public final void draw(Graphics g) {
	int clipX = g.getClipX();
	int clipY = g.getClipY();
	int clipW = g.getClipWidth();
	int clipH = g.getClipHeight();
	int relativeY = 0;
	try {
	    // Integer scaling of value to height. Example: max 300 and height 100 give 300 / 100 = 3,
	    // so value 90 is drawn at 30. Max 10 and height 150 give 15 * 4 = 60 for value 4.
	    if (maxValue > height) {
		relativeY = value / (maxValue / height);
	    } else {
		relativeY = (height/maxValue) * value;
	    }
	    if (value >= maxValue) {
		// At or beyond the maximum, the thumb is pinned to the bottom. The thumb is height / 15
		// pixels tall.
		relativeY = (height - (height/15));
	    }
	} catch (ArithmeticException e) {
	    // A zero maxValue or height, or maxValue / height rounding to 0, lands here and puts the
	    // thumb at the top.
	    relativeY = 0;
	}
	g.setClip(x, y, width, height);
	g.setColor(backgroundColor);
	g.fillRect(x, y, width - 1, height - 1);
	g.drawRect(x, y, width - 1, height - 1);
	g.setColor(thumbColor);
	g.fillRect(x, y + relativeY, width - 1, height/15);
	g.setColor(edgeColor);
	g.fillRect(x, y + relativeY, width - 1, 1);
	g.setColor(edgeColor);
	g.fillRect(x, y + relativeY + (height/15) - 1, width - 1, 1);
	g.setClip(clipX, clipY, clipW, clipH);
    }

/**
 * Sets the scroll bar bounds.
 * @param x the x position
 * @param y the y position
 * @param width the width of the scroll bar
 * @param height the height of the scroll bar
 */
    public final void setBounds(int x, int y, int width, int height) {
	this.x = x;
	this.y = y;
	this.width = width;
	this.height = height;
    }

/**
 * Sets the color of the background.
 * @param color the desired background color
 */
    public final void setBackgroundColor(int color) {
	backgroundColor = color;
    }
    
/**
 * Sets the color of the thumb.
 * @param color the desired thumb color
 */
    public final void setThumbColor(int color) {
	thumbColor = color;
    }

/**
 * Sets the color of the edges.
 * @param color the desired edge color
 */
    public final void setEdgeColor(int color) {
	edgeColor = color;
    }

/**
 * Sets the maximum value.
 * @param value the desired max value
 */    
    public final void setMaxValue(int value) {
	// Negative maximums are ignored. The current value is not re-clamped here; draw pins a value
	// at or above the maximum to the bottom.
	if (value < 0) {
	    return;
	}
	maxValue = value;
    }

/**
 * Sets current value.
 * @param value the current value
 */
    public final void setValue(int value) {
	// Values above the maximum are stored as the maximum. Negative values are ignored and the
	// previous value is kept.
	if (value > maxValue) {
	    this.value = maxValue;
	    return;
	} else if (value < 0) {
	    return;
	}
	this.value = value;
    }
}
