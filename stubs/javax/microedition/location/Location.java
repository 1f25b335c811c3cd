// Stand-in for the phone's GPS device (JSR-179): one fix from the provider.
package javax.microedition.location;

public class Location {

    private final QualifiedCoordinates coordinates;

    Location(QualifiedCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }
}
