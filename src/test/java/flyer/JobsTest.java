package flyer;

import static flyer.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Each job from the program's start, with the stub server, as a user drives it. */
public class JobsTest {

    @Before
    public void startProgram() throws Exception {
        // Returns only once the main menu shows its last entry, so keys can be pressed at once.
        start();
    }

    @After
    public void stopProgram() throws Exception {
        stop();
    }

    /** Fills the SMS form as a user types it; a delay unticks "now" first. */
    private static Form fill(String to, String text, String from, String delay) throws Exception {
        // Assumes the form order: recipient, text, sender, a choice whose entry 0 means send now,
        // then the delay field.
        Form form = (Form) current();
        ((TextField) form.get(0)).setString(to);
        ((TextField) form.get(1)).setString(text);
        // Notifying after setString lets the form's listener react as it does to typing. The draft
        // checked in the second test is written this way.
        form.get(1).notifyStateChanged();
        ((TextField) form.get(2)).setString(from);
        form.get(2).notifyStateChanged();
        // "Now" is unticked before the delay is typed.
        if (delay != null) {
            ((ChoiceGroup) form.get(3)).setSelectedIndex(0, false);
            form.get(3).notifyStateChanged();
            ((TextField) form.get(4)).setString(delay);
        }
        return form;
    }

    /**
     * Reads the Command from the form's private field by name and fires it through the display.
     * settle lets the screen change finish.
     */
    private static void command(Form form, String name) throws Exception {
        display().commandAction((Command) field(form, name), form);
        settle();
    }

    /** Main menu: send SMS, new number, the form filled, "Послать"; waits for the answer. */
    private static void send(String to, String text, String delay, String answer) throws Exception {
        // The first FIRE opens sending, the second picks the new-number entry.
        keys(FIRE, FIRE);
        command(fill(to, text, "Вася", delay), "sendCommand");
        waitFor(answer);
    }

    /**
     * The frame of each item on the current canvas, in order.
     */
    private static List<Integer> frames() throws Exception {
        List<Integer> frames = new ArrayList<Integer>();
        for (int i = 0; i < (Integer) call(current(), "itemCount"); i++) {
            frames.add((Integer) call(call(current(), "getItem", i), "getFrame"));
        }
        return frames;
    }

    @Test
    public void mainMenuShowsSixEntriesMovesAndExits() throws Exception {
        assertEquals("Отправить SMS\nСтатистика\nSMS-шутки\nСостояние счета\nПополнить счет\nСправка", screen());
        keys(DOWN);
        assertEquals(1, call(current(), "getFocusIndex"));
        Object midlet = MIDletBridge.getMIDletAccess().midlet;
        keys(RIGHT_SOFT);
        // After the right soft key exits, the static instance is cleared and the bridge holds
        // another MIDlet.
        assertNull(call(midlet.getClass().getName(), "getInstance"));
        assertNotSame(midlet, MIDletBridge.getMIDletAccess().midlet);
    }

    @Test
    public void sentMessageKeepsNumberLowersBalanceAndClearsDraft() throws Exception {
        keys(FIRE);
        assertEquals("Н О В Ы Й   Н О М Е Р", screen());
        keys(FIRE);
        Form form = fill("123456", "Привет, мир", "Вася", "5");
        // Typing alone already stored the draft in record 1 as a flag, the text and the sender.
        RecordStore swap = (RecordStore) call(MIDletBridge.getMIDletAccess().midlet, "getSwapStore");
        DataInputStream draft = new DataInputStream(new ByteArrayInputStream(swap.getRecord(1)));
        assertTrue(draft.readBoolean());
        assertEquals("Привет, мир", draft.readUTF());
        assertEquals("Вася", draft.readUTF());
        command(form, "sendCommand");
        waitFor("принято, отправка через 5 мин.");
        assertEquals("send.php login=79001234567 password=qwerty from=Вася to=123456 text=Привет, мир time=5",
                request("send.php"));
        // A message the service accepted clears the draft store.
        assertEquals(0, swap.getNumRecords());
        keys(RIGHT_SOFT);
        assertTrue(current() instanceof Form);
        command(form, "backCommand");
        // The number list now offers the number just used, and choosing it fills the recipient
        // field.
        assertEquals("Н О В Ы Й   Н О М Е Р\n123456", screen());
        keys(DOWN, FIRE);
        assertEquals("123456", ((TextField) form.get(0)).getString());
        command(form, "backCommand");
        // Back to the menu, then the fourth entry shows the account. One message brings the
        // balance from 10 to 9.
        keys(RIGHT_SOFT, DOWN, DOWN, DOWN, FIRE);
        waitFor("Осталось SMS: 9");
    }

    @Test
    public void messageWithoutRecipientIsRefusedAndNotKept() throws Exception {
        // With no recipient the service refuses, so the balance stays at 10 and no number is added
        // to the list.
        send("", "Привет", null, "не указан получатель");
        keys(RIGHT_SOFT);
        command((Form) current(), "backCommand");
        assertEquals("Н О В Ы Й   Н О М Е Р", screen());
        keys(RIGHT_SOFT, DOWN, DOWN, DOWN, FIRE);
        waitFor("Осталось SMS: 10");
    }

    /**
     * Counts live threads named with the "Timer-" prefix that java.util.Timer gives unnamed
     * timers.
     */
    private static int timerThreads() {
        int count = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            count += t.isAlive() && t.getName().startsWith("Timer-") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void statisticsShowsEachMessageWithItsStateIcon() throws Exception {
        keys(DOWN, FIRE);
        waitFor("Сообщений нет");
        // Baseline taken before any sending screen appears.
        int timers = timerThreads();
        keys(RIGHT_SOFT, UP);
        String now = "Сейчас приду, только допишу сообщение, которое не помещается в одну строку экрана";
        send("111", now, null, "принято");
        keys(RIGHT_SOFT);
        command((Form) current(), "backCommand");
        keys(RIGHT_SOFT);
        send("222", "Потом", "10", "принято");
        keys(RIGHT_SOFT);
        command((Form) current(), "backCommand");
        keys(RIGHT_SOFT, DOWN, FIRE);
        // The message sent now is listed plain, and the one delayed by 10 minutes is marked as
        // waiting.
        assertEquals("111: " + now + "\n222 ждет: Потом", waitFor("Потом"));
        assertEquals("[18, 19]", frames().toString());
        // the sending screen's "Соединение.." bar made no timer thread of its own
        assertTrue(timerThreads() <= timers);
        // the focused line is wider than the screen: it scrolls through its whole text, tick by tick
        Object line = call(current(), "getItem", 0);
        Graphics g = Image.createImage(176, 220).getGraphics();
        call(line, "paint", g, 40);
        // The static scroll task is cancelled so its timer cannot run it at the same time, then
        // ticked by hand 100 times. The test fails only if painting throws.
        Object scroller = field("items.LabelItem", "scrollTask");
        call(scroller, "cancel");
        for (int tick = 0; tick < 100; tick++) {
            call(scroller, "run");
            call(line, "paint", g, 40);
        }
    }

    @Test
    public void jokePagesAndGoesIntoSendForm() throws Exception {
        keys(DOWN, DOWN, FIRE);
        assertEquals("Про студентов\nПро работу\nПро погоду", waitFor("Про погоду"));
        keys(DOWN, FIRE);
        waitFor("Зарплата");
        keys(FIRE);
        waitFor("кофе уже закончился");
        assertEquals("Коллега", field(current(), "sender"));
        keys(LEFT);
        keys(RIGHT);
        waitFor("Отпуск отменяется");
        // Exactly two template fetches are logged across FIRE, LEFT and RIGHT, so LEFT made no
        // request of its own.
        request("showtemplate.php login=79001234567 password=qwerty part=2 action=22");
        int shown = 0;
        for (String r : new ArrayList<String>(requests)) {
            shown += r.startsWith("showtemplate.php") ? 1 : 0;
        }
        assertEquals(2, shown);
        // Key 5 carries the joke's text and sender into the send flow.
        keys(KEY_5);
        assertEquals("Н О В Ы Й   Н О М Е Р", screen());
        keys(FIRE);
        Form form = (Form) current();
        assertEquals("Отпуск отменяется, но ты держись и улыбайся.", ((TextField) form.get(1)).getString());
        assertEquals("Начальник", ((TextField) form.get(2)).getString());
    }

    @Test
    public void jokeScreensGoBackALevel() throws Exception {
        keys(DOWN, DOWN, FIRE);
        waitFor("Про погоду");
        keys(DOWN, DOWN, FIRE);
        waitFor("Зима");
        keys(DOWN, FIRE);
        waitFor("коммунальщиков");
        keys(RIGHT_SOFT);
        waitFor("Зонт");
        keys(RIGHT_SOFT);
        waitFor("Про погоду");
        // The category list comes back focused on the third entry, the one chosen earlier.
        assertEquals(2, call(current(), "getFocusIndex"));
        keys(RIGHT_SOFT);
        waitFor("SMS-шутки");
    }

    @Test
    public void accountStateShowsBalanceOrTheConnectionError() throws Exception {
        keys(DOWN, DOWN, DOWN, FIRE);
        waitFor("Отправлено");
        assertEquals("[Осталось SMS: 10, Отправлено сообщений: 0]", texts().toString());
        // With the server gone, the next account request shows the connection error.
        Emulator.stopServer();
        keys(RIGHT_SOFT, FIRE);
        waitFor("Ошибка сервера!");
    }

    @Test
    public void expressCardKeepsFocusOnEmptyFieldThenPaymentIsRefused() throws Exception {
        keys(DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals("20 SMS = 5$\n50 SMS = 10$\n100 SMS = 15$", screen());
        keys(DOWN, FIRE);
        assertEquals("Экспресс-карта\nBeeline-карта\nДругое", screen());
        keys(FIRE);
        assertEquals("Номер карты 10$\nСекретный код", screen());
        // The code field is still empty, so the left soft key moves focus to it and sends no
        // payment.
        keys(KEY_1, KEY_2, LEFT_SOFT);
        assertEquals(1, call(current(), "getFocusIndex"));
        assertFalse(requests.toString().contains("addpay"));
        keys(KEY_3, KEY_4, LEFT_SOFT);
        waitFor("Платеж не принят");
        assertEquals("addpay.php login=79001234567 password=qwerty action=0 param1=12 param2=34", request("addpay"));
        keys(RIGHT_SOFT);
        assertEquals("Экспресс-карта\nBeeline-карта\nДругое", screen());
    }

    @Test
    public void beelineCardsByPackAndOtherWays() throws Exception {
        // This key path reaches the 15$ card menu. Its second entry then asks for three 5$ codes,
        // and the request carries action 5 with all three params.
        keys(DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, FIRE, DOWN, FIRE);
        assertEquals("Карта 10$ и карта 5$\nТри карты 5$", screen());
        keys(DOWN, FIRE);
        assertEquals("Код 1 карты 5$\nКод 2 карты 5$\nКод 3 карты 5$", screen());
        keys(KEY_1, DOWN, KEY_2, DOWN, KEY_3, DOWN, DOWN, FIRE);
        waitFor("Платеж не принят");
        request("addpay.php login=79001234567 password=qwerty action=5 param1=1 param2=2 param3=3");
        // The entry below leads to the account help page.
        keys(RIGHT_SOFT, DOWN, FIRE);
        waitFor("банковский перевод");
        request("acchelp.php");
    }

    @Test
    public void helpScrollsByLineAndPage() throws Exception {
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        waitFor("возвращает в меню");
        keys(DOWN, DOWN);
        // DOWN scrolls one line at a time, and RIGHT scrolls by a page, here taking the position
        // from 2 to 11. LEFT then UP goes back to 1.
        assertEquals(2, field(current(), "scrollPos"));
        keys(RIGHT);
        assertEquals(11, field(current(), "scrollPos"));
        keys(LEFT, UP);
        assertEquals(1, field(current(), "scrollPos"));
        keys(RIGHT_SOFT);
        waitFor("Справка");
    }
}
