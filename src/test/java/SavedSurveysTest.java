/*
 * A Household survey first fails to save because a plain file sits where the unSent folder goes,
 * then saves into a file named eight digits, underscore, six digits, underscore, digits. Sending
 * it while the server is stopped keeps the file; with a new server it is posted byte for byte and
 * removed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class SavedSurveysTest {

    static void sendSaved(File saved) throws Exception {
        Phone.press("Exit");
        Phone.waitFor("Select a form to complete");
        Phone.choose("Send Saved Surveys");
        // The Unsent Data list must hold exactly this one file before it is chosen.
        assertEquals(saved.getName() + "|", Phone.entries((List) Phone.waitFor("Unsent Data")));
        Phone.choose(saved.getName());
    }

    /** Save with a file where the unSent folder goes: the error is shown and the form stays. */
    static void saveFailsOnTheCard(String formName) throws Exception {
        File unSent = new File(Phone.card, "unSent");
        // An empty file at E:/unSent keeps a folder of that name from being made, so Save fails
        // and shows the Info alert.
        Phone.write(unSent, "");
        Phone.press("Save");
        Phone.dismiss("Info");
        Phone.waitFor(formName);
        // The file is removed so that the next Save can make the folder.
        unSent.delete();
    }

    @Test
    public void savedSurveyStaysWhileTheServerIsGoneThenIsSentAndDeleted() throws Exception {
        SendTest.household();
        saveFailsOnTheCard("Household");
        Phone.press("Save");
        assertTrue(Phone.text(Phone.waitFor("Completed")).contains("The Survey has been successfully saved"));
        File saved = Phone.saved()[0];
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}_\\d+"));
        byte[] survey = Files.readAllBytes(saved.toPath());

        Phone.server.stop(0);
        sendSaved(saved);
        assertTrue(Phone.text(Phone.waitFor("Completed")).contains("Try again later"));
        assertTrue(saved.exists());

        Phone.server(Phone.stubFile("fif.xml"));
        sendSaved(saved);
        assertTrue(Phone.text(Phone.waitFor("Completed")).contains("successfully submitted"));
        assertArrayEquals(survey, Files.readAllBytes(new File(Phone.received, "upload-001").toPath()));
        assertEquals(0, Phone.saved().length);
    }
}
