/*
 * Drives the top-up menu on the shared BaseScreen canvas. show rebuilds three labels, installs the
 * singleton as listener and restores the focus from the static selected. select dispatches on the
 * focused row: the card code screen, a card menu chosen by SmsPackScreen.selected, or an account
 * help request through ConnectScreen.
 */
package flyer;

import items.Callback;
import items.LabelItem;
import items.MenuCanvas;
import items.StripRegistry;

final class TopUpMenu implements Callback {
    private static TopUpMenu topUpMenu;
    /**
     * Static, so the last focused row survives between visits. The constructor zeroes it only
     * once, when the singleton is first created.
     */
    public static int selected;

    public TopUpMenu() {
        selected = 0;
    }

    private static TopUpMenu createMenu() {
        BaseScreen menuCanvas = BaseScreen.getInstance();
        menuCanvas.clearItems();
        menuCanvas.showCursor();
        menuCanvas.unlockKeys();
        menuCanvas.setCursorStyle(2);
        menuCanvas.addItem("Экспресс-карта", 0, 13);
        menuCanvas.addItem("Beeline-карта", 0, 12);
        menuCanvas.addItem("Другое", 0, 12);
        if (topUpMenu == null) {
            topUpMenu = new TopUpMenu();
        }
        return topUpMenu;
    }

    public static void show() {
        BaseScreen menuCanvas = BaseScreen.getInstance();
        menuCanvas.pauseUpdates();
        TopUpMenu menu = createMenu();
        menuCanvas.setListener(menu);
        menuCanvas.setFooterImage(StripRegistry.getStrip(1).getImage(1));
        menuCanvas.setFocusIndex(selected);
        menuCanvas.resumeUpdates();
        menuCanvas.show(smsFlyer.getInstance());
    }

    public final void select() {
        BaseScreen menuCanvas = BaseScreen.getInstance();
        selected = menuCanvas.getFocusIndex();
        switch (selected) {
            case 0:
                CardCodeScreen.prepare(0).show(smsFlyer.getInstance());
                break;
            case 1:
                // Values 0, 1 and 2 open the 5-, 10- and 15-card menus. Any other value leaves the
                // screen unchanged.
                switch (SmsPackScreen.selected) {
                    case 0:
                        Card5Menu.show();
                        break;
                    case 1:
                        Card10Menu.show();
                        break;
                    case 2:
                        Card15Menu.show();
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                ConnectScreen connectScreen = ConnectScreen.prepare("http://j2me.service.example/acchelp.php?login=" + Credentials.getLogin() + "&password=" + Credentials.getPassword());
                // Mode 2 makes ConnectScreen show the balance images and return here when the user
                // goes back.
                connectScreen.mode = 2;
                connectScreen.show(smsFlyer.getInstance());
                connectScreen.setFocusIndex(1);
                // ConnectScreen.run performs the HTTP fetch synchronously, so it is started on its
                // own thread rather than inside select.
                Thread thread = new Thread(connectScreen);
                thread.start();
                break;
            default:
                break;
        }
    }

    public final void back() {
        SmsPackScreen.show();
    }

    public final void focusChanged(MenuCanvas menuCanvas) {
        // Moves the newly focused label one frame forward and the previously focused label one
        // frame back. A non-label item throws ClassCastException, which is caught and skips the
        // rest of the adjustment.
        try {
            LabelItem labelItem = (LabelItem)menuCanvas.getItem(menuCanvas.getFocusIndex());
            labelItem.setFrame(labelItem.getFrame() + 1);
            labelItem = (LabelItem)menuCanvas.getItem(menuCanvas.getPreviousFocus());
            labelItem.setFrame(labelItem.getFrame() - 1);
        } catch (ClassCastException exception) {
        }
    }
}
