// Stand-in for the phone's GPS device (JSR-179): only the members GPS.java calls.
package javax.microedition.location;

public class Coordinates {

    private final double latitude;
    private final double longitude;
    private final float altitude;

    public Coordinates(double latitude, double longitude, float altitude) {
        // Unlike JSR-179, ranges go unchecked.
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }
}
