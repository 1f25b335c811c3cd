// Stand-in for the phone's GPS device (JSR-179): only the members GPS.java calls. The stand-in has
// one receiver, so no criterion changes which provider is given.
package javax.microedition.location;

public class Criteria {

    public static final int NO_REQUIREMENT = 0;

    public void setCostAllowed(boolean costAllowed) {
    }

    public void setPreferredPowerConsumption(int level) {
    }
}
