/*
 * Shows help text fetched from the server on a full-screen canvas that scrolls by line and by
 * page. getInstance resets the singleton to a connecting animation, and run then fetches the help
 * address. Unless back was pressed meanwhile, run replaces the items with one text box and
 * computes the scroll limit. Key presses change two counters: scrollOffset in pixels, which
 * paintItems clamps when painting, and scrollPos in lines, which clampScroll keeps between 0 and
 * maxScroll and which the scroll bar displays.
 */
package flyer;

import javax.microedition.lcdui.Graphics;

import items.BaseItem;
import items.Callback;
import items.ImageItem;
import items.MenuCanvas;
import items.ProgressBar;
import items.SpacerItem;
import items.StripRegistry;
import items.WrappedTextBox;
import utils.HttpFetcher;

final class HelpScreen extends MenuCanvas implements Callback, Runnable {
    private static HelpScreen helpScreen;
    /**
     * Built when the instance is created. The login and password go into the query string
     * unencoded.
     */
    private final String helpUrl = "http://j2me.service.example/help.php?" + "login=" + Credentials.getLogin() + "&password="
            + Credentials.getPassword();
    /**
     * Sum of the item heights in pixels, computed by run. Until run sets it, it stays 0 and
     * paintItems pins the content to the header.
     */
    private int contentHeight;
    /**
     * Line position shown on the scroll bar. It is kept between 0 and maxScroll but is not derived
     * from the pixel offset.
     */
    private int scrollPos;
    private int maxScroll;
    /**
     * Pixel shift added to the header height when painting. It is zero at the top and negative
     * once the content has scrolled down.
     */
    private int scrollOffset = 0;
    /**
     * Set by back so that a fetch that is still running does not replace the items after the user
     * has left.
     */
    private boolean cancelled;
    private ProgressBar progress;
    private SpacerItem spacer;
    private ImageItem connectingIcon;
    private WrappedTextBox textBox;

    public HelpScreen() {
        super(null);
        contentHeight = 0;
        scrollPos = 0;
        setFullScreenMode(true);
        hideCursor();
        setTitleImage(Images.loadImage(2));
        setBackgroundImage(Images.loadImage(1));
        setFooterImage(StripRegistry.getStrip(1).getImage(2));
        spacer = new SpacerItem(this, getContentHeight() / 12);
        progress = new ProgressBar(this, ProgressBar.defaultMax, ProgressBar.defaultValue);
        progress.loadBitmapFont("/Arial_11");
        progress.setText("Соединение..");
        connectingIcon = new ImageItem(this, Images.loadImage(6));
        connectingIcon.setXOffset(getContentWidth() / 2);
        connectingIcon.setAlignment(Graphics.HCENTER);
        textBox = new WrappedTextBox(this, "Справка");
        textBox.loadBitmapFont("/Arial_11");
        scrollBar.setEdgeColor(0x30D4B);
        scrollBar.setThumbColor(0x2AB4);
        scrollBar.setBackgroundColor(0xFFFFFF);
        setListener(this);
    }

    public static HelpScreen getInstance() {
        if (helpScreen == null) {
            helpScreen = new HelpScreen();
        }
        // Reset on every call, so each new fetch shows its result even if an earlier one was
        // cancelled.
        helpScreen.cancelled = false;
        helpScreen.clearItems();
        helpScreen.addItem(helpScreen.spacer);
        helpScreen.addItem(helpScreen.connectingIcon);
        helpScreen.addItem(helpScreen.progress);
        helpScreen.progress.start(0, 50, ProgressBar.defaultStep);
        return helpScreen;
    }

    /**
     * After run, the only item is the text box, so this total is the height of the wrapped help
     * text.
     */
    private int totalHeight() {
        int height = 0;
        for (int i = 0; i < items.size(); ++i) {
            height += ((BaseItem)items.elementAt(i)).getHeight();
        }
        return height;
    }

    public final void run() {
        HttpFetcher httpFetcher = HttpFetcher.getInstance(helpUrl);
        httpFetcher.run();
        if (progress.isRunning()) {
            progress.stop();
        }
        if (!cancelled) {
            String info = httpFetcher.getBody();
            pauseUpdates();
            clearItems();
            addItem(textBox);
            textBox.setWrappedText(info);
            contentHeight = totalHeight();
            // For example, with contentHeight 400, a visible area of 200 and a text height of 20,
            // maxScroll is 200/20+2 = 12 lines.
            maxScroll = (contentHeight - getContentHeight()) / getTextHeight() + 2;
            scrollBar.setMaxValue(maxScroll);
            scrollOffset = 0;
            scrollPos = 0;
            resumeUpdates();
        }
    }

    /**
     * Keeps the content between the header and contentBottom and writes the clamped position back
     * into scrollOffset, so the next key press starts from a reachable value. For example, with
     * header 30, contentBottom 300 and contentHeight 400, yOffset cannot go below -100, which
     * gives scrollOffset -130.
     */
    protected final int paintItems(Graphics graphics, int yOffset) {
        if (yOffset > headerHeight) {
            yOffset = headerHeight;
            scrollOffset = 0;
        }
        if (headerHeight + contentHeight > contentBottom) {
            if (contentHeight + yOffset < contentBottom) {
                yOffset = contentBottom - contentHeight;
                scrollOffset = yOffset - headerHeight;
            }
        } else {
            yOffset = headerHeight;
            scrollOffset = 0;
        }
        return super.paintItems(graphics, yOffset);
    }

    protected final void drawScrollBar(Graphics graphics, int y, int x) {
        // The bar is 3 px wide at the right content edge, starting 14 px above the header bottom.
        scrollBar.setBounds(x - 3 + 1, getHeaderHeight() - 14, 3, getContentHeight() + 15);
        scrollBar.setValue(scrollPos);
        scrollBar.draw(graphics);
    }

    protected final void paintContent(Graphics graphics) {
        fillBackground(graphics, 0, 0, getWidth(), getHeight());
        headerHeight = getHeaderHeight();
        int yOffset = headerHeight + scrollOffset;
        contentBottom = getHeight() - getFooterHeight();
        computeVisibleCount();
        int width = getContentWidth();
        paintItems(graphics, yOffset);
        drawHeader(graphics);
        drawFooter(graphics);
        // The scroll bar stays hidden while the connecting animation runs.
        if (!progress.isRunning()) {
            drawScrollBar(graphics, headerHeight, width);
        }
    }

    protected final void moveFocus(int direction) {
        // A direction of 1 (down) moves the content up by one text line less 2 px, and moves the
        // bar one step.
        scrollOffset += -1 * direction * (getTextHeight() - 2);
        scrollPos += direction;
        clampScroll();
    }

    private void scrollPage(int direction) {
        // A page is 9 line steps.
        scrollOffset += -1 * direction * 9 * (getTextHeight() - 2);
        scrollPos += 9 * direction;
        clampScroll();
    }

    private void clampScroll() {
        if (scrollPos > maxScroll) {
            scrollPos = maxScroll;
        }
        if (scrollPos < 0) {
            scrollPos = 0;
        }
    }

    protected final void handleKey(int key) {
        switch (key) {
            // Key code -7 calls the listener's back and -6 calls its select. With no listener they
            // do nothing, although every key still causes a repaint below.
            case -7:
                if (listener != null) {
                    listener.back();
                    break;
                }
                break;
            case -6:
                if (listener != null) {
                    listener.select();
                    break;
                }
                break;
            case BaseItem.KEY_RIGHT:
                scrollPage(1);
                break;
            case BaseItem.KEY_LEFT:
                scrollPage(-1);
                break;
            case BaseItem.KEY_DOWN:
                moveFocus(1);
                break;
            case BaseItem.KEY_UP:
                moveFocus(-1);
        }
        requestRepaint();
    }

    /**
     * Setting cancelled before stopping the animation keeps the pending run from drawing its
     * result, then control returns to the main menu.
     */
    public final void back() {
        cancelled = true;
        if (progress.isRunning()) {
            progress.stop();
        }
        MainMenu.show();
    }

    public final void select() {
    }

    public final void focusChanged(MenuCanvas menuCanvas) {
    }
}
