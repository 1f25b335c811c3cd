// Stand-in for the phone's camera: takes the place of MicroEmulator's Manager, whose
// createPlayer(String) returns null. "capture://video" gives a player with a VideoControl;
// without the system property camera.image the phone has no camera and no player is made.
package javax.microedition.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.StringItem;
import javax.microedition.media.control.VideoControl;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!"capture://video".equals(locator)) {
            throw new MediaException("no player for " + locator);
        }
        if (System.getProperty("camera.image") == null) {
            throw new MediaException("no camera: camera.image is not set");
        }
        return new CameraPlayer();
    }

    static class CameraPlayer implements Player, VideoControl {

        private int state = UNREALIZED;

        public void realize() {
            state = REALIZED;
        }

        public void prefetch() {
            state = PREFETCHED;
        }

        public void start() {
            state = STARTED;
        }

        public void stop() {
            state = PREFETCHED;
        }

        public void deallocate() {
            state = REALIZED;
        }

        public void close() {
            state = CLOSED;
        }

        public long setMediaTime(long now) {
            return 0;
        }

        public long getMediaTime() {
            return TIME_UNKNOWN;
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            return "video/x-camera";
        }

        public void setLoopCount(int count) {
        }

        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        public Control[] getControls() {
            return new Control[] { this };
        }

        public Control getControl(String type) {
            return "VideoControl".equals(type) || VideoControl.class.getName().equals(type) ? this : null;
        }

        /**
         * Mode and argument are ignored: every mode gives this StringItem, while MMAPI gives null
         * for USE_DIRECT_VIDEO and shows video on the Canvas passed.
         */
        public Object initDisplayMode(int mode, Object arg) {
            return new StringItem(null, "[camera viewfinder]");
        }

        /** The snapshot is the picture file named by the system property camera.image. */
        public byte[] getSnapshot(String imageType) throws MediaException {
            // The image type is ignored: the file comes back as stored, where MMAPI encodes the
            // snapshot in that format.
            try {
                return Files.readAllBytes(Paths.get(System.getProperty("camera.image")));
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
        }
    }
}
