/*
 * Runs a JavaFX screen for timed car-race events, keeping events, cars and heat results in three
 * SQLite tables in test.db in the working directory. initialize creates the tables, fills the
 * event list and installs selection listeners. Picking a row in tblEvents copies its name into
 * selectedEvent, and nearly every handler then opens its own connection and filters by that
 * string. A heat is raced by loading the lowest heat whose Results rows have no time yet, letting
 * the timer fields or the user fill four lanes, then writing them back and loading the next heat.
 * When no unraced row is left, the event is marked complete. Heat sheets and results are rendered
 * to PDF files through the NextReports engine.
 */
package solnovo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.util.Callback;

import ro.nextreports.engine.Report;
import ro.nextreports.engine.ReportRunner;
import ro.nextreports.engine.util.ReportUtil;

public class FXMLDocumentController implements Initializable {
    
    /**
     * Stays null until createObjects runs at the end of initialize. readInData calls it without a
     * check, so it relies on initialize having finished.
     */
    Communicator communicator = null;
   
    //Event logic
    private ObservableList<ObservableList> data;
    /**
     * Shows one two-item row per event: the name and "Finished" or "Running". Its selection
     * listener copies the name in the first item into selectedEvent.
     */
    @FXML private TableView tblEvents;
    /**
     * Backing list of tblEvents, created in refreshTabs. createEvent and updateButton clear and
     * refill this same instance, so the table follows without another setItems call.
     */
    private ObservableList<ObservableList> datatblEvents;
    /**
     * Name of the event chosen in tblEvents, empty until the first selection. It is bound as the
     * EventName parameter in the event, car and result queries, the report runs and the dialogs
     * opened here.
     */
    public String selectedEvent="";
    
    //General Labels
    
    @FXML private Label racerOne;
    @FXML private Label racerTwo;
    @FXML private Label racerThree;
    @FXML private Label racerFour;
    /**
     * Holds the current heat number as text. acceptTimes binds it as the Heat parameter of its
     * updates, and startRace and acceptTimes set it when they load a heat.
     */
    @FXML private Label currHeat;
    
    //Create New Event Logic
    
    @FXML private ComboBox eventType;
    @FXML private RadioButton yesGroupings;
    @FXML private ToggleGroup groupings;
    @FXML private RadioButton noGroupings;
    /**
     * The text is bound unchanged as the NumberOfLanes value of the new event.
     */
    @FXML private TextField numberOfLanes;
    @FXML private ComboBox timerSettings;
    @FXML private Button createEvent;
    @FXML private TextField eventName1;
    /**
     * Receives one event name per line from refreshTabs, createEvent and updateButton.
     */
    @FXML private TextArea eventArea;
    @FXML private TextArea carEventArea;
    
    //Panels Outside Create New
    
    @FXML private Tab tabAddRacer; 
    @FXML private Tab tabHeatSheet;
    
    //Edit/Delete Panel
    
    @FXML private TextField deleteEventName;
    @FXML private TextArea heatSheet;
    @FXML private Button deleteEventButton;
    /**
     * Filled with every event name by refreshTabs, createEvent and updateButton.
     */
    @FXML private ComboBox searchEvent;
    /**
     * Only passed on to the Communicator built in createObjects.
     */
    @FXML private TextArea txtCode;
    /**
     * Holds the name the event had when searchButton loaded it, used as the WHERE key by
     * updateButton. updateButton sets it to the new name afterwards so a second edit still finds
     * the row.
     */
    @FXML private TextField editOriginalName;
    @FXML private ComboBox editEventType;
    @FXML private TextField editLanes;
    @FXML private ComboBox editTimerSettings;
    @FXML private Button updateEvent;
    @FXML private TextField editEventName;
    @FXML private RadioButton editYesGroup;
    @FXML private ToggleGroup editGroup;
    @FXML private ComboBox showCarBox;
    @FXML private Button showCarButton;
    @FXML private RadioButton editNoGroup;
    
    
    //Register Racers Panel
    
    @FXML private TableView tblRacers;
    private ObservableList<ObservableList> datatblRacers;
    /**
     * Holds a RacerName, not a CarID, because the first column of tblRacers is the racer.
     * deleteRacer therefore removes every car that racer has in the event.
     */
    public String selectedRacer="";
    @FXML private TextField newRacerName;
    @FXML private TextField newCarID;
    /**
     * Choices are rebuilt by searchCar from the event's Groupings value. addCarButton stores the
     * chosen text as GroupID.
     */
    @FXML private ComboBox newGroupID;
    
    //Run Timed/Bracket Heats
    
    @FXML private Tab tabTimed;
    /**
     * Shows the rows of the heat currently loaded, in five columns built by startRace.
     */
    @FXML private TableView tblTimed;
    /**
     * startRace and acceptTimes each replace it with a new list holding only the loaded heat's
     * rows.
     */
    private ObservableList<ObservableList> datatblTimed;
    /**
     * Disabled while the timer is connected, so the port cannot change under an open connection.
     */
    @FXML private ComboBox cboxPorts;
    
    /**
     * The four place fields and the four time fields are handed to the Communicator. acceptTimes
     * reads lane N's place from laneNPlace and its time from racerNTime.
     */
    @FXML private TextField laneOnePlace;
    @FXML private TextField laneTwoPlace;
    @FXML private TextField laneThreePlace;
    @FXML private TextField laneFourPlace;
    @FXML private TextField racerOneTime;
    @FXML private TextField racerTwoTime;
    @FXML private TextField racerThreeTime;
    @FXML private TextField racerFourTime;
    
    /**
     * All three start disabled in initialize, and startRace enables only btnConnectToTimer. The
     * caption of btnConnectToTimer is the connection state that readInData tests.
     */
    @FXML public Button btnConnectToTimer;
    @FXML public Button btnAcceptTimes;
    @FXML public Button btnClearTimes;
    
    //Run Elimination Round

    @FXML private Tab tabElimin;
    @FXML private TableView tblElimin;
    private ObservableList<ObservableList> datatblElimin;
    
    //Review Heats    
    
    @FXML private Tab tabReview;
    /**
     * Rows hold heat, lane, car ID, place, time and "Win" or "Loss". The listener puts the first
     * item, the heat, into selectedResult.
     */
    @FXML private TableView tblResults;
    private ObservableList<ObservableList> datatblResults;
    public String selectedResult="";
    
    //Review Heats Edit Table Buttons
    
    @FXML private TextField heat;
    @FXML private TextField lane;
    @FXML private TextField car;
    @FXML private TextField time;
    @FXML private TextField place;
    /**
     * The initializer gives a usable box before FXML injection, which replaces it when the markup
     * declares a control with this id.
     */
    @FXML private CheckBox win = new CheckBox();
    /**
     * While a row is being edited, Save and Cancel are enabled and Edit is disabled. reviewSave
     * and canceleditResults return the buttons to the opposite state.
     */
    @FXML private Button btnReviewSave;
    @FXML private Button btnReviewEdit;
    @FXML private Button btnReviewCancel;
    
    //Generate Reports Page
    
    @FXML private Tab tabResults;
    
    /**
     * refreshTabs adds only finished events here, but updateButton refills it with every event.
     */
    @FXML private ComboBox ResultsEvents;
    @FXML private TextArea rptresults;
    
    @FXML public Button btnButton;
    
    /**
     * Refilled by searchCar with the RacerName of every car in the selected event.
     */
    final ObservableList<String> listItems = FXCollections.observableArrayList();
    
    @FXML
    private void printHeatSheet(ActionEvent event) throws IOException, Exception{
        // For an event named Spring this writes HeatSheet.report.Spring.pdf, following the naming
        // in printReport.
        printReport(selectedEvent,"HeatSheet.report");
    }
    @FXML
    private void printResults(ActionEvent event) throws IOException, Exception{
        // The three reports run in this order. An exception other than SQLException propagates out
        // of printReport, so the reports after a failing one are not produced.
        printReport(selectedEvent,"Results.report");
        printReport(selectedEvent,"Results-Group.report");
        printReport(selectedEvent,"Results-All.report");
    }
    
    
    /**
     * Loads the definition reports/<reportName>, runs it against test.db with eventName as the
     * "Event" parameter, and writes a PDF. For reportName Results.report and event Spring, the
     * output file is Results.report.Spring.pdf in the working directory. Only SQLException is
     * caught and printed; I/O and report errors propagate to the caller.
     */
    private void printReport(String eventName,String reportName) throws IOException, Exception{
        String connection_url = "jdbc:sqlite:test.db";
        
        try{
          
            // The output file is opened first, so it exists even when loading the definition below
            // fails.
            FileOutputStream stream = new FileOutputStream(reportName+"."+eventName+".pdf");
            // The definition is read from a relative path, e.g.
            // reports/HeatSheet.report.
            String report_url = "reports/"+reportName;
            FileInputStream report_stream = new FileInputStream(report_url);
            Report rep_HeatSheet = ReportUtil.loadReport(report_stream);
            report_stream.close();
            Connection connect_testdb = DriverManager.getConnection(connection_url);
            Map<String, Object> parameterValue = new HashMap<String, Object>();
            // The report definitions receive the event name under the parameter key "Event".
            parameterValue.put("Event", eventName);
            
            ReportRunner runner = new ReportRunner();
            runner.setConnection(connect_testdb);
            runner.setReport(rep_HeatSheet);
            runner.setParameterValues(parameterValue);
            runner.setQueryTimeout(60);
            runner.setFormat("PDF");
            // Streams the rendered PDF into the output file. The file and the connection are
            // closed only after this returns normally.
            runner.run(stream);
            stream.close();
            connect_testdb.close();
        } catch (SQLException err){
            System.out.println(err.getMessage());
        }
    }
    
    @FXML
    private void heatSheetShow(ActionEvent event) throws IOException{
        // Hands the selected event name and the heatSheet text area to a new heatSheet object. No
        // reference to it is kept.
        new heatSheet(selectedEvent,heatSheet);
    }
    
    @FXML
    private void resultsShow(ActionEvent event) throws IOException{
        // Hands the selected event name and the rptresults text area to a new results object.
        new results(selectedEvent,rptresults);
    }
    
    @FXML
    private void deleteCar(ActionEvent event) throws IOException{
        
    }
    
    /**
     * Deletes from Cars every row of selectedEvent whose RacerName equals selectedRacer, so a
     * racer with two cars loses both. searchCar then reloads the racer table and group choices.
     * Results rows for those cars are left unchanged, and because there is no try block, SQL
     * errors propagate to the caller.
     */
    @FXML
    private void deleteRacer(ActionEvent event) throws IOException, SQLException, ClassNotFoundException{
        int selectedItem = tblRacers.getSelectionModel().getSelectedIndex();
        // Needs a selected row: with none, getSelectedItem returns null and toString throws before
        // anything is deleted.
        String selectedItem2 = tblRacers.getSelectionModel().getSelectedItem().toString();
        String racer=selectedRacer;
        Connection c = null;
        PreparedStatement stmt = null;
        Class.forName("org.sqlite.JDBC");
        c = DriverManager.getConnection("jdbc:sqlite:test.db");
        String sql="Delete from Cars Where EventName = ? AND RacerName = ?";
        stmt = c.prepareStatement(sql);
        stmt.setString(1, selectedEvent);
        stmt.setString(2, racer);
        stmt.executeUpdate();
        stmt.close();
        c.close();
        searchCar();
        
    }
    
    @FXML
    private void clearTable(ActionEvent event){
        // Empties the eight lane place and time fields without writing anything to the database.
        racerOneTime.setText(""); 
        racerTwoTime.setText(""); 
        racerThreeTime.setText("");
        racerFourTime.setText("");
        laneOnePlace.setText("");
        laneTwoPlace.setText("");
        laneThreePlace.setText("");
        laneFourPlace.setText("");
    }
    
    /**
     * Stores the four lane results of the current heat and loads the next unraced heat. It first
     * looks up each lane's racer, then updates four Results rows keyed by event, CarID and the
     * heat in currHeat. It then rescans Results and loads the lowest heat still without a time, or
     * marks the event complete when none is left.
     */
    @FXML
    private void acceptTimes(ActionEvent Event){
        // A fresh list, so the table ends up showing only the heat loaded below.
        datatblTimed = FXCollections.observableArrayList();
            String racerOneId="";
            String racerTwoId="";
            String racerThreeId="";
            String racerFourId="";
            
            
            String racerOneName = racerOne.getText();
            String racerTwoName = racerTwo.getText();
            String racerThreeName = racerThree.getText(); 
            String racerFourName = racerFour.getText();
            String laneOneTime = racerOneTime.getText();
            String laneTwoTime = racerTwoTime.getText();
            String laneThreeTime = racerThreeTime.getText();
            String laneFourTime = racerFourTime.getText();
            String racerOnePlace = laneOnePlace.getText();
            String racerTwoPlace = laneTwoPlace.getText();
            String racerThreePlace = laneThreePlace.getText();
            String racerFourPlace = laneFourPlace.getText();
            String heatNum=currHeat.getText();
            String eventName = selectedEvent;
            boolean done = false;
            boolean foundHeat = false;
            
            Connection c = null;
            PreparedStatement stmt = null;
            
            try {
                // Create Connection
                Class.forName("org.sqlite.JDBC");
                c = DriverManager.getConnection("jdbc:sqlite:test.db");
                // Finds the RacerName for each lane's CarID. A CarID with no Cars row leaves that
                // name empty.
                String sql = "select * from Cars WHERE EventName = ? AND CarID = ?";
                stmt = c.prepareStatement(sql);
                stmt.setString(1, eventName);
                stmt.setString(2, racerOneName);
                ResultSet rs = stmt.executeQuery();
                while(rs.next()){
                    racerOneId = rs.getString("RacerName"); 
                }
                stmt = c.prepareStatement(sql);
                stmt.setString(1, eventName);
                stmt.setString(2, racerTwoName);
                rs = stmt.executeQuery();
                while(rs.next()){
                    racerTwoId = rs.getString("RacerName"); 
                }
                stmt = c.prepareStatement(sql);
                stmt.setString(1, eventName);
                stmt.setString(2, racerThreeName);
                rs = stmt.executeQuery();
                while(rs.next()){
                    racerThreeId = rs.getString("RacerName"); 
                }
                stmt = c.prepareStatement(sql);
                stmt.setString(1, eventName);
                stmt.setString(2, racerFourName);
                rs = stmt.executeQuery();
                while(rs.next()){
                    racerFourId = rs.getString("RacerName"); 
                }
                
                // All four time fields must be filled, whatever NumberOfLanes says. Otherwise
                // every field is cleared and nothing is written.
                if(laneOneTime.equals("")||laneTwoTime.equals("")||laneThreeTime.equals("")||laneFourTime.equals("")){
                    racerOneTime.setText(""); 
                    racerTwoTime.setText(""); 
                    racerThreeTime.setText("");
                    racerFourTime.setText("");
                    laneOnePlace.setText("");
                    laneTwoPlace.setText("");
                    laneThreePlace.setText("");
                    laneFourPlace.setText("");
                    rs.close();
                    stmt.close();
                    c.close();
                    return;
                }else{
                    sql = "CREATE TABLE IF NOT EXISTS Results" +
                   "(EventName     character(100)    NOT NULL, " +
                   " CarID         character(100)    NOT NULL, " + 
                   " Lane          integer           NOT NULL, " +
                   " Place         integer, " +
                   " Time          double, " +
                   " Heat          integer, " +
                   " WL            boolean)"; 
                    
                   
                    // Each update matches EventName, CarID and Heat, not Lane, so a car with two
                    // rows in one heat would get the same place and time in both. Place and time
                    // are bound as text.
                    sql = "UPDATE Results SET Place = ?, Time = ? WHERE EventName = ? AND CarID = ? AND Heat = ?";
                    stmt = c.prepareStatement(sql);
                    stmt.setString(1, racerOnePlace);
                    stmt.setString(2, laneOneTime);
                    stmt.setString(3, eventName);
                    stmt.setString(4, racerOneName);
                    stmt.setString(5, heatNum);
                    stmt.executeUpdate();
                    
                    stmt = c.prepareStatement(sql);
                    stmt.setString(1, racerTwoPlace);
                    stmt.setString(2, laneTwoTime);
                    stmt.setString(3, eventName);
                    stmt.setString(4, racerTwoName);
                    stmt.setString(5, heatNum);
                    stmt.executeUpdate();
                    
                    stmt = c.prepareStatement(sql);
                    stmt.setString(1, racerThreePlace);
                    stmt.setString(2, laneThreeTime);
                    stmt.setString(3, eventName);
                    stmt.setString(4, racerThreeName);
                    stmt.setString(5, heatNum);
                    stmt.executeUpdate();
                    
                    stmt = c.prepareStatement(sql);
                    stmt.setString(1, racerFourPlace);
                    stmt.setString(2, laneFourTime);
                    stmt.setString(3, eventName);
                    stmt.setString(4, racerFourName);
                    stmt.setString(5, heatNum);
                    stmt.executeUpdate();
                    
                    int HeatNum=0;
                    
                    // Rows come back in Heat order. getDouble returns 0 for a NULL Time, so both
                    // an unset time and a stored 0 mark a row as unraced.
                    sql = "Select * from Results Where EventName = ? ORDER BY Heat;";
                    stmt = c.prepareStatement(sql);
                    stmt.setString(1, eventName);
                    rs = stmt.executeQuery();

                    // The first unraced row fixes HeatNum, later unraced rows of that heat are
                    // added, and unraced rows of other heats are skipped. For example, with heat 1
                    // fully timed and heats 2 and 3 untimed, only heat 2's rows are loaded.
                    while ( rs.next() ) {
                        Double time = rs.getDouble("Time");
                        if (time == 0){
                            Integer Heat = rs.getInt("Heat");
                            if(foundHeat == false){
                                System.out.println("Got Here");
                                String CarID = rs.getString("CarID");
                                HeatNum = Heat;
                                currHeat.setText(Integer.toString(HeatNum));
                                foundHeat = true;
                                Integer Lane = rs.getInt("Lane");
                                Integer Place = rs.getInt("Place");
                                // getInt truncates the double, and a NULL Place or Time shows as
                                // 0.
                                Integer Time = rs.getInt("Time");
                                //Insert into basic obserablelist
                                ObservableList<String> row = FXCollections.observableArrayList();
                                row.addAll(Integer.toString(HeatNum),Integer.toString(Lane),CarID, Integer.toString(Place), Integer.toString(Time));
                                datatblTimed.add(row);
                                
                                //Post IDs into lane spots
                                if (Lane==1){
                                    racerOne.setText(CarID);
                                }
                                if (Lane==2){
                                    racerTwo.setText(CarID);
                                }
                                if (Lane==3){
                                    racerThree.setText(CarID);
                                }
                                if (Lane==4){
                                    racerFour.setText(CarID);
                                }
                                // Skips the same-heat check for the row that opened the heat, so
                                // that row is not added twice.
                                continue;
                            }
                            if(HeatNum==Heat){
                                System.out.println("Got Here 2");
                                String CarID = rs.getString("CarID");
                                Integer Lane = rs.getInt("Lane");
                                Integer Place = rs.getInt("Place");
                                Integer Time = rs.getInt("Time");
                                //Insert into basic obserablelist
                                ObservableList<String> row = FXCollections.observableArrayList();
                                row.addAll(Integer.toString(HeatNum),Integer.toString(Lane),CarID, Integer.toString(Place), Integer.toString(Time));
                                datatblTimed.add(row);
                                
                                //Post IDs into lane spots
                                if (Lane==1){
                                    racerOne.setText(CarID);
                                }
                                if (Lane==2){
                                    racerTwo.setText(CarID);
                                }
                                if (Lane==3){
                                    racerThree.setText(CarID);
                                }
                                if (Lane==4){
                                    racerFour.setText(CarID);
                                }                              
                                
                            }
                        }
                    }
                    // No unraced row was found, so the event is finished. The dialog is shown and
                    // Complete is set to the text 'true', which searchButton and refreshTabs
                    // compare against.
                    if(foundHeat== false){
                        new addDialog(eventName);
                        sql = "UPDATE Events SET Complete = 'true' WHERE EventName = ?";
                        stmt = c.prepareStatement(sql);
                        stmt.setString(1, eventName);
                        stmt.executeUpdate();
                    }
                    
                    // Empties the entry fields after a successful write so the next heat starts
                    // blank.
                    racerOneTime.setText(""); 
                    racerTwoTime.setText(""); 
                    racerThreeTime.setText("");
                    racerFourTime.setText("");
                    laneOnePlace.setText("");
                    laneTwoPlace.setText("");
                    laneThreePlace.setText("");
                    laneFourPlace.setText("");
                    tblTimed.setItems(datatblTimed);
                        
                    rs.close();
                    stmt.close();
                    c.close();
                }
            
            } catch ( Exception e ) {
                System.err.println( e.getClass().getName() + ": " + e.getMessage() );
            }
        }
    
    // On Connect button click
    @FXML
    private void readInData( ActionEvent Event ) {
        // The caption is the only connection state. "Connect to Timer" means disconnected; any
        // other caption disconnects and restores that caption.
        if(btnConnectToTimer.getText().equals("Connect to Timer")){
            // On first click
            // Connect to and run port listener
            communicator.connect();
                // The && short-circuits, so initIOStream runs only after getConnected returns
                // true. If either returns false, the caption and combo box stay as they were, and
                // the next click tries to connect again.
                if(communicator.getConnected() && communicator.initIOStream()) {
                    // Disable combobox selection
                    this.cboxPorts.setDisable(true);
                    btnConnectToTimer.setText("Disconnect Timer");
                    btnConnectToTimer.setDisable(false);
                    communicator.initListener();
                }       
        } else {
            // On subsequent clicks
            // Disconnect from port, reenable combobox
            communicator.disconnect();
            this.cboxPorts.setDisable(false);
            btnConnectToTimer.setText("Connect to Timer");
        }
       }
    
    //create all Java objects
        private void createObjects() {
            // Passes the injected controls to the Communicator, so it must run after FXML
            // injection; initialize calls it last.
            communicator = new Communicator( txtCode, laneOnePlace, laneTwoPlace, laneThreePlace, laneFourPlace, racerOneTime, racerTwoTime, racerThreeTime, racerFourTime, btnConnectToTimer,btnAcceptTimes,btnClearTimes, cboxPorts);
        }
        
    //Edit Tab
    @FXML
    private void searchCarButton(ActionEvent event) {
        searchCar();
    }
    
    /**
     * Writes the edit fields back to the Results row matched by selectedEvent, car and heat,
     * storing WL as the text "true" or "false". It then reloads tblResults and resets the edit
     * fields and buttons. With no try block, an SQL error propagates before the reset happens.
     */
    @FXML
    private void reviewSave(ActionEvent event) throws IOException, SQLException, ClassNotFoundException, Exception{
        Connection c = null;
        PreparedStatement stmt = null;
        boolean winisSelected = win.isSelected();
        
        Class.forName("org.sqlite.JDBC");
        c = DriverManager.getConnection("jdbc:sqlite:test.db");
        String sql ="UPDATE Results SET Place = ?, Time = ?, WL = ? WHERE EventName = ? AND CarID = ? AND Heat = ?";
        stmt = c.prepareStatement(sql);
        stmt.setString(1, place.getText());
        stmt.setString(2, time.getText());
        // String.valueOf gives "true" or "false", which refreshResults turns into "Win" or "Loss".
        stmt.setString(3, String.valueOf(winisSelected));
        stmt.setString(4, selectedEvent);
        stmt.setString(5, car.getText());
        stmt.setString(6, heat.getText());
        stmt.executeUpdate();
        stmt.close();
        c.close();
        refreshResults("from-save-results");
        btnReviewSave.setDisable(true);
        btnReviewEdit.setDisable(false);
        btnReviewCancel.setDisable(true);
        heat.setText("");
        lane.setText("");
        car.setText("");
        place.setText("");
        time.setText("");
        win.setSelected(false);
        
        
    }
    /**
     * Copies the selected row into the edit fields by parsing its list text. The row [3, 2, 17, 1,
     * 2.5, Win] splits on commas into "[3", " 2", " 17", " 1", " 2.5" and " Win]". substring(1)
     * then drops the bracket or the leading space. This assumes no cell text contains a comma.
     */
    @FXML
    private void editResults(ActionEvent event) throws IOException, SQLException, ClassNotFoundException, Exception{
        int selectedItem = tblResults.getSelectionModel().getSelectedIndex();
        String selectedItem2 = tblResults.getSelectionModel().getSelectedItem().toString();
        heat.setText(tblResults.getSelectionModel().getSelectedItem().toString().split(",")[0].substring(1));
        lane.setText(tblResults.getSelectionModel().getSelectedItem().toString().split(",")[1].substring(1));
        car.setText(tblResults.getSelectionModel().getSelectedItem().toString().split(",")[2].substring(1));
        place.setText(tblResults.getSelectionModel().getSelectedItem().toString().split(",")[3].substring(1));
        time.setText(tblResults.getSelectionModel().getSelectedItem().toString().split(",")[4].substring(1));
        // The last field keeps the closing bracket, so a winning row compares equal to "Win]".
        if(tblResults.getSelectionModel().getSelectedItem().toString().split(",")[5].substring(1).equals("Win]")){
            win.setSelected(true);
        }else{
            win.setSelected(false);
        }
        btnReviewSave.setDisable(false);
        btnReviewEdit.setDisable(true);
        btnReviewCancel.setDisable(false);
        System.out.println("Got selectedItem"+Integer.toString(selectedItem));
        System.out.println("Got selectedItem2"+selectedItem2);
    }
    
    @FXML
    private void canceleditResults(ActionEvent event) throws IOException, SQLException, ClassNotFoundException, Exception{
        // Also needs a selected row, because toString is called on the selection before the fields
        // are cleared.
        int selectedItem = tblResults.getSelectionModel().getSelectedIndex();
        String selectedItem2 = tblResults.getSelectionModel().getSelectedItem().toString();
        heat.setText("");
        lane.setText("");
        car.setText("");
        place.setText("");
        time.setText("");
        win.setSelected(false);
        btnReviewSave.setDisable(true);
        btnReviewEdit.setDisable(false);
        btnReviewCancel.setDisable(true);
        System.out.println("Got selectedItem"+Integer.toString(selectedItem));
        System.out.println("Got selectedItem2"+selectedItem2);
    }
    
    /**
     * Refreshes the racer table, fills listItems with the event's racer names, and rebuilds the
     * group choices from the event's Groupings value. Every failure is caught and printed.
     */
    private void searchCar(){
        data = FXCollections.observableArrayList();
        Connection c = null;
        PreparedStatement stmt = null;
        String groupings="";
        try {
            // Create Connection
            Class.forName("org.sqlite.JDBC");
            c = DriverManager.getConnection("jdbc:sqlite:test.db");
            
            String sql = "select * from Cars WHERE EventName = ?"; 
            stmt = c.prepareStatement(sql);
            stmt.setString(1, selectedEvent);
            
            //Select from DB
            ResultSet rs = stmt.executeQuery();
            //Clear list
            listItems.clear();
            // refreshRacers opens its own connection and rebuilds tblRacers while this result set
            // is still open.
            refreshRacers("searchCar");
            while ( rs.next() ) {
                String  name2 = rs.getString("RacerName");
                listItems.add(name2);
            }
            sql="select * from Events WHERE EventName = ?";
            stmt = c.prepareStatement(sql);
            stmt.setString(1, selectedEvent);
            rs = stmt.executeQuery();
            while(rs.next()) {
                // EventName is the primary key of Events, so at most one row matches. With no row,
                // groupings stays empty and the "All" branch runs.
                groupings = rs.getString("Groupings");
            }
            newGroupID.getItems().clear();
            // "Yes" offers six group names with none preselected. Any other value offers only
            // "All", already selected, so addCarButton has a group to read.
            if(groupings.equals("Yes")){
                newGroupID.getItems().addAll("Tiger","Wolf","Bear","Webelos 1","Webelos 2","Adults");
            }else{
                newGroupID.getItems().addAll("All");
                newGroupID.setValue("All");
            }
            
            rs.close();
            stmt.close();
            c.close();
            
        } catch ( Exception e ) {
            System.err.println( e.getClass().getName() + ": " + e.getMessage() );
        }
    }
    
    // Load the first unraced heat of the selected event into the timed tab
    @FXML
    private void startRace(ActionEvent event){
        String name = selectedEvent;
        Integer HeatNum = 0;
        boolean done = false;
        boolean foundHeat = false;
        Connection c = null;
        PreparedStatement stmt = null;
        
        try {
                // Create Connection
                Class.forName("org.sqlite.JDBC");
                c = DriverManager.getConnection("jdbc:sqlite:test.db");
                String sql = "Select * from Events Where EventName = ?";
                stmt = c.prepareStatement(sql);
                stmt.setString(1, name);
                ResultSet rs = stmt.executeQuery();
                // Expects the event row to exist; the result of next() is not checked before
                // Complete is read.
                rs.next();
                // Complete holds the text 'true' or 'false', as searchButton reads it.
                Boolean Completed = rs.getString("Complete").equals("true");
                // For a completed event only the dialog runs; the table columns and datatblTimed
                // keep what they held before setItems below.
                if(Completed==true){
                    new addDialog(name);                     
                }else{
                    // Used only for its column names: Heat, Lane, Racer, Place, Time. The data
                    // comes from the next query, and each row is built in the same five-item order
                    // so index j lines up with its column.
                    sql = "Select Heat AS Heat, Lane AS Lane, CarID AS Racer, Place AS Place, Time AS Time from Results Where EventName = ? ORDER BY Heat;";
                    stmt = c.prepareStatement(sql);
                    stmt.setString(1, name);
                    rs = stmt.executeQuery();

                    tblTimed.getColumns().clear();
                    for(int i=0 ; i<rs.getMetaData().getColumnCount(); i++){
                        //We are using non property style for making dynamic table
                        final int j = i;                
                        // Each column's value factory returns item j of the row list as a string,
                        // so every row needs at least as many items as there are columns.
                        TableColumn col = new TableColumn(rs.getMetaData().getColumnName(i+1));
                        col.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ObservableList,String>,ObservableValue<String>>(){                    

                            @Override
                            public ObservableValue<String> call(TableColumn.CellDataFeatures<ObservableList, String> param) {                                                                                                   
                                return new SimpleStringProperty(param.getValue().get(j).toString());                        
                            }                    
                        });


                        tblTimed.getColumns().addAll(col);                    
                    }
                    //Now fill in the data
                    sql = "Select * from Results Where EventName = ? ORDER BY Heat;";
                    stmt = c.prepareStatement(sql);
                    stmt.setString(1, name);
                    rs = stmt.executeQuery();

                    datatblTimed = FXCollections.observableArrayList();
                        // Same heat selection as in acceptTimes: the first row with a zero or NULL
                        // time sets the heat, and only untimed rows of that heat are loaded.
                        while ( rs.next() ) {
                            Double time = rs.getDouble("Time");
                            if (time == 0){
                                Integer Heat = rs.getInt("Heat");
                                if(foundHeat == false){
                                    System.out.println("Got Here-start event");
                                    String CarID = rs.getString("CarID");
                                    HeatNum = Heat;
                                    currHeat.setText(Integer.toString(HeatNum));
                                    foundHeat = true;
                                    Integer Lane = rs.getInt("Lane");
                                    Integer Place = rs.getInt("Place");
                                    Integer Time = rs.getInt("Time");
                                    //Insert into basic obserablelist
                                    ObservableList<String> row = FXCollections.observableArrayList();
                                    row.addAll(Integer.toString(HeatNum),Integer.toString(Lane),CarID, Integer.toString(Place), Integer.toString(Time));
                                    datatblTimed.add(row);

                                    //Post IDs into lane spots
                                    if (Lane==1){
                                        racerOne.setText(CarID);
                                    }
                                    if (Lane==2){
                                        racerTwo.setText(CarID);
                                    }
                                    if (Lane==3){
                                        racerThree.setText(CarID);
                                    }
                                    if (Lane==4){
                                        racerFour.setText(CarID);
                                    }
                                    continue;
                                }
                                // HeatNum and Heat are Integer objects here, so they are compared
                                // with intValue. With ==, values outside the Integer cache range
                                // of -128 to 127 would compare as references.
                                if(HeatNum.intValue()==Heat.intValue()){
                                    System.out.println("Got Here 2-start event");
                                    String CarID = rs.getString("CarID");
                                    Integer Lane = rs.getInt("Lane");
                                    Integer Place = rs.getInt("Place");
                                    Integer Time = rs.getInt("Time");
                                    //Insert into basic obserablelist
                                    ObservableList<String> row = FXCollections.observableArrayList();
                                    row.addAll(Integer.toString(HeatNum),Integer.toString(Lane),CarID, Integer.toString(Place), Integer.toString(Time));
                                    datatblTimed.add(row);

                                    //Post IDs into lane spots
                                    if (Lane==1){
                                        racerOne.setText(CarID);
                                    }
                                    if (Lane==2){
                                        racerTwo.setText(CarID);
                                    }
                                    if (Lane==3){
                                        racerThree.setText(CarID);
                                    }
                                    if (Lane==4){
                                        racerFour.setText(CarID);
                                    }                              

                                }
                            }
                        }    
                }
                tblTimed.setItems(datatblTimed);
                rs.close();
                stmt.close();
                c.close();
        } catch ( Exception e ) {
                System.err.println( e.getClass().getName() + ": " + e.getMessage() );
        }
        
        // Runs after the try block, so the timer button is enabled whether loading succeeded,
        // failed or hit a completed event.
        btnConnectToTimer.setDisable(false);
    }
    
    /**
     * Inserts a car for selectedEvent and refreshes the racer views. The group choice is read
     * before the try block, so newGroupID must have a value. The Cars UNIQUE constraint on
     * EventName and CarID rejects a repeated car ID within one event; the catch then shows
     * carNameDialog.
     */
    @FXML
    private void addCarButton(ActionEvent event) {
        String eventName = selectedEvent;
        String carID = newCarID.getText();
        String groupID = newGroupID.getValue().toString();
        String racerName = newRacerName.getText();
        
        Connection c = null;
        PreparedStatement stmt = null;
 
        try {
            // Create Connection
            Class.forName("org.sqlite.JDBC");
            c = DriverManager.getConnection("jdbc:sqlite:test.db");
            
            // Values are positional and follow the Cars column order from initialize: EventName,
            // CarID, RacerName, GroupID.
            String sql = "INSERT INTO Cars VALUES(?,?,?,?)";
            stmt = c.prepareStatement(sql);
            stmt.setString(1, eventName);
            stmt.setString(2, carID);
            stmt.setString(3, racerName);
            stmt.setString(4, groupID);
            stmt.executeUpdate();
            // Clear table
            refreshRacers("addCarButton");
            searchCar();
            stmt.close();
            c.close();
            
        } catch ( Exception e ) {
            // Show dialog when the car could not be added
            new carNameDialog();
            System.err.println( e.getClass().getName() + ": " + e.getMessage() );
        }  
    }
    
    /**
     * Renames the event in Events, Cars and Results and stores its new type, grouping and lane
     * count. If the new name already belongs to another event, the Events primary key rejects the
     * first update. The catch then prints the error, and Cars, Results and selectedEvent keep the
     * old name.
     */
    @FXML
    private void updateButton(ActionEvent event){
        String nameOriginal = editOriginalName.getText();
        String newName = editEventName.getText();
        // editEventType must have a value, because it is read before the try block.
        String type = editEventType.getValue().toString();
        // Stays "No" when neither radio button is selected.
        String groupings = "No";
        if(editYesGroup.isSelected()){
            groupings = "Yes";
        }else if(editNoGroup.isSelected()){
            groupings = "No";
        }
        String lanes = editLanes.getText();
        
        Connection c = null;
        PreparedStatement stmt = null;
        try {
            // Create Connection
            Class.forName("org.sqlite.JDBC");
            c = DriverManager.getConnection("jdbc:sqlite:test.db");
            
            // The event's Cars and Results rows, selectedEvent and editOriginalName follow the new
            // name.
            String sql = "UPDATE Events SET EventName = ?, EventType = ?, Groupings = ?, NumberOfLanes = ? WHERE EventName = ?;";
            stmt = c.prepareStatement(sql);
            stmt.setString(1, newName);
            stmt.setString(2, type);
            stmt.setString(3, groupings);
            stmt.setString(4, lanes);
            stmt.setString(5, nameOriginal);
            stmt.executeUpdate();
            sql = "UPDATE Cars SET EventName = ? WHERE EventName = ?;";
            stmt = c.prepareStatement(sql);
            stmt.setString(1, newName);
            stmt.setString(2, nameOriginal);
            stmt.executeUpdate();
            sql = "UPDATE Results SET EventName = ? WHERE EventName = ?;";
            stmt = c.prepareStatement(sql);
            stmt.setString(1, newName);
            stmt.setString(2, nameOriginal);
            stmt.executeUpdate();
            selectedEvent = newName;
            editOriginalName.setText(newName);
            // Refills the event lists and tblEvents from the table. Unlike refreshTabs, ResultsEvents
            // here receives unfinished events too.
            sql = "select * from Events GROUP BY EventName";
            stmt = c.prepareStatement(sql);
            
            ResultSet rs = stmt.executeQuery();
            eventArea.clear();
            ResultsEvents.getItems().clear();
            searchEvent.getItems().clear();
            datatblEvents.clear();
            while ( rs.next() ) {
                String  name2 = rs.getString("EventName");
                eventArea.appendText(name2+"\n");
                ResultsEvents.getItems().add(name2);
                searchEvent.getItems().add(name2);
                ObservableList<String> row = FXCollections.observableArrayList();
                // Converts Complete the same way refreshTabs does: the text "true" becomes
                // "Finished", anything else "Running".
                row.addAll(name2, rs.getString("Complete").equals("true") ? "Finished" : "Running");
                datatblEvents.add(row);
            }
            
            rs.close();
            stmt.close();
            c.close();

        } catch ( Exception e ) {
            System.err.println( e.getClass().getName() + ": " + e.getMessage() );
        }
        
    }
    
    /**
     * Loads the selected event into the edit panel, sets which tabs are usable, and refreshes the
     * racer, car and result views. All tabs are enabled first, so they stay enabled if no Events
     * row matches. A finished event allows only Review and Results; an unfinished one allows only
     * the entry and racing tabs.
     */
    @FXML
    private void searchButton(ActionEvent event){
        tabAddRacer.setDisable(false);
        tabHeatSheet.setDisable(false);
        tabTimed.setDisable(false);
        tabElimin.setDisable(false);
        tabReview.setDisable(false);
        tabResults.setDisable(false);
       //get the selected value from the table
        
        int selectedItem = tblEvents.getSelectionModel().getSelectedIndex();
        // Needs a selected row in tblEvents; with none, toString on null throws before the try
        // block.
        String selectedItem2 = tblEvents.getSelectionModel().getSelectedItem().toString();
        String name = selectedEvent;
        
        Connection c = null;
        PreparedStatement stmt = null;
        
        try {
            // Create Connection
            Class.forName("org.sqlite.JDBC");
            c = DriverManager.getConnection("jdbc:sqlite:test.db");
            
            String sql = "select * from Events WHERE EventName = ?";
            stmt = c.prepareStatement(sql);
            stmt.setString(1, name);
            ResultSet rs = stmt.executeQuery();
            while(rs.next()){
                String eventName = rs.getString("EventName");
                editEventName.setText(eventName);
                editOriginalName.setText(eventName);
                String eventType = rs.getString("EventType");
                editEventType.setValue(eventType);
                String groupings = rs.getString("Groupings");
                String eventComplete = rs.getString("Complete");
                // The two radio buttons are in the editGroup toggle group, so selecting one clears
                // the other.
                if (groupings.equals("Yes")){
                    editYesGroup.setSelected(true);
                } else {
                    editNoGroup.setSelected(true);
                }
                Integer lanes = rs.getInt("NumberOfLanes");
                editLanes.setText(lanes.toString());
                if (eventComplete.equals("true")){
                    tabAddRacer.setDisable(true);
                    tabHeatSheet.setDisable(true);
                    tabTimed.setDisable(true);
                    tabElimin.setDisable(true);
                    tabReview.setDisable(false);
                    tabResults.setDisable(false);
                }else{
                    tabAddRacer.setDisable(false);
                    tabHeatSheet.setDisable(false);
                    tabTimed.setDisable(false);
                    tabElimin.setDisable(false);
                    tabReview.setDisable(true);
                    tabResults.setDisable(true);
                }
             }
            // The racer, car and result views are refreshed from selectedEvent after the edit
            // panel is filled.
            searchCar();
            refreshRacers("SearchButton");
            refreshResults("SearchButton");
            SolnoVo.getStage().setTitle("Solnovo Event: "+name);
           
            
            rs.close();
            stmt.close();
            c.close();
            
        } catch ( Exception e ) {
            System.err.println( e.getClass().getName() + ": " + e.getMessage() );
        }  
        
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        tblEvents.setEditable(false);
        tblRacers.setEditable(false);
        tblResults.setEditable(false);
        tabAddRacer.setDisable(true);
        tabHeatSheet.setDisable(true);
        tabTimed.setDisable(true);
        // disable Connect to Timer button
        btnConnectToTimer.setDisable(true);
        btnAcceptTimes.setDisable(true);
        btnClearTimes.setDisable(true);
        
        
        // These strings are stored unchanged as EventType. The edit box gets the same list so
        // searchButton's setValue matches one of its items.
        eventType.getItems().addAll("Everyone, Best Time","Everyone, Bracket","Group, Best Time","Group, Bracket");
        editEventType.getItems().addAll("Everyone, Best Time","Everyone, Bracket","Group, Best Time","Group, Bracket");
        eventArea.setPrefRowCount(20);
        
        //Connection
        Connection c = null;
        Statement stmt = null;
        
        try {
            // Create Connection
            Class.forName("org.sqlite.JDBC");
            c = DriverManager.getConnection("jdbc:sqlite:test.db");
            stmt = c.createStatement();
            // EventName is the primary key, which makes createEvent fail for a repeated name.
            // Complete is written and read as the text 'true' or 'false'.
            String sql = "CREATE TABLE IF NOT EXISTS Events" +
			     "(EventName character(100) PRIMARY KEY     NOT NULL, " +
			     " EventType          character(100)    NOT NULL, " + 
			     " Groupings          character(100)    NOT NULL, " +
                             " NumberOfLanes      integer           NOT NULL, " +
			     " Complete            boolean)"; 
            stmt.executeUpdate(sql);
            stmt = c.createStatement();
            // GroupID has integer affinity, but group names such as "Tiger" are not numeric, so
            // SQLite keeps them as text. The constraint allows each CarID once per event.
            sql = "CREATE TABLE IF NOT EXISTS Cars" +
			     "(EventName       character(100)    NOT NULL, " +
			     " CarID           character(100)    NOT NULL, " +
                             " RacerName       character(100)    NOT NULL, " +
			     " GroupID         integer           NOT NULL, " +
			     " CONSTRAINT carID_event_unique UNIQUE (EventName, CarID) )"; 
            stmt.executeUpdate(sql);
            stmt = c.createStatement();
            // Results has no key. The handlers here update and read its rows, matching on
            // EventName, CarID and Heat.
            sql = "CREATE TABLE IF NOT EXISTS Results" +
			     "(EventName     character(100)    NOT NULL, " +
			     " CarID         character(100)    NOT NULL, " + 
			     " Lane          integer           NOT NULL, " +
                             " Place         integer, " +
                             " Time          double, " +
                             " Heat          integer, " +
                             " WL            boolean)"; 
            stmt.executeUpdate(sql);
            stmt = c.createStatement();
            stmt.executeUpdate(sql);
            //Initialize valid tabs
            refreshTabs("initialize");
            
            // The row's list text looks like [Spring, Running]. Splitting on commas and dropping
            // the first character leaves Spring. An event name containing a comma is cut at that
            // comma.
            tblEvents.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {

                @Override
                public void changed(ObservableValue observableValue, Object oldValue, Object newValue) {
                    if (tblEvents.getSelectionModel().getSelectedItem() != null) {    
                        TableView.TableViewSelectionModel selectionModel = tblEvents.getSelectionModel();
                        ObservableList selectedCells = selectionModel.getSelectedCells();
                        TablePosition tablePosition = (TablePosition) selectedCells.get(0);
                        Object val = tablePosition.getTableView().getSelectionModel().getTableView().getId();
                        Object val2 = tablePosition.getTableColumn().getCellData(newValue);
                        String getbothvalue = tblEvents.getSelectionModel().getSelectedItem().toString();
                        selectedEvent = getbothvalue.toString().split(",")[0].substring(1);
                    }
                }               
            });
            
            // The first column of tblRacers is Racer, so selectedRacer receives a RacerName.
            tblRacers.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {

                @Override
                public void changed(ObservableValue observableValue, Object oldValue, Object newValue) {
                    if (tblRacers.getSelectionModel().getSelectedItem() != null) {    
                        TableView.TableViewSelectionModel selectionModel = tblRacers.getSelectionModel();
                        ObservableList selectedCells = selectionModel.getSelectedCells();
                        TablePosition tablePosition = (TablePosition) selectedCells.get(0);
                        Object val = tablePosition.getTableView().getSelectionModel().getTableView().getId();
                        Object val2 = tablePosition.getTableColumn().getCellData(newValue);
                        String getbothvalue = tblRacers.getSelectionModel().getSelectedItem().toString();
                        
                        selectedRacer=getbothvalue.toString().split(",")[0].substring(1);
                    }
                }               
            });
            
            // The first column of tblResults is Heat, so selectedResult receives a heat number as
            // text.
            tblResults.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {

                @Override
                public void changed(ObservableValue observableValue, Object oldValue, Object newValue) {
                    if (tblResults.getSelectionModel().getSelectedItem() != null) {    
                        TableView.TableViewSelectionModel selectionModel = tblResults.getSelectionModel();
                        ObservableList selectedCells = selectionModel.getSelectedCells();
                        TablePosition tablePosition = (TablePosition) selectedCells.get(0);
                        Object val = tablePosition.getTableView().getSelectionModel().getTableView().getId();
                        Object val2 = tablePosition.getTableColumn().getCellData(newValue);
                        String getbothvalue = tblResults.getSelectionModel().getSelectedItem().toString();
                        
                        selectedResult=getbothvalue.toString().split(",")[0].substring(1);
                    }
                }               
            });
            stmt.close();
            c.close();
        } catch ( Exception e ) {
            System.err.println( e.getClass().getName() + ": " + e.getMessage() );
        }
        // Outside the try block, so the Communicator is created even if table setup failed.
        createObjects();
        communicator.searchForPorts();
    }
    
    // Refresh table objects
    private void refreshTabs(String args) throws Exception{
        // Builds the two tblEvents columns and fills the event table, eventArea, searchEvent and
        // ResultsEvents. Columns and text are appended without clearing first, so a second call
        // would add a second pair of headers and repeat every name.
        Connection c = null;
        Statement stmt = null;
        datatblEvents = FXCollections.observableArrayList();
        
        try {
            //Fill Events
            Class.forName("org.sqlite.JDBC");
            c = DriverManager.getConnection("jdbc:sqlite:test.db");
            String status = null;
            stmt = c.createStatement();
            String sql = "select EventName, Complete AS Status from Events GROUP BY EventName";
            ResultSet rs = stmt.executeQuery( sql );      
            
           
           // Exactly two columns, matching the two names selected above: EventName and Status.
           for(int i=0 ; i<2; i++){
               //We are using non property style for making dynamic table
               final int j = i;                
               TableColumn col = new TableColumn(rs.getMetaData().getColumnName(i+1));
               col.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ObservableList,String>,ObservableValue<String>>(){                    

                   @Override
                   public ObservableValue<String> call(TableColumn.CellDataFeatures<ObservableList, String> param) {                                                                                                   
                       return new SimpleStringProperty(param.getValue().get(j).toString());                        
                   }                    
               });
               
               
               
               tblEvents.getColumns().addAll(col);                    
           }
             while ( rs.next() ) {
                 String name = rs.getString("EventName");
                 String complete = rs.getString("Status");
                 ObservableList<String> row = FXCollections.observableArrayList();
                 // Only the exact text "true" counts as finished. ResultsEvents receives only
                 // finished events, so reports are offered for those alone.
                 if(complete.equals("true")){
                     status="Finished";
                 } else {
                     status="Running";
                 }
                 row.addAll(rs.getString("EventName"),status);
                 datatblEvents.add(row);
                 eventArea.appendText(name+"\n");
                 if(complete.equals("true")){
                     ResultsEvents.getItems().add(name);
                 }
                 searchEvent.getItems().add(name);
             }
             // lookupAll finds only cells already present in the scene graph, so cells created
             // later keep the default style.
             Set<Node> cells = tblEvents.lookupAll( ".table-cell" );
             cells.forEach( d -> d.setStyle("-fx-font-weight:lighter;-fx-font-style:italic;"));
             stmt = c.createStatement();
             sql = "select * from Results Group by EventName";
             rs = stmt.executeQuery( sql );
             while ( rs.next() ) {
                 String name = rs.getString("EventName");
             }
            rs.close();
            stmt.close();
            c.close();
            tblEvents.setItems(datatblEvents);

            
        } catch ( Exception e ) {
            System.err.println( e.getClass().getName() + ": " + e.getMessage() );
        } 
    }
    
    /**
     * Rebuilds tblRacers for selectedEvent. Columns are cleared first, so repeated calls do not
     * stack headers. Headers come from the aliases Racer, Grp and ID, and each row is filled in
     * that same order.
     */
    private void refreshRacers(String args) throws Exception{
        Connection c = null;
        PreparedStatement stmt = null;
        datatblRacers = FXCollections.observableArrayList();
        
        try {
            //Fill Racers
            Class.forName("org.sqlite.JDBC");
            c = DriverManager.getConnection("jdbc:sqlite:test.db");
            String status = null;
            String sql = "select RacerName AS Racer, GroupID AS Grp, CarID AS ID from Cars WHERE EventName = ?";
            stmt = c.prepareStatement(sql);
            stmt.setString(1, selectedEvent);
            ResultSet rs = stmt.executeQuery();
            
                //We are using non property style for making dynamic table
            tblRacers.getColumns().clear();
            for(int i=0 ; i<rs.getMetaData().getColumnCount(); i++){
                final int j = i;                
                TableColumn col = new TableColumn(rs.getMetaData().getColumnName(i+1));
                col.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ObservableList,String>,ObservableValue<String>>(){                    

                    @Override
                    public ObservableValue<String> call(TableColumn.CellDataFeatures<ObservableList, String> param) {                                                                                                   
                        return new SimpleStringProperty(param.getValue().get(j).toString());                        
                    }                    
                });
               
               tblRacers.getColumns().addAll(col);                    
            }
            while ( rs.next() ) {                
                 String racer = rs.getString("Racer");
                 String group = rs.getString("Grp");
                 String id = rs.getString("ID");
                 ObservableList<String> row = FXCollections.observableArrayList();
                 row.addAll(racer,group,id);
                 datatblRacers.add(row);
             }
             
             sql = "select * from Results Group by EventName";
             stmt = c.prepareStatement(sql);
             rs = stmt.executeQuery();
             while ( rs.next() ) {
                 String name = rs.getString("EventName");
             }
            rs.close();
            stmt.close();
            c.close();
            tblRacers.setItems(datatblRacers);
            // Styles the cells present after setItems, in a smaller italic font than the event
            // table.
            Set<Node> cells = tblRacers.lookupAll( ".table-cell" );
            cells.forEach( d -> d.setStyle("-fx-font-weight:lighter;-fx-font-style:italic;-fx-font-size:60%;"));
            
        } catch ( Exception e ) {
            System.err.println( e.getClass().getName() + ": " + e.getMessage() );
        } 
    }
    
    /**
     * Rebuilds tblResults for selectedEvent with six columns from the aliases Heat, Lane, ID,
     * Place, Time and WinLoss. The sixth item is turned into "Win" or "Loss". Errors are printed
     * and leave the previous items in place, because setItems is not reached.
     */
    private void refreshResults(String args) throws Exception{
        Connection c = null;
        PreparedStatement stmt = null;
        datatblResults = FXCollections.observableArrayList();
        
        try {
            //Fill Results
            Class.forName("org.sqlite.JDBC");
            c = DriverManager.getConnection("jdbc:sqlite:test.db");
            String status = null;
            String sql = "select Heat AS Heat, Lane AS Lane, CarID AS ID, Place AS Place, Time AS Time, WL as WinLoss from Results WHERE EventName = ?";
            stmt = c.prepareStatement(sql);
            stmt.setString(1, selectedEvent);
            ResultSet rs = stmt.executeQuery();
               //We are using non property style for making dynamic table
            tblResults.getColumns().clear();
            for(int i=0 ; i<rs.getMetaData().getColumnCount(); i++){
                final int j = i;                
                TableColumn col = new TableColumn(rs.getMetaData().getColumnName(i+1));
                col.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ObservableList,String>,ObservableValue<String>>(){                    

                    @Override
                    public ObservableValue<String> call(TableColumn.CellDataFeatures<ObservableList, String> param) {                                                                                                   
                        return new SimpleStringProperty(param.getValue().get(j).toString());                        
                    }                    
                });
                // The text-field cells would allow editing, but initialize makes tblResults
                // non-editable, so changes go through the edit fields and reviewSave.
                col.setCellFactory(TextFieldTableCell.forTableColumn());
               
               tblResults.getColumns().addAll(col);                    
            }
            while ( rs.next() ) {                
                 String heat = rs.getString("Heat");
                 String lane = rs.getString("Lane");
                 String id = rs.getString("ID");
                 String place = rs.getString("Place");
                 String time = rs.getString("Time");
                 String winloss = rs.getString("WinLoss");
                 ObservableList<String> row = FXCollections.observableArrayList();
                 // "true" and "True" give Win; every other value gives Loss. A NULL WL makes
                 // equals throw, which ends the fill in the catch.
                 if(winloss.equals("True")||winloss.equals("true")){
                     status = "Win";
                 }else{
                     status = "Loss";
                 }
                 row.addAll(heat,lane,id,place,time,status);
                 datatblResults.add(row);
             }
             
             sql = "select * from Results Group by EventName";
             stmt = c.prepareStatement(sql);
             rs = stmt.executeQuery();
             while ( rs.next() ) {
                 String name = rs.getString("EventName");
             }
            rs.close();
            stmt.close();
            c.close();
            tblResults.setItems(datatblResults);
        } catch ( Exception e ) {
            System.err.println( e.getClass().getName() + ": " + e.getMessage() );
        } 
    }
    
    /**
     * Inserts a new unfinished event and refreshes the event widgets. Only null, "" and a single
     * space are rejected as names; two spaces pass. A repeated name fails the primary key, and the
     * catch prints the error and shows eventNameDialog. ResultsEvents is not refilled because a
     * new event is never finished.
     */
    @FXML
    private void createEvent(ActionEvent event) {
        String name = eventName1.getText();
        String status = null;
        if(name != null && !name.equals("") && !name.equals(" ")){
            String type = eventType.getValue().toString();
            String groupings = "No";
            if(yesGroupings.isSelected()){
                groupings = "Yes";
            }else if(noGroupings.isSelected()){
                groupings = "No";
            }
            String numOfLanes = numberOfLanes.getText();
            
            Connection c = null;
            PreparedStatement stmt = null;
            
            try {
                // Create Connection
                Class.forName("org.sqlite.JDBC");
                c = DriverManager.getConnection("jdbc:sqlite:test.db");
                // Complete always starts as the text 'false', so the new event shows as Running
                // and its racing tabs open on searchButton.
                String sql = "INSERT INTO Events (EventName,EventType,Groupings,NumberOfLanes,Complete) " +
                    "VALUES ( ?, ?, ?, ?, 'false' );";
                stmt = c.prepareStatement(sql);
                stmt.setString(1, name);
                stmt.setString(2, type);
                stmt.setString(3, groupings);
                stmt.setString(4, numOfLanes);
                stmt.executeUpdate();
                sql = "select EventName, Complete AS Status from Events GROUP BY EventName;";
                stmt = c.prepareStatement(sql);
                ResultSet rs = stmt.executeQuery();
                eventArea.clear();
                searchEvent.getItems().clear();
                datatblEvents .clear();
                while ( rs.next() ) {
                    String  name2 = rs.getString("EventName");
                    eventArea.appendText(name2+"\n");
                    searchEvent.getItems().add(name2);
                    String complete = rs.getString("Status");    
                    ObservableList<String> row = FXCollections.observableArrayList();
                    if(complete.equals("true")){
                        status="Finished";
                    } else {
                        status="Running";
                    }
                    row.addAll(rs.getString("EventName"),status);
                    datatblEvents.add(row);    
                }
                
                rs.close();
                stmt.close();
                c.close();
            } catch ( Exception e ) {
                System.err.println( e.getClass().getName() + ": " + e.getMessage() );
                // Created window if event exists
                new eventNameDialog();
            }
        }
    }
    
    /**
     * Pairs an event name and a status as JavaFX string properties, with statusId starting as the
     * text "<Name>" and an int invoiceId beside them.
     */
    private class EventArray{
        public SimpleStringProperty eventId = new SimpleStringProperty();
        public SimpleStringProperty statusId = new SimpleStringProperty("<Name>");
        public int invoiceId;
        public String getEventId(){
            return eventId.get();
        }
        public String getstatusId(){
            return statusId.get();
        }
    }
    
}
