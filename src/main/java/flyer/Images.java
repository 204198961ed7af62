/*
 * Lazily loads interface PNG images by index and caches them. The same index selects an entry in
 * the cache, in the file names under /interface/ and in the frame widths, all sized for 11 images.
 */
package flyer;

import java.io.IOException;

import javax.microedition.lcdui.Image;

final class Images {
    /**
     * A slot stays null until its first successful load. A failed load leaves it null, so the next
     * call tries again.
     */
    private static Image[] images = new Image[11];

    private static final String[] imageNames = new String[]{
            "icons", "bck", "top", "bottom", "botnav", "balans",
            "connecting", "dots", "butsend", "shtop", "splash176"
    };

    /**
     * Per-index values returned by getFrameWidth, aligned with imageNames.
     */
    private static final int[] frameWidths = new int[]{
            19, 0, 0, 176, 176, 0, 0, 0, 93, 0, 0
    };

    public static final String buildImagePath(int index) {
        return "/interface/" + imageNames[index] + ".png";
    }

    public static final int getFrameWidth(int index) {
        return frameWidths[index];
    }

    public static Image loadImage(int index) {
        if (images[index] == null) {
            try {
                images[index] = Image.createImage(buildImagePath(index));
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return images[index];
    }
}
