/*
 * Get New Surveys is tried three times. A page that is not a forms file gives the GPRS failure
 * alert and leaves the list and the stored file unchanged. A forms file cut inside the Clinic form
 * lists no forms. A file with one more form, named with a non-ASCII letter, lists that form and
 * stores it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class GetNewSurveysTest {

    static final String MARKET = "<Form><FormName>March\u00e9</FormName><FormIdentifier>MK04</FormIdentifier>"
            + "<Field><Title>Stall</Title><Type>Data</Type><Code>m1</Code></Field></Form>";

    @Test
    public void aFileThatIsNotFormsFailsABrokenOneListsNoFormsThenANewFormIsListedAndSaved() throws Exception {
        String forms = Phone.stubFile("fif.xml");
        File stored = new File(Phone.card(forms), "FIF/fif");
        Phone.server("<html>Service unavailable</html>");
        Phone.start();
        Phone.waitFor("Select a form to complete");
        Phone.choose("Get New Surveys");
        Phone.dismiss("Failed to connect to GPRS. Try again Later");
        assertEquals(StartTest.LISTED, Phone.entries((List) Phone.waitFor("Select a form to complete")));
        assertEquals(forms, Phone.read(stored));

        // The text is cut just before the Clinic form's name and closed with end tags, so it ends
        // like a forms file but is broken; only the two fixed entries are listed.
        Phone.write(Phone.served, forms.substring(0, forms.indexOf("<FormName>Clinic")) + "</Form></Forms>");
        Phone.choose("Get New Surveys");
        Phone.dismiss("New Surveys have been successfully downloaded");
        assertEquals("Get New Surveys|Send Saved Surveys|", Phone.entries((List) Phone.waitFor("Select a form to complete")));

        // the server's file is UTF-8
        Phone.write(Phone.served, new String(forms.replace("</Forms>", MARKET + "</Forms>").getBytes("UTF-8"), "ISO-8859-1"));
        Phone.choose("Get New Surveys");
        Phone.dismiss("New Surveys have been successfully downloaded");
        List list = (List) Phone.waitFor("Select a form to complete");
        assertEquals("Household|Water point|Clinic|March\u00e9|Get New Surveys|Send Saved Surveys|", Phone.entries(list));
        assertTrue(Phone.read(stored).contains(MARKET));
    }
}
