package items;

import java.util.Vector;

/**
 * Global list of loaded image strips.
 */
public final class ItemRegistry {
    /**
     * Strips are stored in the order they were added.
     */
    private static Vector entries = new Vector(); // of ImageStrip   

    public static void addEntry(String name, int size) {
	ImageStrip strip = new ImageStrip();
	strip.loadImages(name, size);
	entries.addElement(strip);
    } // end addEntry
    
    public static ImageStrip getEntry(int index) {
	// index is the position in the order addEntry was called.
	return (ImageStrip)entries.elementAt(index);
    }
}
