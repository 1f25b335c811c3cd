/*
 * Back and Exit each return to the form list. Cancel during a send that hangs returns to the list
 * and stays there. Exit from the list stops the download thread and ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class NavigationTest {

    @Test
    public void backExitAndCancel() throws Exception {
        SendTest.household();
        Phone.press("Back");
        Phone.open("Household");
        Phone.press("Send");
        Phone.waitFor("Completed");
        Phone.press("Exit");

        SendTest.fillHousehold();
        // The proxy is pointed at a socket that accepts but never answers, so the send stays on
        // Working until Cancel.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            Phone.press("Send");
            Phone.waitFor("Working ...");
            try (Socket accepted = silent.accept()) {
                Phone.press("Cancel");
                Phone.waitFor("Select a form to complete");
            }
        }
        // The pause gives a late result of the cancelled send time to replace the list.
        Thread.sleep(500);
        assertEquals("Select a form to complete", Phone.screen().getTitle());

        Field download = SurveyApp2.class.getDeclaredField("ConMan");
        download.setAccessible(true);
        Thread thread = (Thread) download.get(Phone.midlet);
        Phone.press("Exit");
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
    }
}
