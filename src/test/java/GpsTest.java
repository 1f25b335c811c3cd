/*
 * Sends the Water point form twice. With gps.position set, the position is posted under the GPS
 * field's code w2 as Lat, Long and Alt, with the altitude as a float. With the property cleared,
 * the unable-to-locate alert shows and no w2 part is sent, while the Name answer still is.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class GpsTest {

    /** Sends the Water point form, whose GPS field has no Image field beside it. */
    static String sendWaterPoint(String alert, String upload) throws Exception {
        Phone.open("Water point");
        Phone.dismiss(alert);
        Phone.waitFor("Water point");
        Phone.answer("Name", "Borehole 4");
        Phone.press("Send");
        Phone.waitFor("Completed");
        Phone.press("Exit");
        return Phone.read(new File(Phone.received, upload));
    }

    @Test
    public void theFixIsSentUnderTheFieldCodeAndLeftOutWithoutOne() throws Exception {
        Phone.card(Phone.stubFile("fif.xml"));
        Phone.server(Phone.stubFile("fif.xml"));
        Phone.start();
        // The position property is read on each getLocation call, so setting it after start still
        // takes effect.
        System.setProperty("gps.position", "-1.2864,36.8172,1661");
        assertTrue(sendWaterPoint("The GPS co-ordinates of your location have been successfully obtained"
                + " and shall be submitted with the rest of your data", "upload-001")
                .contains(Phone.part("w2", "Lat:-1.2864;Long:36.8172;Alt:1661.0")));

        System.clearProperty("gps.position");
        String upload = sendWaterPoint("Unable to obtain location information.", "upload-002");
        assertTrue(upload.contains(Phone.part("w1", "Borehole 4")));
        assertFalse(upload.contains("\"w2\""));
    }
}
