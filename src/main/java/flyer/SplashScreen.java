/*
 * Full-screen canvas with no cursor whose only content is image 10, painted at the top-left
 * corner.
 */
package flyer;

import javax.microedition.lcdui.Graphics;

import items.MenuCanvas;

final class SplashScreen extends MenuCanvas {
    public SplashScreen() {
        super(null);
        setFullScreenMode(true);
        hideCursor();
    }

    protected final void paintContent(Graphics graphics) {
        graphics.drawImage(Images.loadImage(10), 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
