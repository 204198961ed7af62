/*
 * Lists the numbers stored in the application's book record store on BaseScreen, below a fixed
 * first row for a new number. Each record is read as one UTF string. When the store is empty, the
 * send form is shown from inside getInstance. select passes the chosen row's text, or an empty
 * string for row 0, to SendForm as the recipient and shows the form; back returns to MainMenu.
 */
package flyer;

import items.Callback;
import items.LabelItem;
import items.MenuCanvas;
import items.StripRegistry;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

final class MessageListScreen implements Callback {
	
	private static MessageListScreen instance;
	
	private int selected = 0;

	private static MessageListScreen getInstance() {
		BaseScreen base = BaseScreen.getInstance();
		base.clearItems();
		base.showCursor();
		base.unlockKeys();
		base.setCursorStyle(2);
		
	    base.addItem("\u041d \u041e \u0412 \u042b \u0419   \u041d \u041e \u041c \u0415 \u0420",
	            0xBB88, 17);
	    
	     try {
	          // With no filter or comparator the order of records is not defined; false means the
	          // enumeration is not kept updated.
	          RecordEnumeration re = smsFlyer.getInstance().getBookStore().enumerateRecords(null,null,false);
	          
	         if (re.numRecords() > 0) {
	          byte[] b = null;
	     	  ByteArrayInputStream bais=null;
		      DataInputStream dis = null;
		      
	          while (re.hasNextElement()) {       
	            b = re.nextRecord();
	            bais=new ByteArrayInputStream(b);
		        dis = new DataInputStream(bais);
		        
		        try {
		            // Only the first UTF string of each record is read. If the read fails, a stack
		            // trace is printed and that row is skipped.
		            base.addItem(dis.readUTF(),0x404040, 14 );
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
	          }
	         } else {
	            SendForm.getInstance();
	            SendForm.show(smsFlyer.getInstance());
	         }
	     } catch (RecordStoreException e) {
	          e.printStackTrace();
	     }
		
		if (instance == null)
			instance = new MessageListScreen();
		return instance;
	}

	public static void show() {
		BaseScreen base = BaseScreen.getInstance();
		base.pauseUpdates();
		MessageListScreen instance = getInstance();
		base.setListener(instance);
		base.setFooterImage(StripRegistry.getStrip(1).getImage(1));
		// Restores the row chosen last time.
		base.setFocusIndex(instance.selected);		
		base.resumeUpdates();
		base.show(smsFlyer.getInstance());
	}

	public void select() {
		BaseScreen base = BaseScreen.getInstance();
		selected = base.getFocusIndex();
		// Row 0 is the fixed new-number row, so the recipient is left blank.
		if(selected == 0){
		     SendForm.getInstance().setTo("");
		} else {
		      LabelItem item = (LabelItem)base.getItem(selected);
		     
		     SendForm.getInstance().setTo(item.getText());
		}
		SendForm.getInstance();
		SendForm.show(smsFlyer.getInstance());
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
