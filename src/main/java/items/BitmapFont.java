package items;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font drawn from a glyph image and a metrics resource.
 *
 */

public final class BitmapFont {

    private String name;
    private int[] glyphOffsetX;
    private int[] glyphOffsetY;
    private int[] glyphAdvance;
    private boolean loaded;
    private Image atlas;
    private int glyphCount;
    private int glyphHeight;

/**
 * Constructs a BitmapFont with the specified name.
 * @param name the filename of the font
 */
    public BitmapFont(String name) {
	this.name = name;
	load();
    }

/**
 * Retrieves the height of the font.
 * @return the height of the font in pixels
 */
    public final int getHeight() {
	return glyphHeight;
    }

    private void load() {
	if (loaded) {
	    unload();
	}
	try {
	    InputStream stream = this.getClass().getResourceAsStream(name + ".prs");
	    // Resource layout: one skipped byte, a glyph count byte, a height byte, then x offset, y
	    // offset and advance minus one per glyph. The count is one byte, so at most 255 glyphs.
	    stream.read();
	    glyphCount = stream.read();
	    glyphHeight = stream.read();
	    glyphOffsetX = new int[glyphCount];
	    glyphOffsetY = new int[glyphCount];
	    glyphAdvance = new int[glyphCount];
	    for (int i = 0; i < glyphCount; i++) {
		glyphOffsetX[i] = stream.read();
		glyphOffsetY[i] = stream.read();
		glyphAdvance[i] = stream.read() + 1;
	    }
	    stream.close();
	    atlas = Image.createImage(name + ".png");
	    loaded = true;
	} catch (Exception e) {
	    // Any failure leaves loaded false: drawString then prints an error line, and widths are 0.
	    unload();
	}
    }

/**
 * Draws a string with the loaded font.
 * @param g the Graphics object to use for drawing
 * @param x the x position to draw the text
 * @param y the y position to draw the text
 * @param str the string to draw
 */ 
    public final void drawString(Graphics g, int x, int y, String str) {
	if (!loaded) {
	    g.drawString("Error: Can not load font!", 0, 0, 0);
	    return;
	}
	int clipX = g.getClipX();
	int clipY = g.getClipY();
	int clipW = g.getClipWidth();
	int clipH = g.getClipHeight();
	int xc = x;
	for (int i = 0; i < str.length(); i++) {
	    // c is the code minus one. Printable ASCII ends up at code minus 32, so ' ' (32) is glyph
	    // 0 and 'A' (65) is glyph 33.
	    int c = str.charAt(i) - 1;
	    // skip line breaks
	    if (c + 1 != '\r' && c + 1 != '\n') {
		// Cyrillic code points become their Windows-1251 code minus one
		int cwin = (c == 1024) ? 167 : (c == 1104) ? 183 : c;
		if (cwin > 1024) {
		    cwin -= 848;
		}
		if (cwin > 30 && cwin < 127) {
		    cwin -= 31;
		}
		if (cwin > 166 && cwin < 172) {
		    cwin -= 70;
		}
		if (cwin == 183) {
		    cwin -= 82;
		}
		if (cwin > 190) {
		    cwin -= 88;
		}
		if (cwin >= 0 && cwin < glyphCount) {
		    int iw = glyphAdvance[cwin];
		    // Glyph 0 only advances the pen; nothing is drawn for it.
		    if (cwin > 0) {
			int ox = glyphOffsetX[cwin];
			int oy = glyphOffsetY[cwin];
			// Clipping to one cell lets the atlas be drawn shifted, so only this glyph shows.
			g.setClip(xc, y, iw, glyphHeight);
			g.drawImage(atlas, xc - ox, y - oy, Graphics.TOP | Graphics.LEFT);
		    }
		    xc += iw;
		}
	    } // end if
	} // end for
	g.setClip(clipX, clipY, clipW, clipH);
    }

/**
 * Retrieves the width of a character.
 * @param ch the char to measure
 * @return the width in pixels
 */
    public final int getCharWidth(char ch) {
	if (!loaded) {
	    return 0;
	}
	int c = ch;
	// Printable ASCII uses the same code minus 32 index as drawString, so 'A' (65) measures as
	// glyph 33.
	if (ch > 31 && c < 127) {
	    c -= 32;
	}
	if (c > 1039 && c < 1104) {
	    c -= 937;
	}
	if (c == 1025) {
	    c -= 928;
	}
	if (c == 1105) {
	    c -= 1004;
	}
	// Codes outside the loaded glyph range measure as 0.
	if (c >= 0 && c < glyphCount && c != '\r' && c != '\n') {
	    return (glyphAdvance[c]);
	} else {
	    return 0;
	}
    }

/**
 * Retrieves the width of the specified string.
 * @param str the string to measure
 * @return the string width in pixels
 */
    public final int getStringWidth(String str) {
	int length = 0;
	for (int i = 0; i < str.length(); i++) {
	    length += getCharWidth(str.charAt(i));
	}
	return length;
    }

    private void unload() {
	name = null;
	atlas = null;
	glyphOffsetX = glyphOffsetY = glyphAdvance = null;
	glyphHeight = 0;
    }
}
