import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

/** Starts SurveyApp2 in MicroEmulator as the host does, and reads and works its screens. */
public class Phone {

    static File home;
    static File card;
    static SurveyApp2 midlet;
    static HttpServer server;
    static File served;
    static File received;

    /** A fresh user.home holding the memory card root E:, with the stored forms file if given. */
    static File card(String storedForms) throws Exception {
        home = Files.createTempDirectory("phone").toFile();
        // The folder the emulator's file system uses as root E: under user.home.
        card = new File(home, ".microemulator/filesystem/E:");
        card.mkdirs();
        if (storedForms != null) {
            write(new File(card, "FIF/fif"), storedForms);
        }
        // Must be set before start(), since the emulator finds the card through user.home.
        System.setProperty("user.home", home.getPath());
        return card;
    }

    /** The survey server stand-in on a free loopback port, reached through the proxy setting. */
    static void server(String forms) throws Exception {
        // home comes from card(), so card() must be called first.
        served = new File(home, "fif.xml");
        received = new File(home, "received");
        write(served, forms);
        // Port 0 takes a free port, and the port really taken is read back for the proxy.
        server = SurveyServer.start(0, served, received);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    static String stubFile(String name) throws Exception {
        // ISO-8859-1 maps each byte to one char and back, so bytes go through strings unchanged; a
        // UTF-8 é stays two chars.
        return new String(Files.readAllBytes(new File("stubs", name).toPath()), "ISO-8859-1");
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
    }

    /** Starts the MIDlet; once a test class, as MicroEmulator keeps static state. */
    static void start() throws Exception {
        // The phone window has its fonts loaded before the MIDlet runs; headless, the first screen
        // would load them while the MIDlet's threads are already changing screens.
        new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics().stringWidth("0");
        // The system class loader lets the tests see the MIDlet's own classes, and the FileSystem
        // implementation provides E:.
        Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem",
                "--propertiesjad", "SurveyApp2.jad", "SurveyApp2"});
        midlet = (SurveyApp2) MIDletBridge.getCurrentMIDlet();
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        // Chars above 255 cannot be encoded and are written as '?'.
        Files.write(file.toPath(), text.getBytes("ISO-8859-1"));
    }

    /** The screen shown. Display.getDisplay(midlet) is not called here: it makes the MIDlet's
     *  Display when there is none yet, and would race the MIDlet's own first call. */
    static Displayable screen() {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    /** Waits until the screen with this title is shown. */
    static Displayable waitFor(String title) throws Exception {
        // 200 tries of 50 ms give a screen about 10 s to appear.
        for (int i = 0; i < 200; i++) {
            Displayable shown = screen();
            if (shown != null && title.equals(shown.getTitle())) {
                return shown;
            }
            Thread.sleep(50);
        }
        fail("no screen \"" + title + "\"; shown: " + (screen() == null ? null : screen().getTitle()));
        // Never reached after fail, but the method must return.
        return null;
    }

    /** Waits for the alert with this text (or title) and dismisses it, which shows the screen under it. */
    static void dismiss(String text) throws Exception {
        // Stops early when an alert's text or title matches; otherwise it gives up after about 10
        // s.
        for (int i = 0; i < 200 && !(screen() instanceof Alert
                && (text.equals(((Alert) screen()).getString()) || text.equals(screen().getTitle()))); i++) {
            Thread.sleep(50);
        }
        assertTrue("no alert \"" + text + "\"; shown: " + screen().getTitle(), screen() instanceof Alert);
        // Dismissing goes through the emulator's command path, as a key press would, so the
        // MIDlet's listener runs.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, screen());
    }

    /** Gives the command with this label on the current screen, as the emulator does on a key press. */
    static void press(String label) throws Exception {
        Displayable shown = screen();
        for (Object command : commands(shown)) {
            if (((Command) command).getLabel().equals(label)) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) command, shown);
                return;
            }
        }
        fail("no command " + label + " on " + shown.getTitle());
    }

    static Vector commands(Displayable shown) throws Exception {
        // getCommands is not public, so it is called by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return (Vector) commands.invoke(shown);
    }

    /** Chooses the entry with this text in the list shown. */
    static void choose(String entry) throws Exception {
        List list = (List) screen();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                // The entry is selected before SELECT_COMMAND, because the MIDlet reads the
                // selected index.
                list.setSelectedIndex(i, true);
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        fail("no entry " + entry);
    }

    /** Chooses a form in the list and waits for its screen. */
    static Form open(String formName) throws Exception {
        waitFor("Select a form to complete");
        choose(formName);
        // A form's title is its name.
        return (Form) waitFor(formName);
    }

    /** Answers the item with this label: the text of a text box, the entry of a choice (ticked). */
    static void answer(String label, String value) {
        Form form = (Form) screen();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            // The first item whose label matches is answered.
            if (item instanceof TextField && label.equals(item.getLabel())) {
                ((TextField) item).setString(value);
                return;
            }
            if (item instanceof ChoiceGroup && label.equals(item.getLabel())) {
                ChoiceGroup choice = (ChoiceGroup) item;
                for (int c = 0; c < choice.size(); c++) {
                    if (choice.getString(c).equals(value)) {
                        // On a multiple choice this adds a tick without clearing the others, so
                        // answering Crops twice ticks both.
                        choice.setSelectedIndex(c, true);
                        return;
                    }
                }
            }
        }
        // Also reached when the label exists but no entry of the choice has this value.
        fail("no item " + label + " with " + value);
    }

    /** The texts of the form's string items. */
    static String text(Displayable shown) {
        StringBuilder all = new StringBuilder();
        Form form = (Form) shown;
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof StringItem) {
                all.append(((StringItem) form.get(i)).getText());
            }
        }
        return all.toString();
    }

    /** A form field as the upload carries it. */
    static String part(String name, String value) {
        // The trailing CRLF makes the value end exactly, so part("h2", "6") does not match a value
        // of 61.
        return "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n";
    }

    /** The surveys saved on the memory card, under E:/unSent. */
    static File[] saved() {
        File[] files = new File(card, "unSent").listFiles();
        // listFiles gives null when unSent is missing or is a file, and that becomes an empty
        // array.
        return files == null ? new File[0] : files;
    }

    static String entries(List list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // Every entry, the last too, is followed by '|'.
            all.append(list.getString(i)).append('|');
        }
        return all.toString();
    }
}
