// Stand-in for the phone's GPS device (JSR-179): the listener type GPS.java passes to the provider.
package javax.microedition.location;

public interface LocationListener {
}
