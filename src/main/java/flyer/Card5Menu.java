/*
 * Shows the one-entry 5$ card menu on the shared BaseScreen and leads to CardCodeScreen with code
 * 0. show refills the items while updates are paused, sets the cached instance as listener and
 * restores its stored focus. back returns to TopUpMenu.
 */
package flyer;

import items.Callback;
import items.LabelItem;
import items.MenuCanvas;
import items.StripRegistry;

final class Card5Menu implements Callback {
    private static Card5Menu card5Menu;
    /**
     * Stored focus. With a single entry this is always 0.
     */
    private int choice = 0;

    public Card5Menu() {
    }

    /**
     * Items are rebuilt on each call, while the listener instance is created once and reused.
     */
    private static Card5Menu createMenu() {
        BaseScreen menuCanvas = BaseScreen.getInstance();
        menuCanvas.clearItems();
        menuCanvas.showCursor();
        menuCanvas.unlockKeys();
        menuCanvas.setCursorStyle(2);
        menuCanvas.addItem("Карта 5$", 0, 13);
        if (card5Menu == null) {
            card5Menu = new Card5Menu();
        }
        return card5Menu;
    }

    public static void show() {
        BaseScreen menuCanvas = BaseScreen.getInstance();
        // pauseUpdates and resumeUpdates bracket the rebuild so no partial screen is drawn.
        menuCanvas.pauseUpdates();
        Card5Menu menu = createMenu();
        menuCanvas.setListener(menu);
        menuCanvas.setFooterImage(StripRegistry.getStrip(1).getImage(1));
        menuCanvas.setFocusIndex(menu.choice);
        menuCanvas.resumeUpdates();
        menuCanvas.show(smsFlyer.getInstance());
    }

    public final void select() {
        choice = BaseScreen.getInstance().getFocusIndex();
        // Uses code 0 whatever the focus is, since the menu has one entry.
        CardCodeScreen.prepare(0).show(smsFlyer.getInstance());
    }

    public final void back() {
        TopUpMenu.show();
    }

    /**
     * Raises the focused label's frame by one and lowers the previous one's. A ClassCastException
     * ends the swap early and is ignored.
     */
    public final void focusChanged(MenuCanvas menuCanvas) {
        try {
            LabelItem labelItem = (LabelItem)menuCanvas.getItem(menuCanvas.getFocusIndex());
            labelItem.setFrame(labelItem.getFrame() + 1);
            labelItem = (LabelItem)menuCanvas.getItem(menuCanvas.getPreviousFocus());
            labelItem.setFrame(labelItem.getFrame() - 1);
        } catch (ClassCastException exception) {
        }
    }
}
