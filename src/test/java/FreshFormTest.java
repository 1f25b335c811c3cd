/*
 * After the Clinic form is sent with a Beds answer and a photo, New shows the form again with both
 * text fields empty and no photo. The next send then carries the new name but no file part.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class FreshFormTest {

    @Test
    public void newClearsTheAnswersAndThePhotoForTheNextRespondent() throws Exception {
        Phone.card(Phone.stubFile("fif.xml"));
        Phone.server(Phone.stubFile("fif.xml"));
        System.setProperty("gps.position", "-1.2864,36.8172,1661");
        System.setProperty("camera.image", "stubs/camera.png");
        Phone.start();
        CameraTest.openClinic();
        Phone.answer("Beds", "12");
        CameraTest.capture();
        Phone.waitFor("Clinic");
        Phone.press("Send");
        Phone.waitFor("Completed");

        Phone.press("New");
        Form form = (Form) Phone.waitFor("Clinic");
        // Items 0 and 1 are the Clinic name and Beds fields, in the order FormScreenTest checks.
        assertEquals("", ((TextField) form.get(0)).getString());
        assertEquals("", ((TextField) form.get(1)).getString());
        assertEquals(0, CameraTest.photos());
        Phone.answer("Clinic name", "Kibera North");
        Phone.press("Send");
        Phone.waitFor("Completed");
        String second = Phone.read(new File(Phone.received, "upload-002"));
        assertTrue(second.contains(Phone.part("c1", "Kibera North")));
        // A filename= in the second upload would mean the first respondent's photo was sent again.
        assertFalse(second.contains("filename="));
    }
}
