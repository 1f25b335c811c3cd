/*
 * Camera faults end in an Exception alert and add no photo, a good capture adds one photo, and a
 * second capture replaces it. The photo's c6 part is then found both in the upload sent at once
 * and in the one sent later from the saved surveys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;

import org.junit.Test;

public class CameraTest {

    /**
     * Text of the alert shown when the Clinic form gets a GPS position; openClinic waits for it,
     * so the tests set gps.position before calling openClinic.
     */
    static final String FIXED = "The GPS co-ordinates of your location have been successfully obtained"
            + " and shall be submitted with the rest of your data";

    /** The photos shown on the form. */
    static int photos() {
        Form form = (Form) Phone.screen();
        int photos = 0;
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof ImageItem && ((ImageItem) form.get(i)).getImage() != null) {
                photos++;
            }
        }
        return photos;
    }

    static void capture() throws Exception {
        Phone.press("Camera");
        // Capture is pressed only once CameraForm is shown, because press looks for the command on
        // whatever screen is current.
        Phone.waitFor("CameraForm");
        Phone.press("Capture");
    }

    static void openClinic() throws Exception {
        Phone.open("Clinic");
        Phone.dismiss(FIXED);
        Phone.waitFor("Clinic");
        Phone.answer("Clinic name", "St Mary");
    }

    @Test
    public void photoIsShownReplacedAndSentNowOrLater() throws Exception {
        String photo = Phone.read(new File("stubs/camera.png"));
        // Both strings are read as ISO-8859-1, one char per byte, so the PNG's raw bytes can be
        // matched as text inside the c6 part.
        String filePart = "filename=\"c6\"\r\nContent-Type: image/png\r\nContent-Transfer-Encoding: binary\r\n\r\n"
                + photo + "\r\n--";
        Phone.card(Phone.stubFile("fif.xml"));
        Phone.server(Phone.stubFile("fif.xml"));
        System.setProperty("gps.position", "-1.2864,36.8172,1661");
        Phone.start();
        openClinic();
        Phone.press("Camera");
        Phone.dismiss("Exception");
        Phone.waitFor("Clinic");
        System.setProperty("camera.image", "stubs/missing.png");
        capture();
        // camera.image names a file that does not exist, so the snapshot fails.
        Phone.dismiss("Exception");
        Phone.waitFor("Clinic");
        assertEquals(0, photos());

        System.setProperty("camera.image", "stubs/camera.png");
        capture();
        Phone.waitFor("Clinic");
        assertEquals(1, photos());
        capture();
        Phone.waitFor("Clinic");
        assertEquals(1, photos());
        Phone.press("Send");
        Phone.waitFor("Completed");
        assertTrue(Phone.read(new File(Phone.received, "upload-001")).contains(filePart));

        Phone.press("Exit");
        openClinic();
        assertEquals(0, photos());
        capture();
        Phone.waitFor("Clinic");
        assertEquals(1, photos());
        SavedSurveysTest.saveFailsOnTheCard("Clinic");
        Phone.press("Save");
        Phone.waitFor("Completed");
        SavedSurveysTest.sendSaved(Phone.saved()[0]);
        Phone.waitFor("Completed");
        assertTrue(Phone.read(new File(Phone.received, "upload-002")).contains(filePart));
    }
}
