package flyer;

import items.Callback;
import items.ItemRegistry;
import items.LabelItem;
import items.MenuCanvas;

final class Card5Item implements Callback {
    private static Card5Item card5Item;
    private int choice = 0;

    public Card5Item() {
    }

    private static Card5Item createMenu() {
        BaseScreen menuCanvas = BaseScreen.getInstance();
        menuCanvas.clearItems();
        menuCanvas.showCursor();
        menuCanvas.unlockKeys();
        menuCanvas.setCursorStyle(2);
        menuCanvas.addItem("Карта 5$", 0, 13);
        if (card5Item == null) {
            card5Item = new Card5Item();
        }
        return card5Item;
    }

    public static void show() {
        BaseScreen menuCanvas = BaseScreen.getInstance();
        menuCanvas.pauseUpdates();
        Card5Item item = createMenu();
        menuCanvas.setListener(item);
        menuCanvas.setFooterImage(ItemRegistry.getEntry(1).getImage(1));
        menuCanvas.setFocusIndex(item.choice);
        menuCanvas.resumeUpdates();
        menuCanvas.show(smsFlyer.getInstance());
    }

    public final void select() {
        choice = BaseScreen.getInstance().getFocusIndex();
        CardCodeScreen.show(0).show(smsFlyer.getInstance());
    }

    public final void back() {
        TopUpMenu.show();
    }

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
