import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Worker thread that runs one job per go(). It serves sendData first, then sendStoredData, then
 * storeData. send() sets sendingSuccess only on a 200 answer, and the job reads and clears it.
 */
public class UploadManager extends Thread {  
	private SurveyApp2 mMIDlet;
	private HttpConnection mHttpConnection; 
	private boolean mTrucking;
	private boolean mCancel;
	private String unSentFolderName="unSent";
	private String folderPath="";

	private boolean sendingSuccess=false;


	private static String internalUploadUrl = "http://192.168.1.253/~fieldstaff/phoneReciever.php";
	private static String externalUploadUrl = "http://upload.example/mobile/mobile/process.php";
	public UploadManager( SurveyApp2 midlet) {
		mMIDlet = midlet;
		mTrucking = true; 
	}



	/**
	 * The monitor stays held while submitDisplay runs, so go() and terminate() block until the job
	 * ends. cancel() is not synchronized, so it can act during a job.
	 */
	public synchronized void run() {
		while (mTrucking) { 

			try { 
				wait();
			} catch (InterruptedException ie) { 
			} 
			if (mTrucking) { 
				try { 
					submitDisplay(); 
				} 
				catch(Exception ex) {
					ex.printStackTrace();                       
				} 
			} 
		} 
	}



	public synchronized void go() { 
		notify(); 
	} 

	/**
	 * Closing the connection makes a blocked send throw. mCancel then keeps the job from saving
	 * the form or showing a failure, since this method already returns to the list.
	 */
	public void cancel() { 
		try { 
			mCancel = true; 
			mMIDlet.sendData=false;
			mMIDlet.getform=false;
			if (mHttpConnection != null) { 
				mHttpConnection.close(); 
			} 
			mMIDlet.switchDisplayable(null, mMIDlet.list); 
		} 
		catch (IOException ignored) { 
		} 
	} 

	public synchronized void terminate() { 
		mTrucking = false; 
		notify(); 
	} 



	// The following piece of code submits filled forms and displays appropriate information
	public void submitDisplay() throws Exception{
		/*
		 * u is the url. gives info to get the server and link 
		 * variableValueTable is a list of field names with their respective values
		 */
		String u=externalUploadUrl;
		Hashtable variableValueTable=new Hashtable();
		mCancel=false; //a Cancel given before this job does not stop it

		// Each flag is cleared before its work starts, so a job that throws is not repeated by the
		// next go().
		if(mMIDlet.sendData){  //if form submission on new data is selected
			mMIDlet.sendData=false;
			mMIDlet.fieldsToHashtable();
			if(mMIDlet.ImageRawData!=null){
				HttpMultipartRequest req = new
				HttpMultipartRequest(u,mMIDlet.variableValueTable,"sentFromPhone",mMIDlet.imageCode,"image/png",mMIDlet.ImageRawData);
				//allows sending of images based on name, code of the image, image type (image/png), and the image bytes

				req.send();
				// Cleared so that the next job takes the text-only path unless a new image is set.
				mMIDlet.ImageRawData=null;

				// Cleared here so that the next job starts from false.
				if(sendingSuccess){    
					sendingSuccess=false;
					mMIDlet.switchDisplayable(null, mMIDlet.displaySubmitStatus("The information you entered has been successfully sent. Press Exit to finish"));
				}
				else if(!mCancel){
					req.writeToPhone();
					mMIDlet.switchDisplayable(null, mMIDlet.displaySubmitStatus("Sending Survey has failed due to Network problems. \nSurvey has been saved to phone, try sending it later")); 
				}
			}
			else{
				// Send text data
				HttpPostRequest req = new HttpPostRequest(u, mMIDlet.variableValueTable);
				req.send();
				if(sendingSuccess){    
					sendingSuccess=false;
					mMIDlet.switchDisplayable(null, mMIDlet.displaySubmitStatus("The information you entered has been successfully sent. Press Exit to finish"));
				}
				else if(!mCancel){
					req.writeToPhone();
					mMIDlet.switchDisplayable(null, mMIDlet.displaySubmitStatus("Sending Survey has failed due to Network problems. \nSurvey has been saved to phone, try sending it later")); 
				}
			}
		}

		else if(mMIDlet.sendStoredData){ //if form submission is done on a stored form
			mMIDlet.sendStoredData=false;
			// unSentFileName is a bare name. readFile and deleteFile prefix it with the unSent
			// folder.
			HttpPostRequest req = new HttpPostRequest(u, mMIDlet.unSentFileName);
			req.sendStoredData();
			if(sendingSuccess){   
				sendingSuccess=false;
				mMIDlet.switchDisplayable(null, mMIDlet.displaySubmitStatus("The Saved Survey has been successfully submitted. Press Exit to finish"));
			}
			else if(!mCancel) mMIDlet.switchDisplayable(null, mMIDlet.displaySubmitStatus("Sending Saved Survey has failed due to Network problems. Try again later"));                    

		} 
		else if(mMIDlet.storeData){ // if saving the form to phone is required
			mMIDlet.storeData=false;
			mMIDlet.fieldsToHashtable();
			if(mMIDlet.ImageRawData!=null){
				HttpMultipartRequest req = new
				HttpMultipartRequest(u,mMIDlet.variableValueTable,"sentFromPhone",mMIDlet.imageCode,"image/png",mMIDlet.ImageRawData);
				req.writeToPhone();
				mMIDlet.ImageRawData=null;
				mMIDlet.switchDisplayable(null, mMIDlet.displaySubmitStatus("The Survey has been successfully saved"));
			}
			else {
				HttpPostRequest req = new HttpPostRequest(u, mMIDlet.variableValueTable);
				req.writeToPhone();
				mMIDlet.switchDisplayable(null, mMIDlet.displaySubmitStatus("The Survey has been successfully saved")); 

			}
		}
	}




	/**
	 * Class implementing posting a new Form to server whose sending requires sending images along with text values
	 */
	public class HttpMultipartRequest {
		/**
		 * The boundary must not occur in any field value or in the file bytes, or the server will
		 * split the body wrongly.
		 */
		final static String
		BOUNDARY = "----------V2ymHFg03ehbqgZCaKO6jy";
		byte[] postBytes = null;
		String url = null;

		/**
		 *
		 * @param url A String indicating the address to which the request will
		 * be sent.
		 * @param params A Dictionary contanining the key/pair values to be sent
		 * in the request.
		 * @param fileField the name of the field where the bytes will be uploaded from
		 * @param fileName the name of the file where the bytes will be uploaded from
		 * @param fileType the MIME type of the file
		 */
		public HttpMultipartRequest(String url, Hashtable params,
				String fileField, String fileName, String fileType,
				byte[] fileBytes) throws Exception {
			this.url = url;
			String boundary = getBoundaryString();
			String boundaryMessage = getBoundaryMessage(boundary, params,
					fileField, fileName, fileType);
			// The leading CRLF ends the file bytes, because the file part has no line break of its
			// own.
			String endBoundary = "\r\n--" + boundary + "--\r\n";
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// getBytes() uses the platform default encoding for names and values.
			bos.write(boundaryMessage.getBytes());
			bos.write(fileBytes);
			bos.write(endBoundary.getBytes());
			this.postBytes = bos.toByteArray();
			bos.close();
		}

		String getBoundaryString() {
			return BOUNDARY;
		}

		/**
		 * Each field becomes "--B\r\nContent-Disposition: form-data; name=\"k\"\r\n\r\nv\r\n",
		 * followed by the next "--B\r\n". Every value must be a String or the cast throws. Fields
		 * come out in Hashtable order, which is not defined.
		 */
		String getBoundaryMessage(String boundary, Hashtable params,
				String fileField, String fileName, String fileType) {
			StringBuffer res = new StringBuffer("--").append(boundary).append(
			"\r\n");
			Enumeration keys = params.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				String value = (String) params.get(key);
				res.append("Content-Disposition: form-data; name=\"").append(
						key).append("\"\r\n").append("\r\n").append(value)
						.append("\r\n").append("--").append(boundary).append(
						"\r\n");
			}
			res.append("Content-Disposition: file; name=\"").append(fileField)
			.append("\"; filename=\"").append(fileName).append("\"\r\n").append(
			"Content-Type: ").append(fileType).append("\r\n").append(
			"Content-Transfer-Encoding: binary").append("\r\n\r\n");
			return res.toString();
		}

		/**
		 * Posts the request; sets sendingSuccess when the server answers 200.
		 * @throws Exception
		 */
		public void send() throws Exception {
			InputStream is = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				mHttpConnection = (HttpConnection) Connector.open(url); //Open a connection to the given URL
				mHttpConnection.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + getBoundaryString());//Add request data
				mHttpConnection.setRequestMethod("POST");
				OutputStream dout = mHttpConnection.openOutputStream();
				dout.write(this.postBytes);
				dout.close();



				// Only exactly 200 counts as success. Any other code leaves sendingSuccess false
				// and the caller saves the form.
				int resInt = mHttpConnection.getResponseCode();
				if (resInt == HttpConnection.HTTP_OK) {
					sendingSuccess=true;
				}

				is = mHttpConnection.openInputStream();
				int ch;
				while ((ch = is.read()) != -1) {
					bos.write(ch);
				}

			} catch (Exception e) {	
				//Intended for cancelling HTTP operation;
				if (!mCancel) {                      
					try { 
						if (bos != null) {
							bos.close();
						}
						if (is != null) {
							is.close();
						}
						if (mHttpConnection != null) {
							mHttpConnection.close();
						}
					} catch (IOException ignored) { 
					} 
				}
				// This runs even after a cancel, and the caller's status screen then replaces the
				// list.
				mMIDlet.switchDisplayable(null, mMIDlet.list);
			}
			finally {
				// Runs whether or not the catch already closed these.
				try {
					if (bos != null) {
						bos.close();
					}
					if (is != null) {
						is.close();
					}
					if (mHttpConnection != null) {
						mHttpConnection.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
		}



		//This method writes the form and its values to a file in the phone when sending failure occurs. 
		public void writeToPhone() throws Exception{
			createFolder();
			createFile(postBytes);
		}

		//this method creates a folder in the phone where the form is stored when sending failure occurs.
		void createFolder(){
			// The unSent folder always sits on drive E:.
			String folderPath="file:///E:/"+unSentFolderName;
			try{
				// Errors are swallowed here, and a missing folder makes createFile fail and report
				// instead.
				FileConnection fconn=(FileConnection)Connector.open(folderPath,Connector.READ_WRITE);
				if(!fconn.exists()){
					fconn.mkdir();
				}
				fconn.close();

			}
			catch(IOException ioe){

			}
			catch(Exception ex){

			}
		}    


		//this method creates a file in the phone where the form is stored when sending failure occurs.
		void createFile(byte[] b) throws Exception{

			String folderPath="file:///E:/"+unSentFolderName;
			//Bytes of the data required for forming a file name
			Random rand = new Random();
			Calendar dt = Calendar.getInstance();               
			String YYYY=Integer.toString(dt.get(Calendar.YEAR));              
			// MONTH is zero-based, hence the +1. Each part is padded to two digits, so month 3
			// becomes "03" and minute 7 becomes "07".
			String MM = ((dt.get(Calendar.MONTH)+1)<10) ? "0"+Integer.toString((dt.get(Calendar.MONTH)+1)) :Integer.toString((dt.get(Calendar.MONTH)+1));                                     
			String DD=((dt.get(Calendar.DATE))<10) ? "0"+Integer.toString((dt.get(Calendar.DATE))) : Integer.toString((dt.get(Calendar.DATE)));           
			String hh=((dt.get(Calendar.HOUR_OF_DAY))<10) ? "0"+Integer.toString((dt.get(Calendar.HOUR_OF_DAY))) :     Integer.toString((dt.get(Calendar.HOUR_OF_DAY)));
			String mm=((dt.get(Calendar.MINUTE))<10) ? "0"+Integer.toString((dt.get(Calendar.MINUTE))) : Integer.toString((dt.get(Calendar.MINUTE)));
			String ss=((dt.get(Calendar.SECOND))<10) ? "0"+Integer.toString((dt.get(Calendar.SECOND))) : Integer.toString((dt.get(Calendar.SECOND)));
			String fName=YYYY+MM+DD+"_"+hh+mm+ss;
			// nextInt(999) gives 0 to 998 without padding, so names look like YYYYMMDD_hhmmss_n
			// with n of one to three digits. Two saves in the same second share a name about once
			// in 999 times.
			String rnum=Integer.toString(rand.nextInt(999));
			String fileuri=folderPath+"/"+fName+"_"+rnum;    
			try{                     
				FileConnection filecon = (FileConnection)Connector.open(fileuri,Connector.READ_WRITE);
				// An existing file of that name is opened instead of being created.
				if(!filecon.exists()){
					filecon.create();
				}
				OutputStream os=filecon.openOutputStream();
				os.write(b);
				os.flush();
				os.close();
				filecon.close(); 

			}
			catch(Exception ex){
				mMIDlet.alertD(ex.toString(), mMIDlet.form); //the survey stays on the form
				// Rethrown so that submitDisplay skips its success message.
				throw ex;
			}
		}
	}




	/**
	 * A class implementing posting a new Form whose information consists of text values only
	 */
	public class HttpPostRequest {
		/**
		 * The same boundary as the multipart request, so both kinds of saved file resend with one
		 * header.
		 */
		final static String
		BOUNDARY = "----------V2ymHFg03ehbqgZCaKO6jy";
		byte[] postBytes = null;
		String postString = "";
		String url = null;
		String fileURI = null;
		int length;


		//Constructor used for sending a filled form with its field values
		public HttpPostRequest(String url, Hashtable params)
		throws Exception {

			this.url = url;
			String boundary = getBoundaryString();
			String boundaryMessage = getBoundaryMessage(boundary, params);
			// With no fields the body is "--B\r\n\r\n--B--\r\n". Otherwise the last "--B\r\n" from
			// the loop is followed directly by this end line.
			String endBoundary = "\r\n--" + boundary + "--\r\n";
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write(boundaryMessage.getBytes());
			bos.write(endBoundary.getBytes());
			postBytes = bos.toByteArray();
			bos.close();
		}

		//Constructor used for sending a saved form
		public HttpPostRequest(String url, String filename) throws Exception {	

			this.url = url;
			this.fileURI=filename;
			// readFile returns null when the file cannot be read, and getBytes on it throws, so
			// the constructor fails.
			postString=readFile(filename);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write(postString.getBytes("ISO-8859-1")); //readFile made one char of each byte
			postBytes = bos.toByteArray();
			bos.close();

		}

		public void displayContent() throws IOException {
			mMIDlet.alertD(postString, mMIDlet.WaitWhileUploading);
		}

		String getBoundaryString() {
			return BOUNDARY;
		}

		String getBoundaryMessage(String boundary, Hashtable params){
			StringBuffer res = new StringBuffer("--").append(boundary).append("\r\n");
			Enumeration keys = params.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				String value = (String) params.get(key);
				res.append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n").append("\r\n").append(value)
				.append("\r\n").append("--").append(boundary).append("\r\n");
			}
			return res.toString();
		}



		public void send() throws Exception {

			InputStream is = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				mHttpConnection = (HttpConnection) Connector.open(url);
				mHttpConnection.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + getBoundaryString());
				mHttpConnection.setRequestMethod("POST");
				OutputStream dout = mHttpConnection.openOutputStream();
				dout.write(this.postBytes);
				dout.close();



				int resInt = mHttpConnection.getResponseCode();
				if (resInt == HttpConnection.HTTP_OK) {
					sendingSuccess=true;
				}

				is = mHttpConnection.openInputStream();
				int ch;
				while ((ch = is.read()) != -1) {
					bos.write(ch);
				}

			} catch (Exception e) {	
				if (!mCancel) {                      
					try { 
						if (bos != null) {
							bos.close();
						}
						if (is != null) {
							is.close();
						}
						if (mHttpConnection != null) {
							mHttpConnection.close();
						}
					} catch (IOException ignored) { 
					} 
				}
				mMIDlet.switchDisplayable(null, mMIDlet.list);
			}
			finally {
				try {
					if (bos != null) {
						bos.close();
					}
					if (is != null) {
						is.close();
					}
					if (mHttpConnection != null) {
						mHttpConnection.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * The saved file holds a complete body with its boundaries, so it is posted as is.
		 */
		public void sendStoredData() throws Exception {
			InputStream is = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				mHttpConnection = (HttpConnection) Connector.open(url);
				mHttpConnection.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + getBoundaryString());
				mHttpConnection.setRequestMethod("POST");
				OutputStream dout = mHttpConnection.openOutputStream();
				dout.write(this.postBytes);
				dout.close();



				int resInt = mHttpConnection.getResponseCode();
				if (resInt == HttpConnection.HTTP_OK) {
					sendingSuccess=true;
					// The file is deleted before the response body is read. An error while reading
					// leaves sendingSuccess true and the file gone.
					deleteFile(fileURI);
					//the file's contents were sent, so delete the file from the phone               
				}

				is = mHttpConnection.openInputStream();
				int ch;
				while ((ch = is.read()) != -1) {
					bos.write(ch);
				}

			} catch (Exception e) {	
				if (!mCancel) {                      
					try { 
						if (bos != null) {
							bos.close();
						}
						if (is != null) {
							is.close();
						}
						if (mHttpConnection != null) {
							mHttpConnection.close();
						}
					} catch (IOException ignored) { 
					} 
				}
				mMIDlet.switchDisplayable(null, mMIDlet.list);
			}

			finally {
				try {
					if (bos != null) {
						bos.close();
					}
					if (is != null) {
						is.close();
					}
					if (mHttpConnection != null) {
						mHttpConnection.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		public void writeToPhone() throws Exception{
			createFolder();
			createFile(postBytes);
			// Also drops a storeData request that is pending when a failed send is written out.
			mMIDlet.storeData=false;
		}


		//A method for reading the saved file when resending a stored form
		String readFile(String fileName){
			// fileName is relative to the unSent folder.
			String file="file:///E:/"+unSentFolderName+"/"+fileName;
			int intCh=0;
			StringBuffer chbuff=new StringBuffer();
			String strFromFile=null;

			try{
				FileConnection filecon=(FileConnection)Connector.open(file,Connector.READ);
				// The stream opens before exists() is checked, so a missing file throws here and
				// null is returned.
				InputStream is=filecon.openInputStream();
				if(filecon.exists()){         
					while ((intCh = is.read()) != -1) {          
						// Each byte becomes one char from 0 to 255. That matches the ISO-8859-1
						// encoding in the constructor, so the bytes round-trip.
						chbuff.append( (char)intCh);
					}
					strFromFile = chbuff.toString();          
				}
				is.close();
				filecon.close();
			}
			catch(Exception ex){
				mMIDlet.alertD(ex.toString(), mMIDlet.WaitWhileUploading);
			}
			return(strFromFile);
		}




		void createFolder(){
			String folderPath="file:///E:/"+unSentFolderName;
			try{
				FileConnection fconn=(FileConnection)Connector.open(folderPath,Connector.READ_WRITE);
				if(!fconn.exists()){
					fconn.mkdir();
				}
				fconn.close();

			}
			catch(IOException ioe){

			}
			catch(Exception ex){

			}
		}    


		//this method creates a file in the phone where the form is stored when sending failure occurs.
		void createFile(byte[] b) throws Exception{

			String folderPath="file:///E:/"+unSentFolderName;

			//Bytes of the data required for forming a file name
			Random rand = new Random();
			Calendar dt = Calendar.getInstance();               
			String YYYY=Integer.toString(dt.get(Calendar.YEAR));              
			String MM = ((dt.get(Calendar.MONTH)+1)<10) ? "0"+Integer.toString((dt.get(Calendar.MONTH)+1)) :Integer.toString((dt.get(Calendar.MONTH)+1));                                     
			String DD=((dt.get(Calendar.DATE))<10) ? "0"+Integer.toString((dt.get(Calendar.DATE))) : Integer.toString((dt.get(Calendar.DATE)));           
			String hh=((dt.get(Calendar.HOUR_OF_DAY))<10) ? "0"+Integer.toString((dt.get(Calendar.HOUR_OF_DAY))) :     Integer.toString((dt.get(Calendar.HOUR_OF_DAY)));
			String mm=((dt.get(Calendar.MINUTE))<10) ? "0"+Integer.toString((dt.get(Calendar.MINUTE))) : Integer.toString((dt.get(Calendar.MINUTE)));
			String ss=((dt.get(Calendar.SECOND))<10) ? "0"+Integer.toString((dt.get(Calendar.SECOND))) : Integer.toString((dt.get(Calendar.SECOND)));
			String fName=YYYY+MM+DD+"_"+hh+mm+ss;
			String rnum=Integer.toString(rand.nextInt(999));
			String fileURI=folderPath+"/"+fName+"_"+rnum;    
			try{                     
				FileConnection filecon = (FileConnection)Connector.open(fileURI,Connector.READ_WRITE);
				if(!filecon.exists()){
					filecon.create();
				}
				OutputStream os=filecon.openOutputStream();
				os.write(b);
				os.flush();
				os.close();
				filecon.close(); 

			}
			catch(Exception ex){
				mMIDlet.alertD(ex.toString(), mMIDlet.form); //the survey stays on the form
				throw ex;
			}
		}

		//Delete a file stored in the phone
		void deleteFile(String fileName){
			// A missing file or any error leaves nothing deleted and is not reported.
			try{
				String fullFilePath="file:///E:/"+unSentFolderName+"/"+fileName;
				FileConnection filecon = (FileConnection)Connector.open(fullFilePath,Connector.READ_WRITE);
				if(!filecon.exists()){
					filecon.close();
				}
				else {
					filecon.delete();
					filecon.close();

				}
			}
			catch(Exception ex){

			}
		}

	}

}
