package flyer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the stub server (stubs/SmsService.java) as its own process and the MIDlet in MicroEmulator
 * without a window, loaded by MicroEmulator's MIDlet class loader as the host loads it. The MIDlet's
 * classes live in that loader, so screens are read through reflection.
 */
final class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int KEY_1 = 49, KEY_2 = 50, KEY_3 = 51, KEY_4 = 52, KEY_5 = 53;

    private static Process stub;
    static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    static void start() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        requests.clear();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        stub = new ProcessBuilder(java, "stubs/SmsService.java", String.valueOf(port)).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream(), "UTF-8"));
        String first = out.readLine();
        if (first == null || !first.contains("port")) {
            throw new IllegalStateException("stub server did not start: " + first);
        }
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null;) {
                    requests.add(line);
                }
            } catch (Exception e) {
                // the stub server ended
            }
        });
        reader.setDaemon(true);
        reader.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Headless.main(new String[] {"flyer.smsFlyer"});
        waitFor("\u0421\u043f\u0440\u0430\u0432\u043a\u0430");
    }

    static void stop() throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        if (access != null && access.midlet.getClass().getName().equals("flyer.smsFlyer")) {
            call(access.midlet, "exit");
        }
        stopServer();
    }

    static void stopServer() throws Exception {
        if (stub != null) {
            stub.destroy();
            stub.waitFor();
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Presses the keys one by one, each handled by the display's event thread before the next. */
    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            display().keyPressed(code);
            display().keyReleased(code);
            settle();
        }
    }

    /** Waits for the events queued so far, then for the screen changes that they queued. */
    static void settle() throws Exception {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            display().getDisplay().callSerially(done::countDown);
            done.await(5, TimeUnit.SECONDS);
        }
    }

    /** The item texts of the current canvas, a text box's wrapped lines included. */
    static List<String> texts() throws Exception {
        List<String> texts = new ArrayList<String>();
        Object canvas = current();
        Object count = call(canvas, "itemCount");
        for (int i = 0; i < (Integer) count; i++) {
            Object item = call(canvas, "getItem", i);
            String text = (String) call(item, "getText");
            if (text != null) {
                texts.add(text);
            }
            if (item.getClass().getSimpleName().equals("WrappedTextBox")) {
                for (Object line : (List<?>) field(item, "lines")) {
                    texts.add(((String) line).replace("\n", ""));
                }
            }
        }
        return texts;
    }

    static String screen() throws Exception {
        return current() instanceof Canvas ? String.join("\n", texts()) : "";
    }

    /** Waits until the screen shows the text and is no longer being filled, or fails with what it shows. */
    static String waitFor(String text) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        String shown = "";
        while (System.currentTimeMillis() < end) {
            boolean filling = false;
            try {
                shown = screen();
                filling = !shown.isEmpty() && (Boolean) field(current(), "paused");
            } catch (Exception e) {
                // the screen is being rebuilt
            }
            if (!filling && shown.replace("\n", "").contains(text)) {
                return shown;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("screen does not show \"" + text + "\" but:\n" + shown);
    }

    /** Waits until the stub server has received a request that starts with the prefix. */
    static String request(String prefix) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            synchronized (requests) {
                for (String r : requests) {
                    if (r.startsWith(prefix)) {
                        return r;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no request " + prefix + " in " + requests);
    }

    /** Calls a method of a MIDlet object, static when target is a class name. */
    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof String ? load((String) target) : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object field(Object target, String name) throws Exception {
        Class<?> type = target instanceof String ? load((String) target) : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target instanceof String ? null : target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Class<?> load(String name) throws Exception {
        return MIDletBridge.getMIDletAccess().midlet.getClass().getClassLoader().loadClass(name);
    }
}
