/*
 * With forms already on the card and no server set up, start lists the stored forms followed by
 * the two fixed entries.
 */
import static org.junit.Assert.assertEquals;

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
}
