// Stand-in for the phone's GPS device (JSR-179): thrown when the provider has no fix.
package javax.microedition.location;

public class LocationException extends Exception {

    public LocationException(String message) {
        super(message);
    }
}
