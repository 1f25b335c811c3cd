/*
 * A worker thread that, when woken, fetches the surveys XML over HTTP and stores it on the
 * device's file system, or loads the stored copy at startup. The run loop waits on this object's
 * monitor; go() wakes it, and the MIDlet's downloadFIFandSave and readXMLfile flags choose the
 * job. terminate() clears the loop flag and wakes the thread so run returns. Connect accepts a
 * response only if it begins with "<Forms>", then saves it through saveFIF and hands the text to
 * the MIDlet. readFIF puts the saved text into the MIDlet's xmlFIF.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.TextField;

public class downloadManager extends Thread
{ 
    private SurveyApp2 mMIDlet;
    private HttpConnection mHttpConnection;
    private boolean mTrucking; 
    private boolean mCancel;

    public static String folderPath="file:///E:/FIF";
    public static String fifName="fif";

    public static String externalDownloadUrl="http://surveys.example/mobile/FIF/fif.xml";
    public static String internalDownloadUrl="http://192.168.1.253/mobile/FIF/fif.xml";
    
    public downloadManager(SurveyApp2 midlet) {
    	mMIDlet = midlet;
        mTrucking = true;
    }

    class SurveyField {
        public String title;
        public String type;
        public String code;
        public TextField formField;

        public SurveyField() {}
    }
    
        public synchronized void run() {
            while (mTrucking) { //loop in run until "stop" method is called.
            	//Wait until notify method is called, unless startApp asked for the stored file first.
                try {
                	// The wait is skipped while a stored-file read is pending, so the startup read
                	// runs at once; wait() is legal here only because run is synchronized.
                	if(mMIDlet.readXMLfile == false) wait();
                } 
                catch (InterruptedException ie) {
                	
                }
                //Is stop method called?
                if(mTrucking){
                	// The download flag is tested first, so if both flags are set the download
                	// runs now and the read runs on the next pass without waiting.
                	if(mMIDlet.downloadFIFandSave == true){
                		//download xml file and save
                    	Connect();
                    	//we are done downloading
                    	mMIDlet.downloadFIFandSave = false;
                	}else if(mMIDlet.readXMLfile == true){
                		// Cleared before reading so the next pass goes back to waiting.
                		mMIDlet.readXMLfile = false;
                		if(readFIF()){
                			mMIDlet.switchDisplayable(null, mMIDlet.getList());
                		}else{
                			// With no stored file, or an empty one, first-time setup is shown and
                			// a download starts.
                			mMIDlet.switchDisplayable(null, mMIDlet.firstTimeSetup());
                			Connect();
                		}
                	}
                }else{
                	return; //return from "run" method. Its the normal way to stop a thread.
                }
            }
        }
        
    	    public synchronized void go() {
    	        notify();
    	    }
    	    
    	    /**
    	     * Not synchronized, because run holds the monitor for the whole download; closing the
    	     * connection here makes the blocked read in Connect throw, and mCancel tells Connect's
    	     * catch to skip its own cleanup.
    	     */
    	    public void cancel(){
    	    	try
    	    	{
    	    		mCancel = true;
    	    		mMIDlet.sendData = false;
    	    		mMIDlet.getform = false;
    	    		if(mHttpConnection !=null){
    	    			mHttpConnection.close();
    	    		}
    	    		mMIDlet.switchDisplayable(null, mMIDlet.list);
    	    	} catch (IOException e) {
    	    		mMIDlet.switchDisplayable(null, mMIDlet.list);
    		    }
    	    }
    	    
        public synchronized void terminate(){
        	mTrucking = false; //end the loop in "run" method.
        	notify(); //notify the "run" method, to wake up and return.
        }

    public void Connect() {
        InputStream is=null;
    	StringBuffer sb=new StringBuffer();
        try {
			
			// The true argument asks the connection to raise timeout exceptions.
			mHttpConnection = (HttpConnection)Connector.open(externalDownloadUrl,Connector.READ_WRITE,true);
			mHttpConnection.setRequestMethod(HttpConnection.GET);
			is = mHttpConnection.openInputStream();		
			int ch=0;
			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
            while((ch=is.read())!=-1){
	  			bytes.write(ch);
	  		}
			sb.append(new String(bytes.toByteArray(), "UTF-8")); //the forms file is UTF-8
			is.close();
			mHttpConnection.close();
			
		} catch (IOException x) {
			// After a cancel, the connection was already closed by cancel, so the cleanup is
			// skipped; mCancel is then reset for the next download.
			if(mCancel == false){
				try {
					if (is != null ) {
					   is.close();
					}
					if (mHttpConnection!=null){
					   mHttpConnection.close();
				    }
				} catch (IOException ex) {
				}
			}
			mCancel = false;
		} 
		// On any failure sb stays empty, so this test fails and an error alert is shown instead.
		if(sb.toString().startsWith("<Forms>"))
        {   	
			saveFIF(sb.toString());
			mMIDlet.xmlFIF =sb.toString();
			mMIDlet.newListAvailable = true;
			mMIDlet.switchDisplayable(new Alert("Info", "New Surveys have been successfully downloaded", null, AlertType.INFO), mMIDlet.getList());
        }
		else{ 
			// The flag is still set on a user-requested download, which returns to the list; on
			// the first-time setup path the network error screen is shown.
			if(mMIDlet.downloadFIFandSave ==true){
				mMIDlet.errorAlert(mMIDlet.getList());
			}else{
				mMIDlet.errorAlert(mMIDlet.networkError());
			}
		}
    }
    
    
    
    public void saveFIF(String xmlFIF){
    	
    	createFIFfolder();
    	// Encodes with the platform default charset, the same one readFIF uses to decode.
    	byte[] byteFIF =xmlFIF.getBytes();
    	String filePath=folderPath+"/"+fifName;
		try {
			FileConnection filecon = (FileConnection)Connector.open(filePath, Connector.READ_WRITE);

			if( !filecon.exists() ){
				filecon.create();
			}
			else {
				// Deleting and recreating ensures no bytes of a longer old file remain after the
				// write.
				filecon.delete();
				filecon.create();
			}

			OutputStream os = filecon.openOutputStream();
			os.write(byteFIF);
			os.flush();
			os.close();
			filecon.close();
			
		} catch(Exception ex) {
			mMIDlet.alertD(ex.toString(),mMIDlet.WaitWhileUploading);
		}
    }
    
    public void createFIFfolder(){
 
    	try{
    	// Ensures the parent folder exists before saveFIF opens the file; failures are ignored
    	// here and surface in saveFIF's catch.
    	FileConnection fconn = (FileConnection)Connector.open(folderPath, Connector.READ_WRITE);
    	if (!fconn.exists()) {
			fconn.mkdir();
		}
		fconn.close();
		
    	}catch(IOException ioe)
	    {
	    }
	    catch(Exception ex)
	    {
	    }
    
    }
    
    
 
    public boolean readFIF(){
    	boolean fifExists = false;
    	try{
			FileConnection fileConn = (FileConnection)
				Connector.open(folderPath+"/"+fifName, Connector.READ_WRITE);

			if( fileConn.exists() ){

				InputStream fis = fileConn.openInputStream();
				byte[] readData=null;
				int bytesRead 	= 0;
				// A zero-size file is treated as missing, so fifExists stays false.
				long overallSize = fileConn.fileSize();
				if(overallSize>0)
				{
					fifExists = true;
					readData=new byte[(int)overallSize];
					// Reads in chunks of at most 512 bytes; a 1300-byte file takes 512, 512, then
					// 276. A read returning zero or less adds nothing and the loop tries again.
					while(bytesRead<overallSize){
						int chunkSize=512;
						int chunk=chunkSize;
						if(((overallSize-bytesRead)<chunkSize)){
							chunk=(int)(overallSize-bytesRead);
						}
						int count = fis.read(readData,bytesRead,chunk);
						if( count > 0 )
							bytesRead += count;
					}
					
					mMIDlet.xmlFIF = new String(readData);
				}
				fis.close();
			}
			fileConn.close();

		} catch( Exception ex ) {
    	}
    	// Cleared again so that run waits on its next pass.
    	mMIDlet.readXMLfile = false;
    	return fifExists;
    }
    
    
}
