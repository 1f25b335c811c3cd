// Stand-in for the phone's GPS device (JSR-179): coordinates as the provider reports them.
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {

    public QualifiedCoordinates(double latitude, double longitude, float altitude) {
        super(latitude, longitude, altitude);
    }
}
