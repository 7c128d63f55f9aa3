package belnoria;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletThread;

/**
 * Drives the real MIDlet in MicroEmulator's headless mode, as a user presses its commands, against
 * the stand-in server from stubs/ (reached through the JVM's http proxy setting). Test code touches
 * lcdui objects only: the MIDlet's own classes live in MicroEmulator's class loader.
 */
final class Phone {

    /**
     * The same path is passed to the test server, so publish changes what that server offers.
     */
    static final File UPDATE_JAR = new File("target/update/BelnoriaOnline.jar");
    /**
     * Appended by the reader thread and read by key, so every access holds the lock.
     */
    static final ArrayList<String> console = new ArrayList<String>();
    /**
     * 0 means the server is not started yet. Being static, it is shared by all tests in the JVM.
     */
    static int port;

    /** Starts the stand-in once, then a fresh MIDlet with empty record stores. */
    static void start() throws Exception {
        if (port == 0) {
            port = freePort();
            publish("2.7.35");
            // Runs the server as a single source file with the JDK that runs the tests. The
            // shutdown hook ends the server when the JVM exits.
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/TaxiServer.java", String.valueOf(port), UPDATE_JAR.getPath(), "stubs/addresses.txt")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // Blocks until the server announces itself, so no request is sent before it listens.
            assertTrue(out.readLine().startsWith("TaxiServer listening"));
            // Drains stdout so the server never stalls on a full pipe, and so key can find the SMS
            // lines.
            new Thread(() -> {
                try {
                    for (String line; (line = out.readLine()) != null;) synchronized (console) { console.add(line); }
                } catch (Exception e) {
                }
            }).start();
            reach(port);
        }
        Headless.main(new String[] {"belnoria.Belnoria"});
        waitFor("Выберите город");
    }

    /** Ends the MIDlet's context as the phone does and starts it again on the same record stores. */
    static void restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("Выберите город");
    }

    /** A loopback port that nothing listens on. */
    static int freePort() throws Exception {
        // Binding port 0 lets the system choose a port. After the close nothing listens there, so
        // connections to it are refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    /** Points the MIDlet's requests at a proxy port: the stand-in's, or a closed one. */
    static void reach(int proxyPort) {
        // Only connections opened after this call use the new proxy.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
    }

    /** Writes the jar whose descriptor the update server publishes. */
    static void publish(String version) throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("MIDlet-Name", "Belnoria");
        manifest.getMainAttributes().putValue("MIDlet-Version", version);
        UPDATE_JAR.getParentFile().mkdirs();
        // The jar holds only a manifest; its MIDlet-Version is the version published.
        new JarOutputStream(new FileOutputStream(UPDATE_JAR), manifest).close();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        // After the MIDlet exits, the launcher is shown; it is reported as null.
        return MIDletBridge.getMIDletContext().isLauncher() ? null : display().getCurrent();
    }

    static String title() {
        Displayable d = current();
        return d == null ? null : d.getTitle();
    }

    /** Waits until the screen with this title is shown. */
    static void waitFor(String title) throws Exception {
        // 200 tries of 50 ms each give about 10 s.
        for (int i = 0; i < 200 && !title.equals(title()); i++) Thread.sleep(50);
        if (!title.equals(title())) fail("expected screen " + title + ", shown:\n" + screen());
    }

    /** Waits until the screen shows this text, and returns the screen. */
    static String see(String text) throws Exception {
        for (int i = 0; i < 200 && !screen().contains(text); i++) Thread.sleep(50);
        if (!screen().contains(text)) fail("expected " + text + " on:\n" + screen());
        return screen();
    }

    /** Waits until the MIDlet's requests are answered and the screens they set are shown. */
    static void settle() throws Exception {
        // The MIDlet's requests run on MIDletThreads, so the first wait lasts until none are
        // alive. callSerially then runs on the event thread after the events queued before it, so
        // the screens set by the callbacks are current. The wait is capped at 10 s, and a timeout
        // is not checked.
        for (int i = 0; i < 200 && fetching(); i++) Thread.sleep(50);
        CountDownLatch shown = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(shown::countDown);
        shown.await(10, TimeUnit.SECONDS);
    }

    /** Whether a thread of the MIDlet's, a request to the server, still runs. */
    static boolean fetching() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof MIDletThread && thread.isAlive()) return true;
        }
        return false;
    }

    /** Presses the command with this label on the current screen and waits for what it shows. */
    static void press(String label) throws Exception {
        stay(label);
        settle();
    }

    /** Presses the command with this label on the current screen, which stays. */
    static void stay(String label) throws Exception {
        Displayable d = current();
        // getCommands is not public lcdui API, so it is reached by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector) commands.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, d);
                return;
            }
        }
        fail("no command " + label + " on:\n" + screen());
    }

    /** Selects the first row of the current list that starts with this text, and waits. */
    static void choose(String row) throws Exception {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            // The first row starting with the text wins, so a short prefix can match an earlier
            // row.
            if (list.getString(i).startsWith(row)) {
                list.setSelectedIndex(i, true);
                // This is the command an IMPLICIT list fires on selection.
                display().commandAction(List.SELECT_COMMAND, list);
                settle();
                return;
            }
        }
        fail("no row " + row + " in:\n" + screen());
    }

    /** Dismisses the alert shown, and waits for the screen behind it. */
    static void dismiss() throws Exception {
        // DISMISS_COMMAND is the command an alert has when it has none of its own.
        display().commandAction(Alert.DISMISS_COMMAND, current());
        settle();
    }

    /** Types into the text box, or into the field of the form whose label starts with this text. */
    static void type(String label, String text) {
        Displayable d = current();
        if (d instanceof TextBox) {
            ((TextBox) d).setString(text);
            return;
        }
        Form form = (Form) d;
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof TextField && item.getLabel().startsWith(label)) {
                ((TextField) item).setString(text);
                return;
            }
        }
        fail("no field " + label + " on:\n" + screen());
    }

    /** Picks the entry of the form's choice group whose label starts with this text. */
    static void pick(String label, int index) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof ChoiceGroup && form.get(i).getLabel().startsWith(label)) {
                ChoiceGroup group = (ChoiceGroup) form.get(i);
                // index is zero-based.
                group.setSelectedIndex(index, true);
                return;
            }
        }
        fail("no choice " + label + " on:\n" + screen());
    }

    /** The list's rows. */
    static java.util.List<String> rows() {
        List list = (List) current();
        java.util.List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) rows.add(list.getString(i));
        return rows;
    }

    /** The current screen as text: its title, then its rows, items or message, one a line. */
    static String screen() {
        Displayable d = current();
        if (d == null) return "(no screen)";
        // A null title prints as "null".
        StringBuilder text = new StringBuilder(String.valueOf(d.getTitle()));
        if (d instanceof Alert) text.append('\n').append(((Alert) d).getString());
        if (d instanceof TextBox) text.append('\n').append(((TextBox) d).getString());
        if (d instanceof List) for (String row : rows()) text.append('\n').append(row);
        if (d instanceof Form) {
            Form form = (Form) d;
            for (int i = 0; i < form.size(); i++) {
                Item item = form.get(i);
                // A null label adds nothing, but the line break still separates the items.
                text.append('\n').append(item.getLabel() == null ? "" : item.getLabel());
                if (item instanceof StringItem) text.append(((StringItem) item).getText());
                if (item instanceof TextField) text.append(((TextField) item).getString());
            }
        }
        return text.toString();
    }

    /** The key that the stand-in "sent by SMS" to this phone, read from its console. */
    static String key(String phone) throws Exception {
        // Pattern.quote keeps the "+" of the number literal.
        Pattern sms = Pattern.compile("SMS to " + Pattern.quote(phone) + ": key (\\d+)");
        for (int i = 0; i < 100; i++) {
            synchronized (console) {
                // Scanning from the newest line means a repeated key request returns the latest
                // key. 100 tries of 50 ms each give about 5 s.
                for (int j = console.size() - 1; j >= 0; j--) {
                    Matcher m = sms.matcher(console.get(j));
                    if (m.matches()) return m.group(1);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no SMS to " + phone);
    }

    /** Searches the address directory from its form: types the letters, chooses the row. */
    static void search(String letters, String row) throws Exception {
        type("Первые", letters);
        press("Далее");
        choose(row);
    }

    /** Adds a route point from the address search: the letters typed, the row chosen. */
    static void addPoint(String letters, String row) throws Exception {
        press("Добавить");
        choose("Ввести адрес");
        search(letters, row);
    }

    /** Builds the route of two stops from the main menu: the route list. */
    static void twoStops() throws Exception {
        choose("Заказать такси");
        addPoint("Вок", "ост.Вокзал");
        addPoint("Аэр", "Аэропорт");
    }

    /** Chooses the first city, asks the key for this phone by SMS, saves both: the main menu. */
    static String signIn(String phone) throws Exception {
        String city = rows().get(0);
        city = city.substring(0, city.indexOf('('));
        press("Выбрать");
        press("Да");
        type("Телефон", phone);
        press("Получить пароль");
        // Closes the alert saying the key was sent.
        dismiss();
        type("Ключ", key(phone));
        press("Сохранить");
        // The main menu title names the city once sign-in has succeeded.
        waitFor("Главное меню (" + city + ")");
        return city;
    }
}
