import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

    static final String LISTED = "Household|Water point|Clinic|Get New Surveys|Send Saved Surveys|";

    @Test
    public void storedFormsAreListed() throws Exception {
        Phone.card(Phone.stubFile("fif.xml"));
        Phone.start();
        assertEquals(LISTED, Phone.entries((List) Phone.waitFor("Select a form to complete")));
    }

    @Test
    public void firstRunDownloadsAndSavesTheForms() throws Exception {
        Phone.card(null);
        Phone.server(Phone.stubFile("fif.xml"));
        Phone.start();
        Phone.dismiss("New Surveys have been successfully downloaded");
        assertEquals(LISTED, Phone.entries((List) Phone.waitFor("Select a form to complete")));
        assertEquals(Phone.read(Phone.served), Phone.read(new File(Phone.card, "FIF/fif")));
    }

    @Test
    public void firstRunWithoutServerShowsTheNetworkError() throws Exception {
        Phone.card(null);
        Phone.server(Phone.stubFile("fif.xml"));
        Phone.server.stop(0);
        Phone.start();
        Phone.dismiss("Failed to connect to GPRS. Try again Later");
        Phone.waitFor("NETWORK UNAVAILABLE");
        assertFalse(new File(Phone.card, "FIF/fif").exists());
        Phone.press("Exit");
    }
}
