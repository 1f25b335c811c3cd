/*
 * household() starts the MIDlet with the same forms on the card and the server, then fills the
 * Household form; fillHousehold alone refills it from the list. A send posts the phone and survey
 * ids and each answer under its field code. When the server is stopped, Send saves the survey to
 * unSent instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class SendTest {

    /** Starts with the stand-in server and fills in the Household form, which has no photo or GPS. */
    static void household() throws Exception {
        String forms = Phone.stubFile("fif.xml");
        Phone.card(forms);
        Phone.server(forms);
        Phone.start();
        fillHousehold();
    }

    static void fillHousehold() throws Exception {
        Phone.open("Household");
        Phone.answer("Head of household", "Amina Otieno");
        Phone.answer("Members", "6");
        Phone.answer("Roof", "Thatch");
        Phone.answer("Water source", "Don't know");
        Phone.answer("Crops", "Maize");
        Phone.answer("Crops", "Cassava");
    }

    @Test
    public void sendPostsEveryAnswerAndAFailedSendIsSaved() throws Exception {
        household();
        Phone.press("Send");
        assertTrue(Phone.text(Phone.waitFor("Completed")).contains("successfully sent"));
        String upload = Phone.read(new File(Phone.received, "upload-001"));
        assertTrue(upload.contains(Phone.part("phoneId", "356938035643809")));
        assertTrue(upload.contains(Phone.part("surveyId", "HH01")));
        assertTrue(upload.contains(Phone.part("h1", "Amina Otieno")));
        assertTrue(upload.contains(Phone.part("h2", "6")));
        // Choice answers go as numbers, not their text: Thatch is sent as 2 and Don't know as 99.
        assertTrue(upload.contains(Phone.part("h3", "2")));
        assertTrue(upload.contains(Phone.part("h4", "99")));
        // Each ticked box of the Crops choice gets its own part, named by the box's code and
        // carrying a number.
        assertTrue(upload.contains(Phone.part("maize", "1")));
        assertTrue(upload.contains(Phone.part("cassava", "3")));
        // The unticked Beans box sends nothing.
        assertFalse(upload.contains("beans"));

        Phone.press("Exit");
        fillHousehold();
        Phone.server.stop(0);
        Phone.press("Send");
        // Stopping the server makes the send fail, and the survey is kept on the card with the
        // same answer parts.
        assertTrue(Phone.text(Phone.waitFor("Completed")).contains("Survey has been saved to phone"));
        assertEquals(1, Phone.saved().length);
        assertTrue(Phone.read(Phone.saved()[0]).contains(Phone.part("h1", "Amina Otieno")));
    }
}
