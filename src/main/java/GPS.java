/*
 * Runs as a background thread that, each time go() wakes it, asks the location API for one fix and
 * copies latitude, longitude and altitude into the midlet's fix array. The static stopGPSOperation
 * flag is shared by run, getGPS and stopGPS: false while a fix is wanted, true otherwise. stopGPS
 * resets the provider so a pending fix ends early, and getGPS then skips both the result and the
 * failure alert. A go() that arrives while run is not waiting, including during a fix, is lost.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;

public class GPS extends Thread {

	private SurveyApp2 mMIDlet;                     
	Display d;
	Criteria criteria;

	private boolean mTrucking;  
	public static boolean stopGPSOperation;

	static LocationProvider provider;

	public GPS(SurveyApp2 midlet) { 
		mMIDlet = midlet;
		mTrucking = true; 
		stopGPSOperation=true;

		criteria = new Criteria();		


	} 

	public void run() {
		while (mTrucking){

			// wait for signal to get current gps location; the fix itself runs outside the lock,
			// so go() never waits for it
			synchronized(this){
				try{
					wait();
				}
				catch(InterruptedException ie){
				}
			}

			if (mTrucking) {                            
				stopGPSOperation=false;
				getGPS();
				stopGPSOperation=true;
			}
		}
	}


	public void getGPS(){
		criteria.setCostAllowed(true);
		criteria.setPreferredPowerConsumption(Criteria.NO_REQUIREMENT);

		try{                
			provider = LocationProvider.getInstance(criteria);
			// Blocks for up to 90 seconds; a reset() from stopGPS ends this wait with an
			// exception.
			Location location = provider.getLocation(90);                

			//if stopGPSOperation is true stop operation
			if(stopGPSOperation){
				stopGPSOperation=false;
				return;
			} else {               
				Coordinates coordinates = location.getQualifiedCoordinates();                  

				if (coordinates != null) {
					double latitude  = coordinates.getLatitude();
					double longitude = coordinates.getLongitude();
					double altitude  = coordinates.getAltitude();                    

					// The array order is fixed: index 0 latitude, 1 longitude, 2 altitude.
					mMIDlet.fix[1]=longitude;
					mMIDlet.fix[0]=latitude;
					mMIDlet.fix[2]=altitude;
				
					if(mMIDlet.getDisplay().getCurrent() == mMIDlet.form) mMIDlet.alertD("The GPS co-ordinates of your location have been successfully obtained and shall be submitted with the rest of your data", mMIDlet.form); 
				}                  

			}
			provider=null;
		}catch(Exception e){       
			// a fix that was stopped is no failure
			if(!stopGPSOperation && mMIDlet.getDisplay().getCurrent() == mMIDlet.form) mMIDlet.alertD("Unable to obtain location information.", mMIDlet.form); 
		}
	}

	public void stopGPS(){
		try{
			if(provider!=null)
			{
				stopGPSOperation=true;
				provider.setLocationListener(null, -1, 0, 0); 
				provider.reset();    	            
			}

		}catch(Exception e){
		}	
	}

	public synchronized void go() {
		// Wakes run only if it is blocked in wait().
		notify();
	} 
}
