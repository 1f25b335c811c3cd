// Stand-in for the phone's GPS device (JSR-179). The receiver's position is the system property
// gps.position, "lat,lon,alt"; without it the provider has no fix and getLocation fails.
package javax.microedition.location;

public class LocationProvider {

    // a receiver takes a moment to get its fix
    private static final long FIX_MILLIS = 1000;

    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        return new LocationProvider();
    }

    public Location getLocation(int timeout) throws LocationException, InterruptedException {
        // Timeout ignored here; JSR-179 fails with LocationException once timeout seconds pass.
        Thread.sleep(FIX_MILLIS);
        String position = System.getProperty("gps.position");
        if (position == null) {
            throw new LocationException("no fix: gps.position is not set");
        }
        String[] part = position.split(",");
        return new Location(new QualifiedCoordinates(Double.parseDouble(part[0].trim()),
                Double.parseDouble(part[1].trim()), Float.parseFloat(part[2].trim())));
    }

    public void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge) {
        // no listener is kept: the stand-in has no periodic updates to deliver
    }

    public void reset() {
        // nothing is pending between calls of getLocation
    }
}
