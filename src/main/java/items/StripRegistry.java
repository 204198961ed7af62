package items;

import java.util.Vector;

/**
 * Global list of loaded image strips.
 */
public final class StripRegistry {
    /**
     * Strips are stored in the order they were added.
     */
    private static Vector strips = new Vector(); // of ImageStrip   

    public static void addStrip(String name, int frameWidth) {
	ImageStrip strip = new ImageStrip();
	strip.loadImages(name, frameWidth);
	strips.addElement(strip);
    } // end addStrip
    
    public static ImageStrip getStrip(int index) {
	// index is the position in the order addStrip was called.
	return (ImageStrip)strips.elementAt(index);
    }
}
