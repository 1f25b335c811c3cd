/*
 * With no forms on the card and the server stopped, starting shows the GPRS failure alert and then
 * the NETWORK UNAVAILABLE screen, writes no forms file, and its Exit ends the MIDlet.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class NetworkErrorTest {

    @Test
    public void firstRunWithoutServerShowsTheErrorScreenWhoseExitEnds() throws Exception {
        Phone.card(null);
        Phone.server(Phone.stubFile("fif.xml"));
        Phone.server.stop(0);
        Phone.start();
        Phone.dismiss("Failed to connect to GPRS. Try again Later");
        Phone.waitFor("NETWORK UNAVAILABLE");
        assertFalse(new File(Phone.card, "FIF/fif").exists());
        Phone.press("Exit");
        assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
    }
}
