// Stand-in for the phone's camera: the members of the MMAPI VideoControl that SurveyApp2 calls.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

    /**
     * MMAPI also defines USE_DIRECT_VIDEO; this stub omits it.
     */
    int USE_GUI_PRIMITIVE = 0;

    Object initDisplayMode(int mode, Object arg);

    byte[] getSnapshot(String imageType) throws MediaException;
}
