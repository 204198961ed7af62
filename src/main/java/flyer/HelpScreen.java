package flyer;

import javax.microedition.lcdui.Graphics;

import items.BaseItem;
import items.Callback;
import items.ImageItem;
import items.ItemRegistry;
import items.MenuCanvas;
import items.ProgressBar;
import items.SpacerItem;
import items.WrappedTextBox;
import utils.HttpFetcher;

final class HelpScreen extends MenuCanvas implements Callback, Runnable {
    private static HelpScreen helpScreen;
    private final String helpUrl = "http://j2me.service.example/help.php?" + "login=" + Credentials.getLogin() + "&password="
            + Credentials.getPassword();
    private int contentHeight;
    private int scrollPos;
    private int maxScroll;
    private int overflow = 0;
    private boolean cancelled;
    private ProgressBar statusLabel;
    private SpacerItem progressBar;
    private ImageItem iconButton;
    private WrappedTextBox titleText;

    public HelpScreen() {
        super(null);
        contentHeight = 0;
        scrollPos = 0;
        setFullScreenMode(true);
        hideCursor();
        setTitleImage(Images.loadImage(2));
        setBackgroundImage(Images.loadImage(1));
        setFooterImage(ItemRegistry.getEntry(1).getImage(2));
        progressBar = new SpacerItem(this, getContentHeight() / 12);
        statusLabel = new ProgressBar(this, 20, 0);
        statusLabel.enableWrap("/Arial_11");
        statusLabel.setText("Соединение..");
        iconButton = new ImageItem(this, Images.loadImage(6));
        iconButton.setXOffset(getContentWidth() / 2);
        iconButton.setAlignment(BaseItem.KIND_ONE);
        titleText = new WrappedTextBox(this, "Справка");
        titleText.enableWrap("/Arial_11");
        scrollBar.setEdgeColor(0x30D4B);
        scrollBar.setThumbColor(0x2AB4);
        scrollBar.setBackgroundColor(0xFFFFFF);
        setListener(this);
    }

    public static HelpScreen getInstance() {
        if (helpScreen == null) {
            helpScreen = new HelpScreen();
        }
        helpScreen.cancelled = false;
        helpScreen.clearItems();
        helpScreen.addItem(helpScreen.progressBar);
        helpScreen.addItem(helpScreen.iconButton);
        helpScreen.addItem(helpScreen.statusLabel);
        helpScreen.statusLabel.start(0, 50, 1);
        return helpScreen;
    }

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
        if (statusLabel.isRunning()) {
            statusLabel.stop();
        }
        if (!cancelled) {
            String info = httpFetcher.getBody();
            pauseUpdates();
            clearItems();
            addItem(titleText);
            titleText.setWrappedText(info);
            contentHeight = totalHeight();
            maxScroll = (contentHeight - getContentHeight()) / getTextHeight() + 2;
            scrollBar.setMaxValue(maxScroll);
            overflow = 0;
            scrollPos = 0;
            resumeUpdates();
        }
    }

    protected final int paintItems(Graphics graphics, int yOffset) {
        if (yOffset > headerHeight) {
            yOffset = headerHeight;
            overflow = 0;
        }
        if (headerHeight + contentHeight > contentBottom) {
            if (contentHeight + yOffset < contentBottom) {
                yOffset = contentBottom - contentHeight;
                overflow = yOffset - headerHeight;
            }
        } else {
            yOffset = headerHeight;
            overflow = 0;
        }
        return super.paintItems(graphics, yOffset);
    }

    protected final void drawScrollBar(Graphics graphics, int x, int y) {
        scrollBar.setBounds(y - 3 + 1, getHeaderHeight() - 14, 3, getContentHeight() + 15);
        scrollBar.setValue(scrollPos);
        scrollBar.draw(graphics);
    }

    protected final void paintContent(Graphics graphics) {
        fillBackground(graphics, 0, 0, getWidth(), getHeight());
        headerHeight = getHeaderHeight();
        int yOffset = headerHeight + overflow;
        contentBottom = getHeight() - getFooterHeight();
        computeVisibleCount();
        int width = getContentWidth();
        paintItems(graphics, yOffset);
        drawHeader(graphics);
        drawFooter(graphics);
        if (!statusLabel.isRunning()) {
            drawScrollBar(graphics, headerHeight, width);
        }
    }

    protected final void moveFocus(int direction) {
        overflow += -1 * direction * (getTextHeight() - 2);
        scrollPos += direction;
        clampScroll();
    }

    private void scrollPage(int direction) {
        overflow += -1 * direction * 9 * (getTextHeight() - 2);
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
            case -4:
                scrollPage(1);
                break;
            case -3:
                scrollPage(-1);
                break;
            case -2:
                moveFocus(1);
                break;
            case -1:
                moveFocus(-1);
        }
        requestRepaint();
    }

    public final void back() {
        cancelled = true;
        if (statusLabel.isRunning()) {
            statusLabel.stop();
        }
        MainMenu.show();
    }

    public final void select() {
    }

    public final void focusChanged(MenuCanvas menuCanvas) {
    }
}
