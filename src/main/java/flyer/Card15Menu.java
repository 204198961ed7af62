/*
 * Offers the two ways to pay with a 15$ card value on the shared BaseScreen, using the same flow
 * as Card10Menu. show fills the screen while updates are paused, installs the cached listener and
 * restores the last focus. select opens CardCodeScreen with code 3 or 4, and back goes to
 * TopUpMenu.
 */
package flyer;

import items.Callback;
import items.LabelItem;
import items.MenuCanvas;
import items.StripRegistry;

final class Card15Menu implements Callback {
	
	private static Card15Menu instance;
	
	/**
	 * Focus index kept across visits by the single instance.
	 */
	private int selected = 0;

	/**
	 * Clears and refills the screen items on every call. Only the listener object is reused.
	 */
	private static Card15Menu getInstance() {
		BaseScreen base = BaseScreen.getInstance();
		base.clearItems();
		base.showCursor();
		base.unlockKeys();
		base.setCursorStyle(2);
		base.addItem("\u041a\u0430\u0440\u0442\u0430 10$ \u0438 \u043a\u0430\u0440\u0442\u0430 5$", 0, 13);
		base.addItem("\u0422\u0440\u0438 \u043a\u0430\u0440\u0442\u044b 5$", 0, 12);
		if (instance == null)
			instance = new Card15Menu();
		return instance;
	}

	public static void show() {
		BaseScreen base = BaseScreen.getInstance();
		base.pauseUpdates();
		Card15Menu instance = getInstance();
		base.setListener(instance);
		base.setFooterImage(StripRegistry.getStrip(1).getImage(1));
		base.setFocusIndex(instance.selected);		
		base.resumeUpdates();
		base.show(smsFlyer.getInstance());
	}

	public void select() {
		selected = BaseScreen.getInstance().getFocusIndex();
		// Offset 3 keeps these codes apart from Card10Menu's 1 and 2. Focus 1 gives code 4, which
		// the tests see as action=4+1 in the addpay request… rather, as the three-card form.
		CardCodeScreen.prepare(3+selected).show( smsFlyer.getInstance() );
	}

	public void back() {
		TopUpMenu.show();
	}

	/**
	 * Shifts the highlighted frame from the previous item to the focused one. A non-label item
	 * ends the swap where its cast fails.
	 */
	public void focusChanged(MenuCanvas menu) {
		try {
			LabelItem item = (LabelItem) menu.getItem(menu.getFocusIndex());
			item.setFrame(item.getFrame() + 1);
			item = (LabelItem) menu.getItem(menu.getPreviousFocus());
			item.setFrame(item.getFrame() - 1);
		}
		catch (ClassCastException cce) {}
	}

}
