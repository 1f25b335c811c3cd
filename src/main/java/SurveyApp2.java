/*
 * Runs a survey on a MIDP phone: a main list names each <Form> found in the definition text
 * xmlFIF, and picking one builds an LCDUI form from that form's <Field> entries. commandAction
 * routes commands by comparing the current screen and the command against stored instances. It
 * moves between the main list, the survey form, a camera viewfinder, the wait screens and the
 * result screens. Longer jobs go to the download manager, upload manager and GPS objects started
 * in the constructor, with public flags such as readXMLfile, sendData, storeData and
 * sendStoredData set just before each go() call. Entered values are later gathered from the
 * SurveyField records into variableValueTable, keyed by each field's code.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

public class SurveyApp2 extends MIDlet implements CommandListener{

    private boolean midletPaused = false;
    private Command backCommand1;
    private Command FormCommand;
    private Command okCommand;

    private Command backCommand2;
    private Command Capture;
    private Command exitCommand;

    private Command CaptureCommand;

    private Command backCommand;

    private Command backCommand3;
    private Command exitCommand1;

    public List list;
    public List unsentList;
    public Form form;
    private Form Submit;
    private Form Camera;

    private Form waitForm;
    private ChoiceGroup Radio;
    private ChoiceGroup Menu;
    private ChoiceGroup Checkbox;
    private Command CameraCommand;
    private Player mPlayer;
    private VideoControl mVideoControl;

    /**
     * Name of the form chosen in the main list; xmlParser builds fields only for the <Form> whose
     * <FormName> text equals it exactly.
     */
    String selectedForm;
    String formIdentifier;
    /**
     * Definition text scanned by checkForms and xmlParser with plain indexOf and substring calls,
     * so both rely on tags appearing in the order and spelling they search for.
     */
    String xmlFIF;
    String imageCode = null;
    String imageTitle;
    Image image;

    /**
     * Number of form names in the main list; they sit at list positions 0 to flaggedItems-1,
     * followed by the two fixed entries.
     */
    int flaggedItems = 0;
    /**
     * Form item index of the photo's ImageItem, or -1 while the current form has none; getForm
     * uses it to choose between append and replace.
     */
    int IndexOfImage = -1;
    byte[] ImageRawData = null;
    /**
     * Selection flags for the main list, sized flaggedItems+2 so that they cover the form names
     * plus the two fixed entries.
     */
    boolean flags[] ;
    /**
     * GPS fix read back as latitude, longitude and altitude, in that order, by fieldsToHashtable;
     * attach zeroes it before starting the GPS.
     */
    double [] fix;
    boolean containsGPS;
    GPS GpsThread;


    private Form mWaitForm;
    Command mCancelCommand;

    private UploadManager UpMan;
    private downloadManager ConMan;

    boolean getform;
    boolean sendData;
    boolean containsImage;

    boolean sendStoredData;
    boolean storeData;
    /**
     * When set, the next getList call rebuilds the main list from xmlFIF and clears the flag.
     */
    boolean newListAvailable=false;
    
    /**
     * Field code to entered value, replaced as a whole by each fieldsToHashtable call.
     */
    public Hashtable variableValueTable = new Hashtable();
    public Form WaitWhileUploading;
    public String unSentFileName=null;
    
    private Command saveCommand;
    public boolean readXMLfile;

    public boolean downloadFIFandSave=false;

    private Form errorScreen;

    /**
     * One parsed <Field>, holding its definition values and the screen item built for it by
     * attach.
     */
    class SurveyField{

        public String inForm;
        public String title;
        public String type;
        public String code;

        /**
         * Checkbox entry names, parallel to choices and indices, used as the keys when a box is
         * ticked.
         */
        public Vector boxValue;
        /**
         * Entry texts shown to the user; indices holds the value string of the entry at the same
         * position.
         */
        public Vector choices = new Vector();
        public Vector indices = new Vector();
        public TextField formField;
        public ChoiceGroup choiceGroup;

        public SurveyField(){
            boxValue = new Vector();
        }
    }

    Vector surveyFields = new Vector();

    /**
     * A form name from xmlFIF and its position in the main list.
     */
    class FormList{

        public String formName;
        public int index;

    }
    
    Vector formList = new Vector();

    /**
     * Both wait screens share one Cancel command, so commandAction handles it the same on either
     * screen. The three workers get this MIDlet and are started before any screen is shown.
     */
    public SurveyApp2(){

        sendData = false;

        mWaitForm = new Form("Working...");
        mCancelCommand = new Command("Cancel", Command.CANCEL, 0);
        mWaitForm.addCommand(mCancelCommand);
        mWaitForm.setCommandListener(this);
        String info = "Please wait while the survey is set up.\nThe survey file is being downloaded and this may take a few minutes.";
        mWaitForm.append(info);

        WaitWhileUploading = new Form("Working ...");
        WaitWhileUploading.append("The information you have entered is being submitted." +
                " Please wait as this may take a few minutes.");
        WaitWhileUploading.addCommand(mCancelCommand);
        WaitWhileUploading.setCommandListener(this);

        ConMan = new downloadManager(this);
        ConMan.start();

        UpMan = new UploadManager(this);
        UpMan.start();

        GpsThread = new GPS(this);
        GpsThread.start();

        // Created here rather than through a getter because attach adds it to the form directly.
        CameraCommand = new Command("Camera",Command.SCREEN,0);

    }
    private void initialize() {
   
        
    }
    /**
     * Runs only on the first startApp; it sets readXMLfile before asking the download manager to
     * go.
     */
    public void startMIDlet() {
        
        readXMLfile = true;

        ConMan.go();

    }

    public Form firstTimeSetup(){
        Form firstTimeSetup = new Form("Please Wait");
        firstTimeSetup.append("Welcome. MobileSuv is running for the first time." +
                " Please wait while the form definitions are downloaded");
        return firstTimeSetup;
    }
    
    /**
     * The Exit command comes from getExitCommand, which is the instance commandAction compares
     * against in its errorScreen branch.
     */
    public Form networkError(){

        errorScreen = new Form("NETWORK UNAVAILABLE");
        errorScreen.append("Failed to download survey forms.\nCheck connectivity settings or try again later.");
        errorScreen.addCommand(getExitCommand());
        errorScreen.setCommandListener(this);

        return errorScreen;

    }

    public void resumeMIDlet() {
    }

    /**
     * With an alert, the alert shows first and nextDisplayable follows once it is dismissed.
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
     * Screens are matched by reference, so a screen rebuilt by its factory method must be stored
     * back in the field checked here before its commands will be handled.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == Camera) {
            if (command == CaptureCommand){
                capture();
            }
            else if (command == backCommand2) {
                switchDisplayable(null, getForm());
            }
        } else if (displayable == Submit) {
            if (command == exitCommand1) {
                // Dropping the form makes the next getForm build and parse a new one.
                form = null;
                switchDisplayable(null, getList());

            }
            else if(command == freshForm){
                // The same form and fields are reused; only text fields and the photo data are
                // reset, and choice groups keep their selections.
                clearAll();
                switchDisplayable(null, getForm());

            }
        } else if (displayable == form) {
            if (command == backCommand) {
                // Guarded by the static flag so the provider reset and the interrupt happen once
                // per GPS session; the same guard repeats for Save and Send.
                if(GPS.stopGPSOperation == false){
                    GPS.stopGPSOperation = true;
                    GPS.provider.reset();
                    GpsThread.interrupt();
                }
                form.deleteAll();
                form = null;
                switchDisplayable(null, getList());
            } else if (command == okCommand) {

                if(GPS.stopGPSOperation == false){
                    GPS.stopGPSOperation = true;
                    GPS.provider.reset();
                    GpsThread.interrupt();
                }

                // Send, Save and the unsent-list selection each set a different flag before
                // UpMan.go(), and within this class that flag is what tells the three uploads
                // apart.
                sendData = true;
                switchDisplayable(null, WaitWhileUploading);
                UpMan.go();
            } else if (command == saveCommand) {
                if(GPS.stopGPSOperation == false){
                    GPS.stopGPSOperation = true;
                    GPS.provider.reset();
                    GpsThread.interrupt();
                }
                storeData = true;
                switchDisplayable(null, WaitWhileUploading);
                UpMan.go();
            }else if (command == CameraCommand){
                // no camera screen is made when the camera could not be opened
                if(getCamera() != null) switchDisplayable(null, Camera);
            }
        } else if (displayable == list) {
            if (command == List.SELECT_COMMAND) {
                listAction();
            } else if (command == exitCommand) {
                exitMIDlet();
            }
        } else if(displayable == mWaitForm || displayable ==WaitWhileUploading
                ){
            // Cancel goes to both managers whichever wait screen was showing.
            if (command == mCancelCommand)
            {
                ConMan.cancel();
                UpMan.cancel();
            }
        }else if(displayable == unsentList){
             if(command == backCommand1){
                switchDisplayable(null, getList());
             }else if(command == List.SELECT_COMMAND){
                 
                sendStoredData = true;
                // The entry text is the file name as returned by the directory listing in
                // unSentData.
                unSentFileName = unsentList.getString(unsentList.getSelectedIndex());
                switchDisplayable(null, WaitWhileUploading);
                UpMan.go();                
                
            }
            
        }else if(displayable == errorScreen){
            if(command == exitCommand){
                exitMIDlet();
            }
        }
    }

    /**
     * Uses a timeout of Alert.FOREVER, so the alert stays until dismissed and then display is
     * shown.
     */
    public void alertD(String msg, Displayable display) {

        Alert alert = new Alert("Info", msg, null, null);
        alert.setTimeout(Alert.FOREVER);
        alert.setType(AlertType.INFO);
       
        switchDisplayable(alert,  display);

    }

    public void errorAlert(Displayable display){

        Alert alert = new Alert("Network Unavailable","Failed to connect to GPRS. Try again Later",
                null, null);
        alert.setTimeout(Alert.FOREVER);
        alert.setType(AlertType.ERROR);

        switchDisplayable(alert,  display);

    }

    /**
     * The snapshot bytes stay in ImageRawData and are decoded into image; getForm then places that
     * image on the survey form.
     */
    public void capture(){
        try {
            // Passing null asks the video control for its default snapshot format.
            ImageRawData =
                    mVideoControl.getSnapshot(null);

            image = Image.createImage(ImageRawData, 0, ImageRawData.length);
            switchDisplayable(null, getForm());
        } catch (MediaException me) {
            handleException(me);
        }
    }

      public List getList() {

        // The list is built once and rebuilt only when newListAvailable is set, so the form
        // positions stay in step with formList between rebuilds.
        if( list == null || newListAvailable){

            if(newListAvailable)newListAvailable = false;

            list = new List("Select a form to complete",List.IMPLICIT);

            checkForms();

            list.append("Get New Surveys", null);
            list.append("Send Saved Surveys",null);
            list.addCommand(getExitCommand());
            list.setCommandListener(this);

            // The two fixed entries sit right after the form names. For example, with three forms
            // the flags run 0 to 4 and "Send Saved Surveys" is at 4.
            flags[flaggedItems] = false;
            flags[flaggedItems+1] = false;
            list.setSelectedFlags(flags);
        }
        return list;

    }

    /**
     * Must run right after getList creates a new list, because each FormList index is taken as the
     * position its name gets when appended to that empty list.
     */
    public void checkForms(){

        formList.removeAllElements();

        try{

            int start=0,newStart=0;
            int i,j,k = 0;
            
            flaggedItems = 0;

            while( (start=xmlFIF.indexOf("<Form>",newStart) ) >= 0){

                FormList thisForm = new FormList();

                i = xmlFIF.indexOf("<FormName>",start);
                j = xmlFIF.indexOf("</FormName>",start);
                // "<FormName>" is 10 characters long, so i+10 is the first character of the name.
                // For "<Form><FormName>Water</FormName>", i is 6 and the name runs from 16 up to
                // j, giving "Water".
                thisForm.formName = xmlFIF.substring((i+10), j);
                thisForm.index = k;

                formList.addElement(thisForm);

                // Searching again from one past the last match finds each <Form> once.
                newStart = start+1;
                flaggedItems++;
                k++;
            }

            // Allocated only after counting, so the array covers every form name plus the two
            // fixed entries.
            flags = new boolean [flaggedItems+2];

           for(i=0;i<formList.size();i++){

                FormList myForm = (FormList)formList.elementAt(i);
                list.append(myForm.formName,null);
                flags[i] = false;
                
           }
        
        }catch(Exception x){
            // no form is listed from a definition that could not be read
            flaggedItems = 0;
            // Any failure while reading names leaves no form entries, so the two fixed entries
            // land at positions 0 and 1.
            flags = new boolean [2];
            alertD( x.toString(),  WaitWhileUploading );
        }

    }

    /**
     * Scans every <Form> until it reaches the one named selectedForm, reads its identifier and
     * fields into surveyFields, and then calls attach. A failure shows an alert but still reaches
     * attach with whatever fields were read.
     */
    void xmlParser(){
        
        surveyFields.removeAllElements();

        int start=0,entryStart=0,i,j,k = 0,l=0,m=0,n=0,p=0,q=0;

        int formEnd = 0;

        int formStart=0;
        int newFormStart=0;
        boolean endOfForm = false;

        try{
        // endOfForm stops the outer scan once the selected form's last field has been read.
        while ( ((formStart = xmlFIF.indexOf("<Form>",newFormStart))) >= 0 && endOfForm == false){

            formEnd = xmlFIF.indexOf("</Form>",formStart);

            i = xmlFIF.indexOf("<FormName>",formStart);
            j = xmlFIF.indexOf("</FormName>",formStart);
            System.out.println(selectedForm + ":" + xmlFIF.substring((i+10), j));

            //check that we are operating on the correct form
            if(selectedForm.compareTo(xmlFIF.substring((i+10), j)) == 0){

                // "<FormIdentifier>" is 16 characters long, and the search starts from the end of
                // the form name.
                i = xmlFIF.indexOf("<FormIdentifier>",j);
                j = xmlFIF.indexOf("</FormIdentifier>",j);
                formIdentifier = xmlFIF.substring((i+16), j);

                // Each search starts from j, which by then points into the previous field, so
                // fields are read in document order.
                while( (start=xmlFIF.indexOf("<Field>",j) ) >= 0){

                    // A <Field> found past this form's </Form> belongs to a later form, which ends
                    // the scan.
                    if(start >= formEnd){
                        endOfForm = true;
                        break;
                    }

                    SurveyField thisField = new SurveyField();

                    //read in field Title
                    i = xmlFIF.indexOf("<Title>",start);
                    j = xmlFIF.indexOf("</Title>",start);
                    // The offsets skip the opening tags: 7 characters for "<Title>" and 6 for
                    // "<Type>" and "<Code>".
                    thisField.title = xmlFIF.substring(i+7, j);
                    //read in field Type
                    i = xmlFIF.indexOf("<Type>",start);
                    j = xmlFIF.indexOf("</Type>",start);
                    thisField.type = xmlFIF.substring(i+6, j);
                    //read in field Code
                    i = xmlFIF.indexOf("<Code>",start);
                    j = xmlFIF.indexOf("</Code>",start);
                    thisField.code = xmlFIF.substring(i+6,j);
                    //if this is a Menu or Radio Button Field, read its entries
                    if(thisField.type.compareTo("Menu")== 0 || thisField.type.compareTo("Radio")==0 ){

                        // Entries are read after the field's Code tag.
                        while( (entryStart = xmlFIF.indexOf("<Entry value=",j) ) >= 0 ){

                            i = entryStart;
                            j = xmlFIF.indexOf("</Entry>",entryStart);
                            m = xmlFIF.indexOf(">",i);

                            // "<Entry value=" is 13 characters, so i+14 skips the opening quote
                            // and m-1 drops the closing one. For <Entry value="3">Yes</Entry> the
                            // index is "3" and the choice is "Yes".
                            thisField.indices.addElement(xmlFIF.substring(i+14,m-1));
                            System.out.println("Index: " + xmlFIF.substring(i+14,m-1));

                            // Choice text starts after the tag's '>'.
                            thisField.choices.addElement(xmlFIF.substring(m+1,j));
                            System.out.println(xmlFIF.substring(m+1,j));
                            // The first closing tag after this </Entry> is checked; if it is
                            // </Field>, the entry just read was the field's last.
                            k = xmlFIF.indexOf("</",j + 1);
                            System.out.println(xmlFIF.substring(k+2, k+7));
                            if(xmlFIF.substring(k+2, k+7).compareTo("Field") == 0)break;
                        }

                    }

                    if(thisField.type.compareTo("Checkbox")== 0){

                        // Checkbox entries also carry name="...". For <Entry value="2"
                        // name="c2">Rain</Entry>, the value is taken from i+14 up to n-2 ("2"),
                        // the name from n+6 up to l-1 ("c2"), and the choice text is "Rain".
                        while( (entryStart = xmlFIF.indexOf("<Entry value=",j) ) >= 0 ){
                            i = entryStart;
                            j = xmlFIF.indexOf("</Entry>",entryStart);
                            l = xmlFIF.indexOf(">",i);
                            n = xmlFIF.indexOf("name=",i);

                            System.out.println(xmlFIF.substring(n+6,l-1) + "->check Box ID");
                            System.out.println(xmlFIF.substring(l+1,j) + "->Choice");
                            System.out.println(xmlFIF.substring(i+14,n-2) + "->Index");

                            thisField.boxValue.addElement(xmlFIF.substring(n+6,l-1));
                            thisField.choices.addElement(xmlFIF.substring(l+1,j));
                            thisField.indices.addElement(xmlFIF.substring(i+14,n-2));

                            k = xmlFIF.indexOf("</",j + 1);
                            System.out.println("Field? " + xmlFIF.substring(k+2, k+7));
                            if(xmlFIF.substring(k+2, k+7).compareTo("Field") == 0)break;
                        }

                    }

                    surveyFields.addElement(thisField);
                    // p is the next closing tag after the one at j, and q is the one after that.
                    // With Code (or the last Entry), Field and Form closing in turn, q lands on
                    // </Form>, marking the form's last field.
                    p = xmlFIF.indexOf("</",j+1);
                    q = xmlFIF.indexOf("</",p+1);

                    if( xmlFIF.substring(q+2, q+6).compareTo("Form") == 0  ){
                        endOfForm = true;
                        break;
                    }

                }

            }

            // Moves past this <Form> so the next search finds the following one.
            newFormStart = formStart + 1;

        }
        } catch( Exception e){

                alertD(e.toString(),mWaitForm);

        }
        // Runs even after a parse failure, so the form gets items for whatever fields were read.
        attach();
    }

    /**
     * Appends one item per Radio, Menu, Checkbox, Data or Numeric field in surveyFields order, and
     * keeps each item on its SurveyField so that fieldsToHashtable and clearAll can reach it. Only
     * the first Image field is used, to add the Camera command.
     */
    public void attach(){
        
        boolean cameraCmdAdded = false;

        containsImage = false;
        containsGPS = false;

        for(int i=0;i<surveyFields.size();i++){
            
            SurveyField myField = (SurveyField)surveyFields.elementAt(i);

            if(myField.type.compareTo("Image") == 0 && cameraCmdAdded == false){

                cameraCmdAdded = true;
                containsImage = true;
                imageCode = myField.code;
                imageTitle = myField.title;
                form.addCommand(CameraCommand);

            }

            if(myField.type.compareTo("Radio") == 0){
                
                // Radio, Menu and Checkbox are overwritten for each field; only the reference kept
                // in myField.choiceGroup lasts beyond one pass.
                Radio = new ChoiceGroup(myField.title,Choice.EXCLUSIVE);

                for(int c = 0;c < myField.choices.size();c++){
                    Radio.append((String)myField.choices.elementAt(c), null);
                }

                myField.choiceGroup = Radio;
                form.append(Radio);

            }
            if(myField.type.compareTo("Menu") == 0){

                Menu = new ChoiceGroup(myField.title,Choice.POPUP);

                for(int c = 0;c < myField.choices.size();c++){
                    Menu.append((String)myField.choices.elementAt(c), null);
                }
                myField.choiceGroup = Menu;
                form.append(Menu);

            }

            if(myField.type.compareTo("Checkbox") == 0){
                
                Checkbox = new ChoiceGroup(myField.title,Choice.MULTIPLE);
                for(int c = 0;c < myField.choices.size();c++){
                    Checkbox.append((String)myField.choices.elementAt(c), null);
                }
                form.append(Checkbox);
                myField.choiceGroup = Checkbox;

            }

           if(myField.type.compareTo("Data") == 0 ){

               // A Data field titled GPS gets no text field, so its formField stays null, and the
               // fix is used in its place.
               if(myField.title.compareTo("GPS")==0){

                   containsGPS = true;

               }else{

                   TextField myTextField = new TextField(myField.title,"",100,TextField.ANY);
                   myField.formField = myTextField;
                   form.append(myTextField);

               }

           }

           if(myField.type.compareTo("Numeric")==0){

               TextField myTextField = new TextField(myField.title,"",100,TextField.NUMERIC);
               myField.formField = myTextField;
               form.append(myTextField);

           }

        }

        if(containsGPS){

          // A zero latitude or longitude counts as no fix in fieldsToHashtable, so starting at
          // zero keeps the GPS value out until a fix arrives.
          fix = new double[3]; fix[0]=0; fix[1]=0; fix[2]=0;
          GpsThread.go();

        }

        // Both branches end the form with the same closing text; the image branch also adds the
        // camera hint first.
        if( containsImage ){

         form.append(imageTitle + "\n(Go to Options ->Camera)");

         form.append("\n\nYou have reached the \nend of your Survey," +
             " press Options then select Save");
        
        }else{

         form.append("\n\nYou have reached the \nend of your Survey," +
             " press Options then select Save");
        
      }

    }

    /**
     * List positions below flaggedItems are forms, flaggedItems is "Get New Surveys" and
     * flaggedItems+1 is "Send Saved Surveys". For example, with two forms, picking 2 starts a
     * download.
     */
    public void listAction(){

        int selectedIndex = list.getSelectedIndex();

        try{

         // getForm builds a new form only when form is null, which Back and Exit ensure before
         // returning to this list.
         if(selectedIndex < flaggedItems){

            selectedForm = null;

            for(int i=0;i<formList.size();i++){

                FormList myForm = (FormList)formList.elementAt(i);

                if(myForm.index == selectedIndex)
                    selectedForm = myForm.formName;
            }
            switchDisplayable(null, getForm());
         }

        }catch(Exception e){
            alertD(e.toString(), list);
        }
        // downloadFIFandSave is set before the download manager is asked to go, with the wait
        // screen shown meanwhile.
        if(selectedIndex == flaggedItems){
            
            downloadFIFandSave = true;
            switchDisplayable(null, mWaitForm);
            ConMan.go();

        }
        if(selectedIndex == (flaggedItems + 1) ){

            switchDisplayable(null, unSentData());

        }

    }

    /**
     * A new list is built on each call, and its entries are the names returned for the unSent
     * directory, hidden files included.
     */
    public List unSentData(){

        unsentList = new List("Unsent Data",List.IMPLICIT);
        
        try{

         // The directory is a fixed path on the device's file system, opened through the
         // FileConnection API.
         FileConnection fileCon =(FileConnection) Connector.open("file:///E:/unSent");
         Enumeration rootEnum = fileCon.list("*", true);

         while(rootEnum.hasMoreElements())
         {
             String content=(String) rootEnum.nextElement();
             unsentList.append(content, null);
         }

         fileCon.close();

        }
        catch(Exception ioe)
        {
                   alertD(ioe.toString(),list);
        }
        // A new Back command is stored in backCommand1 on each call, and that field is what
        // commandAction compares against.
        backCommand1 = new Command("Back", Command.BACK, 0);
        unsentList.addCommand(backCommand1);
        unsentList.setCommandListener(this);
        
        return unsentList;

    }

    public Command getBackCommand() {
        if (backCommand == null) {
            backCommand = new Command("Back", Command.BACK, 0);
        }
        return backCommand;
    }

    public Command getBackCommand1() {
        if (backCommand1 == null) {
            backCommand1 = new Command("Back", Command.BACK, 0);
        }
        return backCommand1;
    }

    /**
     * The first call for a form creates it with Save, Back and Send and parses its fields. Later
     * calls instead add or replace the ImageItem showing the current photo.
     */
    public Form getForm() {
        if (form == null) {
            // a new form starts without a photo
            IndexOfImage = -1; image = null; ImageRawData = null;
            form = new Form(selectedForm, new Item[] {
                    });
            saveCommand = new Command("Save",Command.OK,0);
            form.addCommand(saveCommand);
            form.addCommand(getBackCommand());
            form.addCommand(getOkCommand());
            form.setCommandListener(this);
            xmlParser();
        }else{

           // When IndexOfImage is already set, set() swaps the item at that position in place, so
           // repeated captures leave one photo item on the form.
           ImageItem myImage = new ImageItem("",image,ImageItem.LAYOUT_DEFAULT,"");

            if( IndexOfImage==-1 ){

             IndexOfImage=form.append(myImage);

           }else{

             form.set( IndexOfImage,myImage );

           }

        }
        return form;
    }

    public Command getFormCommand() {
        if (FormCommand == null) {
            FormCommand = new Command("Back", Command.BACK, 0);
        }
        return FormCommand;
    }

    /**
     * The camera player is made once and kept, so later visits reuse the same viewfinder; when
     * the camera cannot be opened, null is returned and the next visit tries again.
     */
    public Form getCamera(){


        if(Camera == null){

            Camera = new Form("CameraForm");
            Camera.addCommand(getBackCommand2());
            Camera.addCommand(getCaptureCommand());
            Camera.setCommandListener(this);

            try
            {
                mPlayer = Manager.createPlayer( "capture://video" );
                mPlayer.realize();
                mVideoControl = (VideoControl)
                mPlayer.getControl("VideoControl");

                // USE_GUI_PRIMITIVE with a null class returns an Item that can be appended to a
                // Form.
                Item item = (Item)mVideoControl.initDisplayMode
                    (VideoControl.USE_GUI_PRIMITIVE, null);


                Camera.append(item);

                mPlayer.start();

            }catch (IOException ioe){
             Camera = null;
             handleException(ioe);
            }catch( MediaException me ){
             Camera = null;
             handleException( me );
            }

        }
        return Camera;

    }

    /**
     * Shows the camera's failure in an alert over the form.
     */
    private void handleException( Exception e )
    {
        Alert alert = new Alert( "Exception", e.toString(), null, null );
        alert.setTimeout(Alert.FOREVER);
        // Reached from the survey form or the camera, form is already built, so getForm takes its
        // placement branch here.
        switchDisplayable(alert, getForm());
    }

    public Command getCapture() {
        if (Capture == null) {
            Capture = new Command("Ok", Command.OK, 0);
        }
        return Capture;
    }

    public Command getBackCommand2() {
        if (backCommand2 == null) {
            backCommand2 = new Command("Back", Command.BACK, 0);
        }
        return backCommand2;
    }

    public Command getCaptureCommand() {
        if (CaptureCommand == null) {
            CaptureCommand = new Command("Capture", Command.OK, 0);
        }
        return CaptureCommand;
    }

    public Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command("Send", Command.OK, 0);
        }
        return okCommand;
    }

    public Command getBackCommand3() {
        if (backCommand3 == null) {
            backCommand3 = new Command("Exit", Command.BACK, 0);
        }
        return backCommand3;
    }
    
    private Command freshForm = null;

    public Command getFreshForm() {
        if (freshForm == null) {
            freshForm = new Command("New", Command.SCREEN, 0);
        }
        return freshForm;
    }

    /**
     * Each result screen replaces Submit, the screen commandAction matches for Exit and New.
     */
    public Form displaySubmitComplete() {
        Submit = new Form("Completed");
        Submit.append("The information you entered has been successfully" +
                " submitted. Press Exit to finish");
        
        Submit.addCommand(getExitCommand1());
        
        Submit.setCommandListener(this);
        return Submit;
    }

    /**
     * Unlike the other two result screens, this one adds New, which clears and reuses the current
     * form.
     */
    public Form displaySubmitStatus(String message){
        Submit = new Form("Completed");
        Submit.append(message);
        Submit.addCommand(getExitCommand1());
        Submit.addCommand(getFreshForm());
        Submit.setCommandListener(this);
        return Submit;
    }

    public Form displaySaveComplete() {
        Submit = new Form("Completed");
        Submit.append("The information you entered has been successfully" +
                " submitted. Press Exit to finish");
        Submit.addCommand(getExitCommand1());
        Submit.setCommandListener(this);
        return Submit;
    }

    public Command getExitCommand1() {
        if (exitCommand1 == null) {
            exitCommand1 = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand1;
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Clears the current screen, runs destroyApp, and then tells the platform the MIDlet has
     * ended.
     */
    public void exitMIDlet() {
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * midletPaused tells a resume from a first start, so startMIDlet runs once.
     */
    public void startApp() {
        if (midletPaused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        midletPaused = false;
    }

    public void pauseApp() {
        midletPaused = true;
    }

    /**
     * Asks the download manager to terminate.
     */
    public void destroyApp(boolean unconditional) {
        ConMan.terminate();

    }

    /**
     * Returns the first non-null of four system properties, checked in a fixed order, or null when
     * none is set.
     */
    public String IMEI(){

        String phoneImei = null;
        String imeiProperty = null;
        String nokiaImei = null;
        String sonyEricssonImei = null;
        String imei = null;

        imeiProperty = System.getProperty("com.nokia.mid.imei");
        phoneImei = System.getProperty("phone.imei");
        nokiaImei = System.getProperty("com.nokia.IMEI");
        sonyEricssonImei = System.getProperty("com.sonyericsson.IMEI");

        if(imeiProperty != null){
            
            imei = imeiProperty;

        }else if (phoneImei != null){

            imei = phoneImei;

        }else if(nokiaImei != null){

            imei = nokiaImei;

        }else if(sonyEricssonImei != null){

            imei = sonyEricssonImei;

        }

        return imei;
    }

   /**
    * Builds a new table holding the phone id, the survey id and one entry per answered field, then
    * swaps it into variableValueTable.
    */
   public void fieldsToHashtable(){
        
        Hashtable params = new Hashtable();

        String textValue = null;
        String textLabel = null;

        // The application property phone-id is used when present and non-empty; otherwise the text
        // "not specified" is stored.
        if(getAppProperty("phone-id") == null || getAppProperty("phone-id").compareTo("") == 0 )
            params.put("phoneId","not specified");
        else
            params.put("phoneId",getAppProperty("phone-id"));

        params.put("surveyId",formIdentifier);

        for(int i=0;i<surveyFields.size();i++){
            SurveyField myField = (SurveyField)surveyFields.elementAt(i);

            if(myField.type.compareTo("Data") == 0 || myField.type.compareTo("Numeric") == 0 ){

                if(myField.title.compareTo("GPS") == 0){
                     // For example, a fix of 1.5, 2.5 and 0 is stored as
                     // "Lat:1.5;Long:2.5;Alt:0.0".
                     if(fix[0] !=0 && fix[1] !=0){
                      params.put(myField.code,"Lat:" + fix[0] + ";Long:" + fix[1] + ";Alt:" + fix[2]);
                     }

                }else{
                         textLabel = myField.code;
                         textValue = myField.formField.getString();
                         params.put(textLabel,textValue);

                }

            }else if(myField.type.compareTo("Menu") == 0 || myField.type.compareTo("Radio") == 0){

                 textLabel = myField.code;
                 // The stored value is the entry's value attribute, not its text. For example,
                 // choosing "Yes" from <Entry value="3">Yes</Entry> stores "3".
                 textValue = (String)myField.indices.elementAt(myField.choiceGroup.getSelectedIndex());
                 params.put(textLabel,textValue);

            }else if(myField.type.compareTo("Checkbox") == 0 ){

                 // Each ticked box adds its own key from boxValue, so a checkbox field can add
                 // several entries or none.
                 boolean[] selected = new boolean[myField.choiceGroup.size()];
                 myField.choiceGroup.getSelectedFlags(selected);

                 for (int j = 0; j < myField.choiceGroup.size(); ++j){
                     if (selected[j]){

                         textLabel = (String)myField.boxValue.elementAt(j);
                         textValue = (String)myField.indices.elementAt(j);
                       
                 params.put(textLabel,textValue);

                     }
                 }
            }

        }

        variableValueTable = params;

    }

    /**
     * Empties every text field and drops the photo data; choice selections and IndexOfImage stay
     * as they were.
     */
    public void clearAll(){


        for(int i=0;i<surveyFields.size();i++){
                SurveyField myField = (SurveyField)surveyFields.elementAt(i);

                // only text entry fields have a TextField to clear
                if(myField.formField != null){

                    myField.formField.setString("");
                }
        }
        // With image null, the next getForm call puts an empty ImageItem at the saved photo
        // position.
        image=null;
        ImageRawData=null;

    }

}
