/*
 * Shows a three-row package picker on BaseScreen. The chosen index is kept in the public static
 * selected, which CardCodeScreen reads for its field label and URL path. select then moves on to
 * TopUpMenu, and back returns to MainMenu.
 */
package flyer;

import items.Callback;
import items.LabelItem;
import items.MenuCanvas;
import items.StripRegistry;

final class SmsPackScreen implements Callback {
	
	private static SmsPackScreen instance;
	
	/**
	 * Values 0 to 2 match the three rows, in order.
	 */
	public static int selected = 0;

	/**
	 * Runs only when getInstance first creates the instance, so later shows keep the last choice.
	 */
	public SmsPackScreen() {
		selected = 0;
	}

	private static SmsPackScreen getInstance() {
		BaseScreen base = BaseScreen.getInstance();
		base.clearItems();
		base.showCursor();
		base.unlockKeys();
		base.setCursorStyle(2);
		base.addItem("20 SMS = 5$", 0, 13);
		base.addItem("50 SMS = 10$", 0, 12);
		base.addItem("100 SMS = 15$", 0, 12);
		if (instance == null)
			instance = new SmsPackScreen();
		return instance;
	}
	
	public static void show() {
		BaseScreen base = BaseScreen.getInstance();
		base.pauseUpdates();
		SmsPackScreen instance = getInstance();
		base.setListener(instance);
		base.setFooterImage( StripRegistry
				.getStrip(1).getImage(1) );
		// Focus comes back on the last package chosen.
		base.setFocusIndex(selected);		
		base.resumeUpdates();
		base.show( smsFlyer.getInstance() );
	}

	public void select() {
		BaseScreen base = BaseScreen.getInstance();
		selected = base.getFocusIndex();
		TopUpMenu.show();
	}
	
	public void back() {
		MainMenu.show();
	}
	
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
