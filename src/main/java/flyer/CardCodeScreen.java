/*
 * Builds and handles a form in which the user types numeric card codes for a payment. prepare
 * reuses one instance and clears it. It chooses how many input fields to add from
 * TopUpMenu.selected, SmsPackScreen.selected and the action argument, then adds a centring spacer
 * and an image button. select needs every leading text field to be filled. It builds a request
 * from the credentials and the field values, read by position, shows ConnectScreen in mode 2 and
 * runs it on a new thread.
 */
package flyer;

import items.BaseItem;
import items.Callback;
import items.ImageItem;
import items.MenuCanvas;
import items.SpacerItem;
import items.StripRegistry;
import items.TextInputField;
import javax.microedition.lcdui.Graphics;

final class CardCodeScreen extends MenuCanvas implements Callback {
	
	private static CardCodeScreen instance;
	
	/**
	 * Set by prepare. On the nonzero TopUpMenu path, select sends it plus one as the action value.
	 */
	private int action;
	
	/**
	 * The static item fields hold only the last item of each kind created; the canvas's item list
	 * holds all of them.
	 */
	private static TextInputField field;
	
	private static SpacerItem spacer;
	
	private static ImageItem button;

	public CardCodeScreen() {
		super(null);
		setFullScreenMode(true);
		hideCursor();
		setTitleImage( Images.loadImage(2) );
		setBackgroundImage( Images.loadImage(1) );
		setFooterImage( StripRegistry.getStrip(1).getImage(1) );
		setListener(this);
	}
	
	/**
	 * Sums the heights of the items added so far, so prepare can size the spacer above the button.
	 */
	private int contentHeight() {
		int h = 0, i = 0;
		for (; i < items.size(); i++)
			h += ((BaseItem) items.elementAt(i)).getHeight();
		return h;
	}

	public static CardCodeScreen prepare(int action) {
		if (instance == null)
			instance = new CardCodeScreen();		
		instance.action = action;
		instance.clearItems();
		// Path 0 adds two fields of at most 6 and 12 digits. The first label ends with the amount
		// picked by SmsPackScreen.selected (0, 1, 2 map to 5, 10, 15).
		if (TopUpMenu.selected == 0) {
			String sum = null;
			switch (SmsPackScreen.selected) {
			case 0: sum = "5"; break;
			case 1: sum = "10"; break;
			case 2: sum = "15"; break;
			}
			field = new TextInputField(instance, 
					"\u041d\u043e\u043c\u0435\u0440 \u043a\u0430\u0440\u0442\u044b " + sum + "$");
			field.setNumeric(true);
			field.setMaxLength(6);
			field.loadBitmapFont("/Arial_11");
			instance.addItem(field);
			field = new TextInputField(instance, "\u0421\u0435\u043a\u0440\u0435\u0442\u043d\u044b\u0439 \u043a\u043e\u0434");
			field.setNumeric(true);
			field.setMaxLength(12);
			field.loadBitmapFont("/Arial_11");
			instance.addItem(field);
		}
		else {
			// Otherwise action sets the number of 12-digit fields: one for actions 0 and 1, two
			// for 2 and 3, three for 4.
			switch (action) {
			case 0:
				field = new TextInputField(instance, "\u041a\u043e\u0434 \u043a\u0430\u0440\u0442\u044b 5$");
				field.setNumeric(true);
				field.setMaxLength(12);
				field.loadBitmapFont("/Arial_11");
				instance.addItem(field);
				break;
			case 1:
				field = new TextInputField(instance, "\u041a\u043e\u0434 \u043a\u0430\u0440\u0442\u044b 10$");
				field.setNumeric(true);
				field.setMaxLength(12);
				field.loadBitmapFont("/Arial_11");
				instance.addItem(field);
				break;
			case 2:
				field = new TextInputField(instance, "\u041a\u043e\u0434 1 \u043a\u0430\u0440\u0442\u044b 5$");
				field.setNumeric(true);
				field.setMaxLength(12);
				field.loadBitmapFont("/Arial_11");
				instance.addItem(field);
				field = new TextInputField(instance, "\u041a\u043e\u0434 2 \u043a\u0430\u0440\u0442\u044b 5$");
				field.setNumeric(true);
				field.setMaxLength(12);
				field.loadBitmapFont("/Arial_11");
				instance.addItem(field);
				break;
			case 3:
				field = new TextInputField(instance, "\u041a\u043e\u0434 \u043a\u0430\u0440\u0442\u044b 10$");
				field.setNumeric(true);
				field.setMaxLength(12);
				field.loadBitmapFont("/Arial_11");
				instance.addItem(field);
				field = new TextInputField(instance, "\u041a\u043e\u0434 \u043a\u0430\u0440\u0442\u044b 5$");
				field.setNumeric(true);
				field.setMaxLength(12);
				field.loadBitmapFont("/Arial_11");
				instance.addItem(field);
				break;
			case 4:
				field = new TextInputField(instance, "\u041a\u043e\u0434 1 \u043a\u0430\u0440\u0442\u044b 5$");
				field.setNumeric(true);
				field.setMaxLength(12);
				field.loadBitmapFont("/Arial_11");
				instance.addItem(field);
				field = new TextInputField(instance, "\u041a\u043e\u0434 2 \u043a\u0430\u0440\u0442\u044b 5$");
				field.setNumeric(true);
				field.setMaxLength(12);
				field.loadBitmapFont("/Arial_11");
				instance.addItem(field);
				field = new TextInputField(instance, "\u041a\u043e\u0434 3 \u043a\u0430\u0440\u0442\u044b 5$");
				field.setNumeric(true);
				field.setMaxLength(12);
				field.loadBitmapFont("/Arial_11");
				instance.addItem(field);
				break;		
			}
		}
		// The spacer takes half of the space left after the header, the fields and the button
		// strip. Example: contentBottom 300, header 60, fields 80, button frame 40 gives
		// (300-60-80-40)/2 = 60 px. A result under 10 px collapses to 0.
		instance.computeVisibleCount();
		int h = (instance.contentBottom 
					   - instance.getHeaderHeight() 
					   - instance.contentHeight()
					   - StripRegistry.getStrip(3).getFrameHeight()) / 2;
		if (h < 10)
			h = 0;
		spacer = new SpacerItem(instance, h);
		instance.addItem(spacer);
		button = new ImageItem( instance, 
								StripRegistry.getStrip(3).getImage(0),
								1, false);
		// An x offset of half the width, combined with HCENTER alignment, centres the button.
		button.setXOffset(instance.getContentWidth() / 2);
		button.setAlignment(Graphics.HCENTER);
		instance.addItem(button);
		return instance;
	}

	/**
	 * Checks items from the top while they are text fields. The first empty one gets focus and
	 * nothing is sent. The loop stops at the first non-field item, the spacer.
	 */
	public void select() {		
		int i = 0;
		for (; i < items.size(); i++) {			
			if (! (items.elementAt(i) instanceof TextInputField))
				break;
			if ( ((TextInputField) items.elementAt(i))
				.getInput().compareTo("") == 0 ) {
				setFocusIndex(i);
				return;
			}
		}
		ConnectScreen conn = null;
		// Path 0 sends action 0 with two params. Otherwise the action value is action+1 (for
		// example action 2 sends "3"), with one param per field that prepare added for that
		// action.
		if (TopUpMenu.selected == 0) {
			conn = ConnectScreen.prepare( 
					"http://j2me.textservice.example/addpay.php?login=" 
					+ Credentials.getLogin() 
					+ "&password=" + Credentials.getPassword() 
					+ "&action=0"
					+ "&param1=" + ((TextInputField) getItem(0)).getInput()
					+ "&param2=" + ((TextInputField) getItem(1)).getInput() );
		}
		else {
			String a = String.valueOf(action + 1);
			switch (action) {
			case 0: case 1:
				conn = ConnectScreen.prepare( 
						"http://j2me.textservice.example/addpay.php?login="
						+ Credentials.getLogin()
						+ "&password=" + Credentials.getPassword()
						+ "&action=" + a
						+ "&param1=" + ((TextInputField) getItem(0)).getInput() );
				break;
			case 2: case 3:
				conn = ConnectScreen.prepare( 
							"http://j2me.textservice.example/addpay.php?login=" 
						  + Credentials.getLogin() 
						  + "&password=" + Credentials.getPassword() 
						  + "&action=" + a
						  + "&param1=" + ((TextInputField) getItem(0)).getInput()
						  + "&param2=" + ((TextInputField) getItem(1)).getInput() );
				break;
			case 4:
				conn = ConnectScreen.prepare(
						   "http://j2me.textservice.example/addpay.php?login="
						 + Credentials.getLogin()
						 + "&password=" + Credentials.getPassword()
						 + "&action=" + a
						 + "&param1=" + ((TextInputField) getItem(0)).getInput()
						 + "&param2=" + ((TextInputField) getItem(1)).getInput() 
						 + "&param3=" + ((TextInputField) getItem(2)).getInput());
				break;		
			}
		}
		// The mode and focus are set before the thread starts, so the request runs off the event
		// thread while the connect screen is already visible.
		conn.mode = 2;
		conn.show( smsFlyer.getInstance() );
		conn.setFocusIndex(1);
		Thread t = new Thread(conn);
		t.start();
	}

	/**
	 * Returns to the package list, which keeps its last choice.
	 */
	public void back() {
		SmsPackScreen.show();
	}

	/**
	 * When the button has focus, it switches to strip 3 frame 1. Otherwise the last item, which
	 * prepare always adds as the button, goes back to frame 0.
	 */
	public void focusChanged(MenuCanvas menu) {
		if (menu.getItem(menu.getFocusIndex()) instanceof ImageItem) 
			((ImageItem) menu.getItem(menu.getFocusIndex()))
				.setImage(StripRegistry.getStrip(3).getImage(1));
		else ((ImageItem) menu.getItem(items.size() - 1))
				.setImage(StripRegistry.getStrip(3).getImage(0));
	}

}
