/*
 * Asks the user to confirm rebuilding the heat sheet for one event and, on Ok, builds it from the
 * event's cars in the SQLite database test.db. The Ok handler clears the text area, removes the
 * event's old Results rows if the event is not complete, counts and loads the cars, then lays out
 * heats by rotating the car list four lanes at a time. Each heat is appended to the text area and
 * written to a text file. Unless the event is marked complete, each heat is also stored as four
 * Results rows. Any failure is printed to the error stream and the text area, and the window
 * closes either way.
 */
package solnovo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class heatSheet extends Stage{
    /**
     * The event name feeds the confirm text, every query and the output file name. The text area
     * is written to only when Ok is pressed.
     */
    public heatSheet(final String name, final TextArea heatSheet1) throws IOException {
        super();
        Label aboutLabel = new Label("                Continuing will recreate the heat sheet.");
        Label aboutLabel2 = new Label( "All prior race information will be deleted  for event " +name +" if you continue");

        Button ok = new Button("Ok");
        Button no = new Button("Cancel");


        // Cancel closes without touching the database, the file or the text area.
        no.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                close();
            }
        });

        ok.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Room for 100 cars; a 101st throws, and the catch below shows the error.
                String[] racerHolder = new String[100];
                // Index i of both arrays is the i-th car row read from Cars. One array holds the
                // bare car ID used in Results rows, and the other holds the full line shown on the
                // sheet.
                String[] racerHolderCombo = new String[100];
                // The area is cleared first, so it holds only this run's output and any error
                // message.
                heatSheet1.clear();
                String eventName = name;
                int racers = 0;
                int numOfHeats = 0;
                int numOfRacers = 0;
                // Set to true below when the event's Events row has Complete='true'. It then stops
                // the Results inserts, but not the printed sheet or the file.
                boolean alreadyMade = false;
                // The path is relative to the working directory. The FileWriter below truncates
                // it, so each Ok replaces the previous sheet for this event, even for a completed
                // event.
                File outFile = new File(eventName + "_HeatSheet.txt");


                Connection c = null;
                Statement stmt = null;
                PreparedStatement ps = null;
                try {

                    FileWriter fWriter =  new FileWriter(outFile);
                    PrintWriter pWriter = new PrintWriter(fWriter);

                    // Loads the SQLite JDBC driver. If the driver is missing, the
                    // ClassNotFoundException lands in the catch below and is shown in the text
                    // area.
                    Class.forName("org.sqlite.JDBC");
                    c = DriverManager.getConnection("jdbc:sqlite:test.db");
                    // Clears this event's Results only while its Events row has Complete='false';
                    // a completed event keeps its old rows and gets no new ones.
                    String sql = "DELETE FROM Results WHERE EXISTS ( SELECT * FROM Events WHERE Events.EventName = Results.EventName AND Events.Complete='false' AND Results.EventName = ?)";
                    ps = c.prepareStatement(sql);
                    ps.setString(1, name);
                    ps.executeUpdate(); 
                    sql = "select * from Events WHERE EventName = ? AND Complete = 'true'";
                    ps = c.prepareStatement(sql);
                    ps.setString(1, eventName);
                    alreadyMade = ps.executeQuery().next();

                    // COUNT(*) yields exactly one row, so the loop below runs once. The count
                    // comes back as text and is parsed to an int.
                    sql = "select COUNT(*) as Number from Cars WHERE EventName = ?";
                    ps = c.prepareStatement(sql);
                    ps.setString(1, eventName);
                    ResultSet rs = ps.executeQuery();

                     while (rs.next()){
                        racers = (Integer.parseInt(rs.getString("Number")));
                        // One heat per car, with at least four heats so a small field still fills
                        // four lanes. With fewer than four cars the lineup wraps, so a car can run
                        // twice in one heat. Zero cars leaves numOfHeats at 0 and the sheet empty.
                        if(racers != 0){
                            numOfHeats = racers;
                            if(racers < 4){
                                numOfHeats = 4;
                            }
                        }
                    }

                    // There is no ORDER BY, so the lineup follows the order in which SQLite
                    // returns the rows.
                    sql = "select * from Cars WHERE EventName = ?";
                    ps = c.prepareStatement(sql);
                    ps.setString(1, eventName);
                    rs = ps.executeQuery();
                    int heatHolder = 1;
                    int carHolder = 0;
                    while (rs.next()){
                        String racerName = rs.getString("RacerName");
                        String carID = rs.getString("CarID");
                        String groupID = rs.getString("GroupID");
                        // The sheet line is the car ID, three spaces, the racer name, four spaces,
                        // then the group ID.
                        racerHolderCombo[numOfRacers] = carID + "   " + racerName + "    " + groupID;
                        racerHolder[numOfRacers] = carID;
                        numOfRacers++;
                    }

                    // Each heat shifts the lineup by two cars; with an even number of heats
                    // the shift is reduced by one at the halfway point.
                    if(numOfHeats%2 == 1)
                    {
                        // Only an odd car count reaches here, since fewer than four cars always
                        // give four heats. Stepping the start by two modulo an odd count visits
                        // every start once, so each car runs once in each lane. For example, 5
                        // cars give starts 0, 2, 4, 1, 3: heat 2 runs cars 2, 3, 4, 0 and heat 4
                        // runs cars 1, 2, 3, 4.
                        boolean end = false;
                        int heat = 1;
                        int holder = 0;
                        while(!end){
                            
                            heatSheet1.appendText("Heat " + heat + "\n");
                            heatSheet1.appendText("---------------------\n");
                            // Lane n takes the car n-1 places after the start, wrapping with %
                            // racers so the last cars pair with the first.
                            heatSheet1.appendText("Lane 1: " + racerHolderCombo[holder%racers] +"\n");
                            heatSheet1.appendText("Lane 2: " + racerHolderCombo[(holder+1)%racers] +"\n");
                            heatSheet1.appendText("Lane 3: " + racerHolderCombo[(holder+2)%racers] +"\n");
                            heatSheet1.appendText("Lane 4: " + racerHolderCombo[(holder+3)%racers] +"\n");
                            heatSheet1.appendText("\n");

                            // The file gets the same lines with CRLF endings. fWriter is written
                            // directly; the PrintWriter wrapping it is used only to close it.
                            fWriter.write( "Heat " + heat + "\r\n" );
                            fWriter.write( "---------------------\r\n" );
                            fWriter.write( "Lane 1: " + racerHolderCombo[holder%racers] +"\r\n" );
                            fWriter.write( "Lane 2: " + racerHolderCombo[(holder+1)%racers] +"\r\n" );
                            fWriter.write( "Lane 3: " + racerHolderCombo[(holder+2)%racers] +"\r\n" );
                            fWriter.write( "Lane 4: " + racerHolderCombo[(holder+3)%racers] +"\r\n" );
                            fWriter.write( "\r\n" );
                            if(!alreadyMade){
                            // Row values, in order, are event name, car ID, lane number, two '0'
                            // fields, heat number and 'true'.
                            sql = "INSERT INTO Results VALUES(?,?,'1','0','0',?,'true')";
                            ps = c.prepareStatement(sql);
                            ps.setString(1, eventName);
                            ps.setString(2, racerHolder[holder%racers]);
                            ps.setString(3, Integer.toString(heat));
                            ps.executeUpdate(); 

                            sql = "INSERT INTO Results VALUES(?,?,'2','0','0',?,'true')";
                            ps = c.prepareStatement(sql);
                            ps.setString(1, eventName);
                            ps.setString(2, racerHolder[(holder+1)%racers]);
                            ps.setString(3, Integer.toString(heat));
                            ps.executeUpdate(); 

                            sql = "INSERT INTO Results VALUES(?,?,'3','0','0',?,'true')";
                            ps = c.prepareStatement(sql);
                            ps.setString(1, eventName);
                            ps.setString(2, racerHolder[(holder+2)%racers]);
                            ps.setString(3, Integer.toString(heat));
                            ps.executeUpdate(); 

                            sql = "INSERT INTO Results VALUES(?,?,'4','0','0',?,'true')";
                            ps = c.prepareStatement(sql);
                            ps.setString(1, eventName);
                            ps.setString(2, racerHolder[(holder+3)%racers]);
                            ps.setString(3, Integer.toString(heat));
                            ps.executeUpdate();
                            }
                            heat = heat +1;
                            holder = holder + 2;
                            // The loop stops after heat numOfHeats, so this layout has exactly one
                            // heat per car.
                            if(heat == numOfHeats+1){
                                end = true;
                            }
                        }
                    }
                    else if(racers != 0){

                        // Reached for an even heat count with at least one car, and the racers
                        // check also keeps % racers from dividing by zero. For the first half,
                        // starts step by two through the even offsets, then drop by one to run
                        // through the odd offsets. With 6 cars the starts are 0, 2, 4, 5, 7, 9,
                        // which are 0, 2, 4, 5, 1, 3 modulo 6, so each car again runs once in each
                        // lane.
                        boolean end = false;
                        int heat = 1;
                        int holder = 0;
                        while(!end){
                            
                            heatSheet1.appendText("Heat " + heat + "\n");
                            heatSheet1.appendText("---------------------\n");
                            heatSheet1.appendText("Lane 1: " + racerHolderCombo[holder%racers] +"\n");
                            heatSheet1.appendText("Lane 2: " + racerHolderCombo[(holder+1)%racers] +"\n");
                            heatSheet1.appendText("Lane 3: " + racerHolderCombo[(holder+2)%racers] +"\n");
                            heatSheet1.appendText("Lane 4: " + racerHolderCombo[(holder+3)%racers] +"\n");
                            heatSheet1.appendText("\n");  
                            fWriter.write( "Heat " + heat + "\r\n" );
                            fWriter.write( "---------------------\r\n" );
                            fWriter.write( "Lane 1: " + racerHolderCombo[holder%racers] +"\r\n" );
                            fWriter.write( "Lane 2: " + racerHolderCombo[(holder+1)%racers] +"\r\n" );
                            fWriter.write( "Lane 3: " + racerHolderCombo[(holder+2)%racers] +"\r\n" );
                            fWriter.write( "Lane 4: " + racerHolderCombo[(holder+3)%racers] +"\r\n" );
                            fWriter.write( "\r\n" );  


                            if(!alreadyMade){
                            // Unlike the odd layout, these rows store empty strings in the two
                            // middle fields and 'True' with a capital T in the last field.
                            sql = "INSERT INTO Results VALUES(?,?,'1','','',?,'True')";
                            ps = c.prepareStatement(sql);
                            ps.setString(1, eventName);
                            ps.setString(2, racerHolder[holder%racers]);
                            ps.setString(3, Integer.toString(heat));
                            ps.executeUpdate(); 

                            sql = "INSERT INTO Results VALUES(?,?,'2','','',?,'True')";
                            ps = c.prepareStatement(sql);
                            ps.setString(1, eventName);
                            ps.setString(2, racerHolder[(holder+1)%racers]);
                            ps.setString(3, Integer.toString(heat));
                            ps.executeUpdate(); 

                            sql = "INSERT INTO Results VALUES(?,?,'3','','',?,'True')";
                            ps = c.prepareStatement(sql);
                            ps.setString(1, eventName);
                            ps.setString(2, racerHolder[(holder+2)%racers]);
                            ps.setString(3, Integer.toString(heat));
                            ps.executeUpdate(); 

                            sql = "INSERT INTO Results VALUES(?,?,'4','','',?,'True')";
                            ps = c.prepareStatement(sql);
                            ps.setString(1, eventName);
                            ps.setString(2, racerHolder[(holder+3)%racers]);
                            ps.setString(3, Integer.toString(heat));
                            ps.executeUpdate();
                            }

                            heat = heat +1;
                            holder = holder + 2;
                            // After heat numOfHeats/2 the next start is lowered by one. With 3
                            // cars (4 heats) the starts become 0, 2, 3, 5, which are 0, 2, 0, 2
                            // modulo 3, so heat 1 runs cars 0, 1, 2, 0.
                            if(heat -1 == numOfHeats/2){
                                holder = holder-1;
                            }
                            if(heat == numOfHeats+1){
                                end = true;
                            }
                        }                   
                    }



                    stmt = c.createStatement();
                    sql = "select * from Results Group by EventName";
                    rs = stmt.executeQuery(sql);

                     while (rs.next()){
                        String e = rs.getString("EventName");
                    }

                    // Closing the PrintWriter also closes the FileWriter it wraps, which flushes
                    // the heat lines into the file. These closes run only when nothing above
                    // threw.
                    pWriter.close();
                    rs.close();
                    stmt.close();
                    c.close();
                } catch(Exception e){
                    System.err.println(e.getClass().getName() + ": " + e.getMessage());
                    heatSheet1.appendText(e.getClass().getName() + ": " + e.getMessage() + "\n");
                }
                    
                
                // Runs after success and failure alike, so the dialog closes after Ok either way
                // and any error is left in the text area.
                close();   
            }
        });

        VBox root = new VBox();
        HBox buttons = new HBox();

        buttons.getChildren().addAll(ok, no);
        root.getChildren().addAll(aboutLabel,aboutLabel2, buttons);

        Scene s = new Scene(root);
        setScene(s);
        show();
        setScene(s);
    }
}
