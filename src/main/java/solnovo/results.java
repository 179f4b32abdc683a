/*
 * Asks the user to confirm, then prints three race reports for one event from the SQLite database
 * test.db, each to the text area and to a text file. Every report joins Results to Cars on car ID
 * and event name. First comes each heat row per racer with totals, then each group's cars ranked
 * by average time, then all cars ranked by average time. A failure prints the error to the error
 * stream and the text area, and the window closes either way.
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
import java.text.DecimalFormat;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class results extends Stage{
    /**
     * The event name filters every query and names the output file. The text area is cleared and
     * filled only on Ok.
     */
    public results(final String name, final TextArea rptresults) throws IOException {
        super();
        Label aboutLabel = new Label("                Continuing will output race results.");
        Label aboutLabel2 = new Label( "All race result information will be displayed for event " +name +" if you continue");

        Button ok = new Button("Ok");
        Button no = new Button("Cancel");


        // Cancel closes without reading the database or writing the file.
        no.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                close();
            }
        });

        ok.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                rptresults.clear();
                String eventName = name;
                int racers = 0;
                int numOfHeats = 0;
                int numOfRacers = 0;
                boolean alreadyMade = false;
                // The path is relative to the working directory. The FileWriter truncates it, so
                // each run replaces the previous report for this event.
                File outFile = new File(eventName + "_Results.txt");


                Connection c = null;
                try {

                    FileWriter fWriter =  new FileWriter(outFile);
                    PrintWriter pWriter = new PrintWriter(fWriter);

                    // Loads the SQLite JDBC driver. If the driver is missing, the error is caught
                    // below and shown in the text area.
                    Class.forName("org.sqlite.JDBC");
                    c = DriverManager.getConnection("jdbc:sqlite:test.db");
                    String sql ="";
                    PreparedStatement stmt = null;

                    // Only Results rows whose car exists in Cars for the same event appear.
                    // Ordering stops at CarID, so one car's heats come in whatever order SQLite
                    // returns them.
                    sql = "SELECT R2.CarID, R2.EventName, R2.Heat, R2.Lane, R2.Place, R2.Time, C3.RacerName, R2.WL,C3.GroupID FROM Results R2, Cars C3 " +
                                "WHERE R2.CarID = C3.CarID AND R2.EventName = C3.EventName AND R2.EventName = ?"
                                + " ORDER BY C3.GroupID, R2.CarID;";
                    stmt = c.prepareStatement(sql);
                    stmt.setString(1, eventName);

                    ResultSet rs = stmt.executeQuery();
                    int qtyraces = 0;
                    int carHolder = 0;
                    String heat_old = "0";
                    // Starts empty so the first row opens a racer block, unless that row's racer
                    // name is itself empty.
                    String racerName_old = "";

                    Double time_amount_total = 0.0;
                    rptresults.appendText("Individual Results " + "\n");
                    fWriter.write( "Individual Results " + "\r\n" );
                    while (rs.next()){
                        String racerName = rs.getString("RacerName");
                        String carID = rs.getString("CarID");
                        String lane = rs.getString("Lane");
                        String heat = rs.getString("Heat");
                        String place = rs.getString("Place");
                        Double time_amount = rs.getDouble("Time");
                        // Formats to four fixed decimals, so 2.5 prints as 2.5000. An SQL NULL
                        // time is read by getDouble as 0 and prints as 0.0000.
                        String time = new DecimalFormat("0.0000").format(time_amount);

                        // Blocks split on racer name, not car ID, so consecutive cars with the
                        // same racer name share one block and one total.
                        if (!racerName_old.equals(racerName)) {
                            // new racer: print the previous racer's totals first
                            if (time_amount_total > 0.0){
                                String tat = new DecimalFormat("##.####").format(time_amount_total);
                                String avg = new DecimalFormat("##.####").format((time_amount_total/qtyraces));
                                rptresults.appendText("Total Time: " + tat + " Average Time: " + avg + " " + "\n");
                                fWriter.write( "Total Time: " + tat + " Average Time: " + avg + " " + "\r\n" );

                                rptresults.appendText("\n");
                                fWriter.write( "\r\n" );

                            }
                            // Reset before the new racer's first row is added below.
                            time_amount_total = 0.0;
                            qtyraces = 0;

                            rptresults.appendText("Racer: " + racerName + "\n");
                            fWriter.write( "Racer: " + racerName + "\r\n" );

                            rptresults.appendText( "---------------------\n" );
                            fWriter.write( "---------------------\r\n" );
                        }
                        

                        // Every row counts as one race, including rows with a zero time, so such
                        // rows pull the average down.
                        time_amount_total = time_amount_total + time_amount;
                        qtyraces = qtyraces + 1;
                        String tat = new DecimalFormat("##.####").format(time_amount_total);

                        rptresults.appendText("Heat: " + heat + " Lane: " + lane + " Place: " + place + " Time: " + time + " " +"\n");
                        fWriter.write( "Heat: " + heat + " Lane: " + lane + " Place: " + place + " Time: " + time + " " +"\r\n" );

                        racerName_old = racerName;
                    }
                        // Prints the last racer's totals, which the loop never reaches. With no
                        // rows there is no racer and no totals line.
                    if (qtyraces > 0){
                        String tat = new DecimalFormat("##.####").format(time_amount_total);
                        String avg = new DecimalFormat("##.####").format((time_amount_total/qtyraces));
                        rptresults.appendText("Total Time: " + tat + " Average Time: " + avg + " " + "\n");
                        fWriter.write( "Total Time: " + tat + " Average Time: " + avg + " " + "\r\n" );

                        rptresults.appendText("\n");
                        fWriter.write( "\r\n" );
                    }


                    // Groups by group and car, so each row is one car with its summed and averaged
                    // time. Ascending average puts the fastest car of each group first. Heat,
                    // Lane, Place, Time and WL are bare columns in a grouped query and are not
                    // read.
                    sql = "SELECT R2.CarID, R2.EventName, R2.Heat, R2.Lane, R2.Place, R2.Time, SUM(R2.Time), AVG(R2.Time), C3.RacerName, R2.WL, C3.GroupID\n" +
                               " FROM Results R2, Cars C3\n" +
                               " WHERE R2.CarID = C3.CarID AND R2.EventName = C3.EventName AND R2.EventName = ?" +
                               " GROUP BY C3.GroupID, R2.CarID\n" +
                               " ORDER BY C3.GroupID, AVG(R2.Time)";
                    stmt = c.prepareStatement(sql);
                    stmt.setString(1, eventName);

                    rs = stmt.executeQuery();

                    Integer placeg = 0;
                    rptresults.appendText("Group Results " + "\n");
                    fWriter.write( "Group Results " + "\r\n" );
                    String group_old = "";
                    while (rs.next()){
                        String racerName = rs.getString("RacerName");
                        String carID = rs.getString("CarID");
                        // The aggregates are read by their expression text as the column label, so
                        // these strings must match the SELECT list exactly.
                        Double time_sum = rs.getDouble("SUM(R2.Time)");
                        Double time_avg = rs.getDouble("AVG(R2.Time)");
                        String groupID = rs.getString("GroupID");
                        // Counts places within a group. A new group resets it to 1 below, so three
                        // cars in group A get 1, 2, 3 and the next group's first car gets 1 rather
                        // than 4.
                        placeg = placeg+1;

                        // This is also true for the first row, since group_old starts empty, so
                        // the first group gets its header.
                        if(!group_old.equals(groupID)){
                            rptresults.appendText( "\n" );
                            fWriter.write( "\r\n" );

                            rptresults.appendText("Group: " + groupID + " " + "\n");
                            fWriter.write( "Group: " + groupID + "\r\n" );
                            group_old = groupID;
                            placeg = 1;
                        }

                        String str_time_sum = new DecimalFormat("0.0000").format(time_sum);
                        String str_time_avg = new DecimalFormat("0.0000").format(time_avg);

                        rptresults.appendText("Racer: " + racerName + " CarID: " + carID + " Place: " + placeg  + " Total Time: " + str_time_sum + " Average Time: " + str_time_avg + " " + "\n");
                        // The file line also carries the group ID, written straight after the car
                        // ID; the on-screen line leaves it out.
                        fWriter.write( "Racer: " + racerName + " CarID: " + carID + "Group: " + groupID + " Place: " + placeg  + " Total Time: " + str_time_sum + " Average Time: " + str_time_avg + " " + "\r\n" );
                    }

                        rptresults.appendText( "\n" );
                        fWriter.write( "\r\n" ); 

                    // Groups by car only, so all of the event's cars are ranked together by
                    // average time and place runs 1, 2, 3 across groups.
                    sql = "SELECT R2.CarID, R2.EventName, R2.Heat, R2.Lane, R2.Place, R2.Time, SUM(R2.Time), AVG(R2.Time), C3.RacerName, R2.WL, C3.GroupID\n" +
                               " FROM Results R2, Cars C3\n" +
                               " WHERE R2.CarID = C3.CarID AND R2.EventName = C3.EventName AND R2.EventName = ?" +
                               " GROUP BY R2.CarID\n" +
                               " ORDER BY AVG(R2.Time)";
                    stmt = c.prepareStatement(sql);
                    stmt.setString(1, eventName);

                    rs = stmt.executeQuery();

                    Integer place = 0;
                    rptresults.appendText("All Results " + "\n");
                    fWriter.write( "All Results " + "\r\n" );
                    while (rs.next()){
                        String racerName = rs.getString("RacerName");
                        String carID = rs.getString("CarID");
                        Double time_sum = rs.getDouble("SUM(R2.Time)");
                        Double time_avg = rs.getDouble("AVG(R2.Time)");
                        String groupID = rs.getString("GroupID");
                        place = place+1;
                        
                        String str_time_sum = new DecimalFormat("0.0000").format(time_sum);
                        String str_time_avg = new DecimalFormat("0.0000").format(time_avg);

                        rptresults.appendText("Racer: " + racerName + " CarID: " + carID + " Place: " + place  + " Total Time: " + str_time_sum + " Average Time: " + str_time_avg + " " + "\n");
                        fWriter.write( "Racer: " + racerName + " CarID: " + carID + "Group: " + groupID + " Place: " + place  + " Total Time: " + str_time_sum + " Average Time: " + str_time_avg + " " + "\r\n" );
                    }

                        rptresults.appendText( "\n" );
                        fWriter.write( "\r\n" ); 
 

                    // Closing the PrintWriter closes the FileWriter beneath it and flushes the
                    // report to the file. These closes run only if nothing above threw.
                    pWriter.close();
                    rs.close();
                    stmt.close();
                    c.close();
                } catch(Exception e){
                    System.err.println(e.getClass().getName() + ": " + e.getMessage());
                    rptresults.appendText(e.getClass().getName() + ": " + e.getMessage() + "\n");
                }
                    
                
                // Runs after success and failure alike, so the dialog closes either way and any
                // error remains in the text area.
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
