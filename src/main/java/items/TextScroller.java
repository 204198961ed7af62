package items;

import java.util.TimerTask;

/**
 * Allows text to "scroll" within an item,
 * by moving a window over the string.
 *
 */

final class TextScroller extends TimerTask{

    private LabelItem host; 
    private int textLength; 
    private int start; 
    private int windowLength; 
    private int end; 
    private byte pauseCount = 0;
    private byte tickCount = 0;
    private byte stepSize = 1;

/**
 * Constructs a TextScroller with the specified parameters.
 * @param host the item on which to scroll text(must not be null)
 * @param textLength the length of the whole text
 * @param windowLength the number of characters shown at a time 
 */
    public TextScroller(LabelItem host, int textLength, int windowLength) {
	this.host = host;
	this.textLength = textLength;
	this.windowLength = windowLength;
	start = 0;
	// The window starts at the beginning of the text; end is exclusive in windowText.
	end = windowLength - 1;
    }
    
    private void advance() {
	if (end > textLength) {
	    // After four steps the window returns to the start and tickCount is reset, so the initial
	    // wait repeats.
	    if (pauseCount == 4) {
		start = 0;
		end = windowLength - 1;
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
	// start and end must stay within the string's windowLength, or substring throws.
	return str.substring(start, end);
    }
}
