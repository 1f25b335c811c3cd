import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class SavedSurveysTest {

    /** Saves the Household survey and opens the list of saved surveys; returns the saved file. */
    static File saveAndList() throws Exception {
        SendTest.household();
        Phone.press("Save");
        assertTrue(Phone.text(Phone.waitFor("Completed")).contains("The Survey has been successfully saved"));
        Phone.press("Exit");
        Phone.waitFor("Select a form to complete");
        Phone.choose("Send Saved Surveys");
        File saved = Phone.saved()[0];
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}"));
        assertEquals(saved.getName() + "|", Phone.entries((List) Phone.waitFor("Unsent Data")));
        return saved;
    }

    @Test
    public void savedSurveyIsSentAndDeleted() throws Exception {
        File saved = saveAndList();
        byte[] survey = Files.readAllBytes(saved.toPath());
        Phone.choose(saved.getName());
        assertTrue(Phone.text(Phone.waitFor("Completed")).contains("successfully submitted"));
        assertArrayEquals(survey, Files.readAllBytes(new File(Phone.received, "upload-001").toPath()));
        assertEquals(0, Phone.saved().length);
    }

    @Test
    public void savedSurveyStaysWhenTheServerIsGone() throws Exception {
        File saved = saveAndList();
        Phone.server.stop(0);
        Phone.choose(saved.getName());
        assertTrue(Phone.text(Phone.waitFor("Completed")).contains("Try again later"));
        assertTrue(saved.exists());
    }
}
