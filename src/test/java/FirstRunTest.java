/*
 * With no forms file on the card, starting downloads the forms, lists them as StartTest expects,
 * and stores the server's file unchanged at FIF/fif on the card.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class FirstRunTest {

    @Test
    public void formsAreDownloadedSavedAndListed() throws Exception {
        Phone.card(null);
        Phone.server(Phone.stubFile("fif.xml"));
        Phone.start();
        Phone.dismiss("New Surveys have been successfully downloaded");
        assertEquals(StartTest.LISTED, Phone.entries((List) Phone.waitFor("Select a form to complete")));
        assertEquals(Phone.read(Phone.served), Phone.read(new File(Phone.card, "FIF/fif")));
    }
}
