/*
 * Offers the two ways to pay with a 10$ card value, one 10$ card or two 5$ cards, on the shared
 * BaseScreen and hands the choice to CardCodeScreen. show builds the items while screen updates
 * are paused, installs the one cached instance as listener and puts the cursor back on the last
 * choice. select keeps the focused index and opens the code screen. back returns to TopUpMenu.
 */
package flyer;

import items.Callback;
import items.LabelItem;
import items.MenuCanvas;
import items.StripRegistry;

final class Card10Menu implements Callback {
    private static Card10Menu card10Menu;
    /**
     * Last focused entry. It lives in the cached instance, so reopening the menu restores the
     * cursor to it.
     */
    private int choice = 0;

    public Card10Menu() {
    }

    /**
     * The items are rebuilt on every call, but the listener object is created only once.
     */
    private static Card10Menu createMenu() {
        BaseScreen menuCanvas = BaseScreen.getInstance();
        menuCanvas.clearItems();
        menuCanvas.showCursor();
        menuCanvas.unlockKeys();
        menuCanvas.setCursorStyle(2);
        menuCanvas.addItem("Карта 10$", 0, 13);
        menuCanvas.addItem("Две карты 5$", 0, 12);
        if (card10Menu == null) {
            card10Menu = new Card10Menu();
        }
        return card10Menu;
    }

    public static void show() {
        BaseScreen menuCanvas = BaseScreen.getInstance();
        // Pausing stops a half-built screen from being painted. resumeUpdates must follow once the
        // items, listener and focus are all set.
        menuCanvas.pauseUpdates();
        Card10Menu menu = createMenu();
        menuCanvas.setListener(menu);
        menuCanvas.setFooterImage(StripRegistry.getStrip(1).getImage(1));
        menuCanvas.setFocusIndex(menu.choice);
        menuCanvas.resumeUpdates();
        menuCanvas.show(smsFlyer.getInstance());
    }

    public final void select() {
        choice = BaseScreen.getInstance().getFocusIndex();
        // Focus 0 gives card code 1 and focus 1 gives code 2. Card5Menu uses code 0 and Card15Menu
        // uses codes 3 and 4.
        CardCodeScreen.prepare(1 + choice).show(smsFlyer.getInstance());
    }

    public final void back() {
        TopUpMenu.show();
    }

    /**
     * Moves the highlight: the new label's frame goes up by one and the old one's goes down by
     * one. If a cast fails, the swap stops at that point.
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
