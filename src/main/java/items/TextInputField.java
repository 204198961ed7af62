/*
 * Single-line text field that turns keypad presses into text the multi-tap way: repeated presses
 * of one key within a second cycle through up to five characters (Cyrillic letters, punctuation or
 * the key's digit), while numeric mode inserts plain digits. acceptsKey routes keys to typeKey,
 * backspace, case toggling and cursor moves; typeKey picks each character through getChar from the
 * press count, last key and last key time. paint draws a boxed text line split at the cursor, with
 * a blinking bar there while the item is current; update starts a timer running BlinkTask every
 * 400 ms and release cancels it.
 */
package items;

import java.util.Calendar;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextInputField extends BaseItem {

	// blinking cursor flag
	public boolean showCursor = true;
	
	// blinking cursor tasks
	private Timer blinkTimer;
	private BlinkTask blinkTask;

	// character case flags
	private static boolean upperCase = false;
	private static boolean capsLock = false;
	private static Calendar now;
	private long timeNow;
	/**
	 * Millisecond timestamp of the last typed key; it starts at 0, so the first press always
	 * counts as timed out.
	 */
	private long lastKeyTime;
	/**
	 * Position in the current key's character cycle, 1 to 5; backspace sets it back to 0.
	 */
	private int pressCount = 0;
	private int lastKey;
	/**
	 * Pixel width allowed for the text, set on every paint; typeKey refuses to type while the text
	 * is already wider than this.
	 */
	private int maxWidth = 0;
	private int lineHeight = 0;
	/**
	 * Kept in step with input by typeKey and backspace; compared with maxLength only in numeric
	 * mode, text mode is limited by width instead.
	 */
	private int length;
	private int maxLength = 50;
	/**
	 * Set by backspace so the next press inserts a new character rather than cycling the one
	 * before the cursor.
	 */
	private boolean deleting = false;
	/**
	 * Set when a character was dropped for overflowing maxWidth; forces the next press to insert,
	 * and backspace clears it.
	 */
	private boolean limitReached = false;
	private boolean numeric = false;

	// for cursor movements
	private int cursor = 0;
	private String input;

	// for toggling the letter case
	private static boolean caseToggle;

	/**
	 * Both flags are static, so the pound key switches lower and upper case for every field at
	 * once.
	 */
	private static void toggleCase() {
		caseToggle = upperCase = !caseToggle;
	}

	private void moveCursor(int i) {
		switch (i) {
		case -1:
			cursor--;
			break;
		case 1:
			cursor++;
			break;
		}
	}

	// creates an empty field
	public TextInputField(MenuCanvas c, String s) {
		super(c, s);
		input = "";
		length = 0;
		lineHeight = getTextHeight();
	}

	/**
	 * Wraps after 5, so a sixth press of a key shows its first character again: 4 becomes 5, 5
	 * becomes 1.
	 */
	private void advancePress() {
		if (pressCount >= 5) {
			pressCount = 1;
			return;
		}
		pressCount++;
	}

	private boolean isPressTimedOut() {
		now = Calendar.getInstance();
		timeNow = now.getTime().getTime();
		if (timeNow - lastKeyTime > 1000) {
			return true;
		} else {
			return false;
		}
	}

	private void resetPress() {
		pressCount = 0;
	}

	public final void setMaxLength(int l) {
		maxLength = l;
	}

	/**
	 * Numeric mode ignores press and returns the key's digit. Otherwise key 0 alternates space and
	 * '0', key 1 gives '1' then . , ? !, and keys 2 to 9 give four Cyrillic letters, upper case
	 * when upperCase or capsLock is set, then the key's digit. Any other key or press returns an
	 * empty string.
	 */
	private String getChar(int k, int press) {
		String c = "";
		if (numeric) {
			switch (k) {
			case 0:
				c = "0";
				break;
			case 1:
				c = "1";
				break;
			case 2:
				c = "2";
				break;
			case 3:
				c = "3";
				break;
			case 4:
				c = "4";
				break;
			case 5:
				c = "5";
				break;
			case 6:
				c = "6";
				break;
			case 7:
				c = "7";
				break;
			case 8:
				c = "8";
				break;
			case 9:
				c = "9";
				break;
			}
		} else {
			switch (k) {
			case 0:
				switch (press) {
				case 1:
					c = " ";
					break;
				case 2:
					c = "" + 0;
					break;
				case 3:
					c = " ";
					break;
				case 4:
					c = "" + 0;
					break;
				case 5:
					c = " ";
					break;
				}
				break;
			case 1:
				switch (press) {
				case 1:
					c = "" + 1;
					break;
				case 2:
					c = ".";
					break;
				case 3:
					c = ",";
					break;
				case 4:
					c = "?";
					break;
				case 5:
					c = "!";
					break;
				}
				break;
			case 2:
				if (!upperCase && !capsLock) {
					switch (press) {
					case 1:
						c = "а";
						break;
					case 2:
						c = "б";
						break;
					case 3:
						c = "в";
						break;
					case 4:
						c = "г";
						break;
					case 5:
						c = "" + 2;
						break;
					}
				} else {
					switch (press) {
					case 1:
						c = "А";
						break;
					case 2:
						c = "Б";
						break;
					case 3:
						c = "В";
						break;
					case 4:
						c = "Г";
						break;
					case 5:
						c = "" + 2;
						break;
					}
				}
				break;
			case 3:
				if (!upperCase && !capsLock) {
					switch (press) {
					case 1:
						c = "д";
						break;
					case 2:
						c = "е";
						break;
					case 3:
						c = "ж";
						break;
					case 4:
						c = "з";
						break;
					case 5:
						c = "" + 3;
						break;
					}
				} else {
					switch (press) {
					case 1:
						c = "Д";
						break;
					case 2:
						c = "Е";
						break;
					case 3:
						c = "Ж";
						break;
					case 4:
						c = "З";
						break;
					case 5:
						c = "" + 3;
						break;
					}
				}
				break;
			case 4:
				if (!upperCase && !capsLock) {
					switch (press) {
					case 1:
						c = "и";
						break;
					case 2:
						c = "й";
						break;
					case 3:
						c = "к";
						break;
					case 4:
						c = "л";
						break;
					case 5:
						c = "" + 4;
						break;
					}
				} else {
					switch (press) {
					case 1:
						c = "И";
						break;
					case 2:
						c = "Й";
						break;
					case 3:
						c = "К";
						break;
					case 4:
						c = "Л";
						break;
					case 5:
						c = "" + 4;
						break;
					}
				}
				break;
			case 5:
				if (!upperCase && !capsLock) {
					switch (press) {
					case 1:
						c = "м";
						break;
					case 2:
						c = "н";
						break;
					case 3:
						c = "о";
						break;
					case 4:
						c = "п";
						break;
					case 5:
						c = "" + 5;
						break;
					}
				} else {
					switch (press) {
					case 1:
						c = "М";
						break;
					case 2:
						c = "Н";
						break;
					case 3:
						c = "О";
						break;
					case 4:
						c = "П";
						break;
					case 5:
						c = "" + 5;
						break;
					}
				}
				break;
			case 6:
				if (!upperCase && !capsLock) {
					switch (press) {
					case 1:
						c = "р";
						break;
					case 2:
						c = "с";
						break;
					case 3:
						c = "т";
						break;
					case 4:
						c = "у";
						break;
					case 5:
						c = "" + 6;
						break;
					}
				} else {
					switch (press) {
					case 1:
						c = "Р";
						break;
					case 2:
						c = "С";
						break;
					case 3:
						c = "Т";
						break;
					case 4:
						c = "У";
						break;
					case 5:
						c = "" + 6;
						break;
					}
				}
				break;
			case 7:
				if (!upperCase && !capsLock) {
					switch (press) {
					case 1:
						c = "ф";
						break;
					case 2:
						c = "х";
						break;
					case 3:
						c = "ц";
						break;
					case 4:
						c = "ч";
						break;
					case 5:
						c = "" + 7;
						break;
					}
				} else {
					switch (press) {
					case 1:
						c = "Ф";
						break;
					case 2:
						c = "Х";
						break;
					case 3:
						c = "Ц";
						break;
					case 4:
						c = "Ч";
						break;
					case 5:
						c = "" + 7;
						break;
					}
				}
				break;
			case 8:
				if (!upperCase && !capsLock) {
					switch (press) {
					case 1:
						c = "ш";
						break;
					case 2:
						c = "щ";
						break;
					case 3:
						c = "ъ";
						break;
					case 4:
						c = "ы";
						break;
					case 5:
						c = "" + 8;
						break;
					}
				} else {
					switch (press) {
					case 1:
						c = "Ш";
						break;
					case 2:
						c = "Щ";
						break;
					case 3:
						c = "Ъ";
						break;
					case 4:
						c = "Ы";
						break;
					case 5:
						c = "" + 8;
						break;
					}
				}
				break;
			case 9:
				if (!upperCase && !capsLock) {
					switch (press) {
					case 1:
						c = "ь";
						break;
					case 2:
						c = "э";
						break;
					case 3:
						c = "ю";
						break;
					case 4:
						c = "я";
						break;
					case 5:
						c = "" + 9;
						break;
					}
				} else {
					switch (press) {
					case 1:
						c = "Ь";
						break;
					case 2:
						c = "Э";
						break;
					case 3:
						c = "Ю";
						break;
					case 4:
						c = "Я";
						break;
					case 5:
						c = "" + 9;
						break;
					}
				}
				break;
			}
		}
		return c;
	}

	/**
	 * Key 0 always counts as new, so in text mode it always inserts a space at press 1; another
	 * key counts as new only once the field holds text, cursor 0 covers the empty case.
	 */
	private boolean isNewKey(int k) {
		if (k == 0) {
			return true;
		} else if (k != lastKey && length != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Text mode advances pressCount first, then either inserts a fresh character at press 1 or
	 * replaces the character just before the cursor with the next one in that key's cycle.
	 */
	private void typeKey(int k) {
		if (numeric) {
			pressCount = 1;
			if (length < maxLength) {
				input = new StringBuffer(input.substring(0, cursor)).append(
						getChar(k, pressCount)).append(input.substring(cursor))
						.toString();
				length++;
				moveCursor(1);
			}
		} else {
			advancePress();
			if (getStringWidth(input) <= maxWidth) {
				if (isPressTimedOut() || isNewKey(k) || deleting
						|| limitReached || cursor == 0) {
					pressCount = 1;
					input = new StringBuffer(input.substring(0, cursor)).append(
							getChar(k, pressCount)).append(
							input.substring(cursor)).toString();
					length++;
					moveCursor(1);
				} else {
					if (cursor == 0) {
						input = getChar(k, pressCount);
						capsLock = true;
					}
					// Replacing in place keeps the cursor still: pressing 2 twice within a second
					// turns 'а' into 'б'.
					if (cursor == input.length()) {
						input = new StringBuffer(input.substring(0, cursor - 1))
								.append(getChar(k, pressCount)).toString();
					} else if (cursor > 0) {
						input = new StringBuffer(input.substring(0, cursor - 1))
								.append(getChar(k, pressCount)).append(
										input.substring(cursor)).toString();
					}
				}
				// The timestamp is taken after every edit, so each quick repeat extends the
				// cycling window by another second.
				now = Calendar.getInstance();
				lastKeyTime = now.getTime().getTime();
				// If the edit made the text wider than maxWidth, the character before the cursor
				// is removed again and the cursor steps back.
				if (getStringWidth(input) > maxWidth) {
					input = new StringBuffer(input.substring(0, cursor - 1))
							.append(input.substring(cursor)).toString();
					moveCursor(-1);
					length--;
					limitReached = true;
				}
				lastKey = k;
				deleting = false;
			}
		}
	}

	/**
	 * Removes the character before the cursor and resets the press cycle; at cursor 0 nothing is
	 * removed, but deleting is still set, so the next press inserts.
	 */
	private void backspace() {
		deleting = true;
		if (length != 0) {
			this.resetPress();
			if (cursor > 0) {
				if (cursor == input.length()) {
					input = input.substring(0, cursor - 1);
				} else {
					input = new StringBuffer(input.substring(0, cursor - 1))
							.append(input.substring(cursor)).toString();
				}
				moveCursor(-1);
				length--;
				if (limitReached) {
					limitReached = !limitReached;
				}
			}
		}
	}

	/**
	 * Draws a two-pixel-wide bar only while showCursor is on, yet returns x advanced by 2 either
	 * way, so the text after the cursor does not shift as it blinks.
	 */
	private int drawCursor(Graphics g, int cursorNewX, int y) {
		if (showCursor) {
			int ch = getTextHeight();
			g.setColor(0x192EAE);
			g.drawLine(cursorNewX, y, cursorNewX, y + ch);
			cursorNewX++;
			g.drawLine(cursorNewX, y, cursorNewX, y + ch);
		}
		cursorNewX++;
		return cursorNewX;
	}

	private void clampCursor() {
		if (cursor <= 0) {
			cursor = 0;
		}
		if (cursor >= input.length()) {
			cursor = input.length();
		}
	}

	/**
	 * maxWidth is recomputed here from the content width, so the width limit in typeKey follows
	 * the last paint; a 176-pixel content width gives 166. Text starts at x 6 inside the box drawn
	 * from x 2.
	 */
	protected final int paint(Graphics g, int p) {
		int y = super.paint(g, p);
		int width = screen.getContentWidth();
		g.setColor(0xEAEBF0);
		g.fillRect(2, y, width - 5, lineHeight + 2);
		g.setColor(0x192EAE);
		g.drawRect(2, y, width - 5, lineHeight + 2);
		int cursorNewX = 0;
		y ++;
		maxWidth = width - 10;
		String c = input.substring(0, cursor);
		drawText(g, c, 6, y);
		cursorNewX = 6 + getStringWidth(c);
		if (isCurrent()) {
			cursorNewX = drawCursor(g, cursorNewX, y);
		}
		drawText(g, input.substring(cursor), cursorNewX, y);
		return y + lineHeight;
	}

	/**
	 * Every handled key returns true to mark it consumed; -8 acts the same as the star key.
	 */
	final boolean acceptsKey(int k) {
		switch (k) {
		case KEY_LEFT:
			moveCursorBy(-1);
			return true;
		case KEY_RIGHT:
			moveCursorBy(1);
			return true;
		case -8: // clear
		case Canvas.KEY_STAR: // backspace
			backspace();
			return true;
		case Canvas.KEY_POUND: // toggles the letter case
			toggleCase();
			return true;
		case Canvas.KEY_NUM0:
			typeKey(0);
			return true;
		case Canvas.KEY_NUM1: // .,?!
			typeKey(1);
			return true;
		case Canvas.KEY_NUM2: // АБВГ
			typeKey(2);
			return true;
		case Canvas.KEY_NUM3: // ДЕЖЗ
			typeKey(3);
			return true;
		case Canvas.KEY_NUM4: // ИЙКЛ
			typeKey(4);
			return true;
		case Canvas.KEY_NUM5: // МНОП
			typeKey(5);
			return true;
		case Canvas.KEY_NUM6: // РСТУ
			typeKey(6);
			return true;
		case Canvas.KEY_NUM7: // ФХЦЧ
			typeKey(7);
			return true;
		case Canvas.KEY_NUM8: // ШЩЪЫ
			typeKey(8);
			return true;
		case Canvas.KEY_NUM9: // ЬЭЮЯ
			typeKey(9);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Clamping makes left at the start and right at the end of the text do nothing.
	 */
	private void moveCursorBy(int v) {
		cursor += v;
		clampCursor();
	}

	public final String getInput() {
		return input;
	}

	public final void setNumeric(boolean n) {
		numeric = n;
	}
	
	protected final void release() {
		if (blinkTimer != null) {
			blinkTimer.cancel();
		}
	}

	public final void update() {
		blinkTimer = new Timer();
		blinkTask = new BlinkTask(this);
		blinkTimer.schedule(blinkTask, 0, 400);
	}
		
	public final int getHeight() {
		return getLabelHeight() + getTextHeight() + 2;
	}
	
	protected final int getPreferredHeight(int p) {
		return getHeight();
	}
}
