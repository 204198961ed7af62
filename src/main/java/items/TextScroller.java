package items;

import java.util.TimerTask;

/**
 * Allows text to "scroll" within an item,
 * by moving a window over the string.
 *
 */

final class TextScroller extends TimerTask{

    private LabelItem host; 
    private int minEnd; 
    private int start; 
    private int length; 
    private int end; 
    private byte pauseCount = 0;
    private byte tickCount = 0;
    private byte stepSize = 1;

/**
 * Constructs a TextScroller with the specified parameters.
 * @param host the item on which to scroll text(must not be null)
 * @param minEnd the minimum end position
 * @param length the length of the text 
 */
    public TextScroller(LabelItem host, int minEnd, int length) {
	this.host = host;
	this.minEnd = minEnd;
	this.length = length;
	start = 0;
	// The window starts over the whole text; end is exclusive in windowText.
	end = length - 1;
    }
    
    private void advance() {
	if (end > minEnd) {
	    // After four steps the window returns to the start and tickCount is reset, so the initial
	    // wait repeats.
	    if (pauseCount == 4) {
		start = 0;
		end = length - 1;
		pauseCount = 0;
		tickCount = 0;
		return;
	    } else {
		pauseCount++;
	    }
	    start -= stepSize;
	    end -= stepSize;
	}
    }

    public final void run() {
	// Nothing moves for the first four ticks; after that every tick shifts the window and
	// repaints.
	if (tickCount == 4) {
	    start += stepSize;
	    end += stepSize;
	    advance();
	    host.screen.requestRepaint();
	} else {
	    tickCount++;
	}
    }

/**
 * Retrieves the start of the visible window.
 * @return the start index
 */
    public final int getStart() {
	return start;
    }

/**
 * Retrieves the substring at the window. 
 * @param str the string to operate on
 * @return the substring at the window
 */
    public final String windowText(String str) {
	// start and end must stay within the string's length, or substring throws.
	return str.substring(start, end);
    }
}
