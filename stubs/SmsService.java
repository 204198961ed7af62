/*
 * Stand-in for the web SMS service that the MIDlet calls (the real one cannot be reached).
 * A small HTTP server for all three host names of the code: the program reaches it through
 * -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT, so it receives absolute URLs and answers by
 * path, in CP1251 with a Content-Length. It keeps its state while it runs and reads its data from
 * stubs/ (run it from the project's root): java stubs/SmsService.java PORT
 * Each request is printed to stdout as "page name=value ..." with the SMS fields decoded.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SmsService {
    static final Charset CP1251 = Charset.forName("windows-1251");
    static final Path DIR = Path.of("stubs");
    static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    static String account;
    static int smsLeft = 10;
    static int sent = 0;
    static final List<Object[]> outbox = new ArrayList<>(); // to, from, text, due time (ms)
    static final Map<String, String> categories = new LinkedHashMap<>(); // id -> name
    static final Map<String, List<String[]>> templates = new LinkedHashMap<>(); // category -> {id, title, sender, body}

    public static void main(String[] args) throws IOException {
        account = Files.readString(Path.of("src/main/resources/pass.txt"), StandardCharsets.ISO_8859_1).trim();
        String category = null;
        for (String line : data("templates.txt")) {
            String[] f = line.split("\\|");
            if (f.length == 2) {
                category = f[0];
                categories.put(f[0], f[1]);
                templates.put(f[0], new ArrayList<>());
            } else if (f.length == 4) {
                templates.get(category).add(f);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", SmsService::handle);
        server.start();
        OUT.println("SMS service stand-in on port " + args[0]);
    }

    /** The lines of a data file in stubs/, without its '#' comment lines. */
    static List<String> data(String name) throws IOException {
        List<String> lines = new ArrayList<>(Files.readAllLines(DIR.resolve(name), StandardCharsets.UTF_8));
        lines.removeIf(line -> line.startsWith("#"));
        return lines;
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(name, name.equals("from") || name.equals("text") ? decode(value) : value);
        }
        StringBuilder log = new StringBuilder(page);
        q.forEach((k, v) -> log.append(' ').append(k).append('=').append(v));
        OUT.println(log);
        boolean known = account.substring(0, 11).equals(q.get("login")) && account.substring(11).equals(q.get("password"));
        String answer = known ? answer(page, q) : "Ошибка: неверный логин или пароль";
        byte[] body = answer.getBytes(CP1251);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=windows-1251");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reverses SendForm.encode: every character is '%' and the hex of its CP1251 code. */
    static String decode(String value) {
        StringBuilder sb = new StringBuilder();
        for (String hex : value.split("%")) {
            if (hex.isEmpty()) continue;
            int code = Integer.parseInt(hex, 16);
            sb.append(code < 256 ? new String(new byte[] {(byte) code}, CP1251) : String.valueOf((char) (code + 0x350)));
        }
        return sb.toString();
    }

    static String answer(String page, Map<String, String> q) throws IOException {
        switch (page) {
            case "account.php":
                return "Осталось SMS: " + smsLeft + "\nОтправлено сообщений: " + sent;
            case "send.php":
                return send(q.getOrDefault("to", ""), q.getOrDefault("from", ""), q.getOrDefault("text", ""),
                        q.getOrDefault("time", ""));
            case "status.php":
                return status();
            case "template.php":
                return templateList(q.get("part"));
            case "showtemplate.php":
                for (String[] t : templates.getOrDefault(q.get("part"), List.of())) {
                    if (t[0].equals(q.get("action"))) return t[2] + "~" + t[3];
                }
                return "Ошибка: шаблон не найден";
            case "help.php":
                return String.join("\n", data("help.txt"));
            case "acchelp.php":
                return String.join("\n", data("acchelp.txt"));
            case "addpay.php":
                return addPay(q);
            default:
                return "Ошибка: неизвестный запрос";
        }
    }

    static String send(String to, String from, String text, String time) {
        if (to.isEmpty()) return "Ошибка: не указан получатель";
        if (text.isEmpty()) return "Ошибка: пустой текст сообщения";
        if (smsLeft == 0) return "Ошибка: на счете не осталось SMS";
        int delay;
        try {
            delay = time.isEmpty() ? 0 : Integer.parseInt(time);
        } catch (NumberFormatException e) {
            return "Ошибка: неверное время отправки";
        }
        outbox.add(new Object[] {to, from, text, System.currentTimeMillis() + delay * 60000L});
        smsLeft--;
        sent++;
        return "Сообщение для " + to + " принято" + (delay > 0 ? ", отправка через " + delay + " мин." : ", отправлено")
                + "\nОсталось SMS: " + smsLeft;
    }

    static String status() {
        if (outbox.isEmpty()) return "Сообщений нет";
        List<String[]> items = new ArrayList<>();
        for (Object[] m : outbox) {
            boolean waiting = (Long) m[3] > System.currentTimeMillis();
            items.add(new String[] {waiting ? "1" : "0", m[0] + (waiting ? " ждет: " : ": ") + m[2]});
        }
        return tildeList(items);
    }

    static String templateList(String part) {
        List<String[]> items = new ArrayList<>();
        if ("0".equals(part)) {
            categories.forEach((id, name) -> items.add(new String[] {id, name}));
        } else if (templates.containsKey(part)) {
            for (String[] t : templates.get(part)) items.add(new String[] {t[0], t[1]});
        } else {
            return "Ошибка: раздел не найден";
        }
        return tildeList(items);
    }

    /** The shape TildeParser reads: "N~v1~...~vN~" and then the N lines joined by '\n'. */
    static String tildeList(List<String[]> items) {
        StringBuilder head = new StringBuilder().append(items.size()).append('~');
        StringBuilder lines = new StringBuilder();
        for (String[] item : items) {
            head.append(item[0]).append('~');
            lines.append(lines.length() > 0 ? "\n" : "").append(item[1]);
        }
        return head.append(lines).toString();
    }

    /** Billing stand-in: checks the card fields of the action, never accepts a payment. */
    static String addPay(Map<String, String> q) {
        int[] fields = {2, 1, 1, 2, 2, 3};
        int action;
        try {
            action = Integer.parseInt(q.getOrDefault("action", ""));
        } catch (NumberFormatException e) {
            action = -1;
        }
        if (action < 0 || action >= fields.length) return "Ошибка: неизвестный способ оплаты";
        for (int i = 1; i <= fields[action]; i++) {
            if (q.getOrDefault("param" + i, "").isEmpty()) return "Ошибка: не заполнены данные карты";
        }
        return "Платеж не принят: карта не прошла проверку. Баланс не изменился.";
    }
}
