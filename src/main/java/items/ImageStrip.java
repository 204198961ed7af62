/*
 * Splits one image resource into equal-width frames held in order, recording frame width and
 * height; if loading fails the strip stays empty.
 */
package items;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageStrip {

	private Vector images = new Vector();
	private int frameWidth = 0;
	private int frameHeight = 0;

	public final Image getImage(int index) {
		return (Image) images.elementAt(index);
	}

	public final int getCount() {
		return images.size();
	}

	public final int getFrameWidth() {
		return frameWidth;
	}

	public final int getFrameHeight() {
		return frameHeight;
	}

	public final void loadImages(String filename, int width) {
		Image s = null;
		try {
			s = Image.createImage(filename);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		frameHeight = s.getHeight();
		// Only whole frames are kept: a 100-pixel-wide sheet with width 30 gives 3 frames and
		// drops the last 10 pixels.
		int numFrames = s.getWidth() / width;
		Image frame;
		for (int i = 0; i < numFrames; i++) {
			frame = Image.createImage(width, frameHeight);
			// Offsetting the sheet by -width*i puts frame i at the origin.
			frame.getGraphics().drawImage(s, -width * i, 0,
					Graphics.LEFT | Graphics.TOP);
			images.addElement(Image.createImage(frame));
		}
		frameWidth = width;
	}
}
