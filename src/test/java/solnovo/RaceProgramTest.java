/*
 * Drives the whole race program through its JavaFX windows and checks the results both on screen
 * and in test.db. startUp runs once per class: it starts the timer script, waits for its "ready"
 * line, then starts JavaFX. Each test calls open to build a main window on the JavaFX thread. It
 * then sets controls by id through node and type, fires buttons by caption through click or press,
 * and waits for dialogs with window or ok. query reads and writes test.db directly over JDBC, to
 * set up a state or check one. After each test, closeWindows drops any timer connection and hides
 * every window. test.db is shared by all tests in the class, so events made by one test are still
 * listed in later ones.
 */
package solnovo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.*;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The race program as a user runs it: the main window from SolnoVo, its buttons fired, the windows
 * it opens answered, and the stand-in timer of stubs/ on ttyTIMER0. Runs in target/testrun.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
class RaceProgramTest {
    // The script's standard error is merged into its output, so an error message would arrive as
    // the first line and fail the "ready" check. Lines written to timerInput are expected to reach
    // the program on ttyTIMER0.
    static Process timer;
    static Writer timerInput;
    // This is the scene of the newest main window that open made. node, text, tab and click all
    // search only this scene.
    Scene scene;

    // Deleting test.db first means the run starts with no events. The startup steps go in a fixed
    // order. The script must print "ready" before any window lists ports, so that ttyTIMER0 is
    // offered. setImplicitExit(false) keeps JavaFX running after closeWindows hides the last
    // window; without it, later fx calls would never run. Platform.startup may be called only
    // once, which is why it sits in a class-wide setup.
    @BeforeAll
    static void startUp() throws Exception {
        new File("test.db").delete();
        timer = new ProcessBuilder("bash", "../../stubs/race-timer.sh").redirectErrorStream(true).start();
        timerInput = new OutputStreamWriter(timer.getOutputStream());
        assertEquals("ready", new BufferedReader(new InputStreamReader(timer.getInputStream())).readLine());
        Platform.setImplicitExit(false);
        Platform.startup(() -> { });
    }

    @AfterAll
    static void stopTimer() throws Exception {
        // Closing the writer gives the script end of input. The wait is capped at five seconds, so
        // a script that keeps running cannot hang the build.
        timerInput.close();
        timer.waitFor(5, TimeUnit.SECONDS);
    }

    @AfterEach
    void closeWindows() throws Exception {
        // A caption of "Disconnect Timer" means a port is open, so firing the button closes it
        // before the next test. Hiding a window removes it from Window.getWindows(), so the loop
        // walks a copy. This step needs scene to be set, which means every test has to call open.
        fx(() -> {
            Button connect = node("btnConnectToTimer");
            if (connect.getText().equals("Disconnect Timer")) connect.fire();
            for (Window w : new ArrayList<>(Window.getWindows())) w.hide();
            return null;
        });
    }

    // Runs work on the JavaFX thread and blocks the test thread until it is done, for at most 20
    // seconds. Anything the work throws reaches the test wrapped in an ExecutionException. A stuck
    // JavaFX thread gives a TimeoutException instead. Once fx returns, the code that a fired
    // button runs directly has finished.
    static <T> T fx(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        Platform.runLater(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    // The Stage has to be created on the JavaFX thread. Each call opens another main window that
    // reads test.db again, and SolnoVo.getStage then returns this new stage. Older windows stay
    // open until closeWindows runs.
    void open() throws Exception {
        scene = fx(() -> { Stage stage = new Stage(); new SolnoVo().start(stage); return stage.getScene(); });
    }

    <T> T node(String id) {
        // Looks up a control by its fx:id and returns null when no control has it. The cast is
        // unchecked, so a wrong type only fails where the caller uses the result.
        return (T) scene.lookup("#" + id);
    }

    // Buttons and labels are read as Labeled, and every other node is cast to a text input. Any
    // other kind of node throws a ClassCastException.
    String text(String id) {
        Node n = node(id);
        return n instanceof Labeled ? ((Labeled) n).getText() : ((TextInputControl) n).getText();
    }

    // Tabs are not nodes, so lookup cannot find them; they are searched by id in the root TabPane.
    // A missing id throws NoSuchElementException.
    Tab tab(String id) {
        return ((TabPane) scene.getRoot()).getTabs().stream().filter(t -> id.equals(t.getId())).findFirst().get();
    }

    // The first button in the scene whose caption matches is fired, and its handler runs inside
    // fx. If none matches, the AssertionError comes back to the test inside an ExecutionException.
    static void press(Scene where, String caption) throws Exception {
        fx(() -> {
            for (Node n : where.getRoot().lookupAll(".button"))
                if (((Button) n).getText().equals(caption)) { ((Button) n).fire(); return null; }
            throw new AssertionError("no button " + caption);
        });
    }

    void click(String caption) throws Exception {
        press(scene, caption);
    }

    void type(String id, String value) throws Exception {
        fx(() -> { ((TextInputControl) node(id)).setText(value); return null; });
    }

    // Dialogs may open after the action that causes them, so this checks up to 100 times, 100 ms
    // apart, which is about ten seconds. It returns null when no window of that class appears, and
    // tests use that null to show that a dialog never opened.
    static Stage window(Class<?> type) throws Exception {
        for (int i = 0; i < 100; i++) {
            Window w = fx(() -> Window.getWindows().stream().filter(type::isInstance).findFirst().orElse(null));
            if (w != null) return (Stage) w;
            Thread.sleep(100);
        }
        return null;
    }

    // Fails with the dialog's class name when the dialog does not open in time; otherwise it
    // presses the dialog's "Ok" button.
    static void ok(Class<?> type) throws Exception {
        Stage w = window(type);
        assertNotNull(w, type.getSimpleName() + " did not open");
        press(w.getScene(), "Ok");
    }

    // Checks once, with no waiting. A false result after an action is only meaningful because that
    // action already finished inside fx.
    static boolean isOpen(Class<?> type) throws Exception {
        return fx(() -> Window.getWindows().stream().anyMatch(type::isInstance));
    }

    // Each call opens its own connection to test.db in the working folder, and values bind to the
    // ? marks in order. Statements that return no result set, such as UPDATE and INSERT, give an
    // empty list. A row's columns are joined with "|", for example "Derby|No|4|false". A NULL
    // after the first column shows up as "null".
    static List<String> query(String sql, Object... values) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:test.db")) {
            PreparedStatement ps = c.prepareStatement(sql);
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            if (!ps.execute()) return rows;
            ResultSet rs = ps.getResultSet();
            while (rs.next()) {
                StringBuilder row = new StringBuilder(rs.getString(1));
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) row.append("|").append(rs.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    // Returns the table's live item list, where each row is a list of cell strings. Tests compare
    // it with List.of through equals.
    ObservableList<ObservableList<String>> rows(String table) {
        return ((TableView<ObservableList<String>>) node(table)).getItems();
    }

    // The event type is set to "Everyone, Best Time", and grouped picks the Yes or No groupings
    // button. All fields are filled before Create Event is pressed.
    void createEvent(String name, boolean grouped) throws Exception {
        type("eventName1", name);
        fx(() -> {
            ((ComboBox<String>) node("eventType")).setValue("Everyone, Best Time");
            ((RadioButton) node(grouped ? "yesGroupings" : "noGroupings")).setSelected(true);
            return null;
        });
        click("Create Event");
    }

    // Picks a row as a mouse click on its first cell does.
    void pick(String table, int row) throws Exception {
        // Selecting the cell in column 0, and not the whole row, leaves a selected cell with a
        // column, as a mouse click would.
        fx(() -> { TableView t = node(table); t.getSelectionModel().clearAndSelect(row, (TableColumn) t.getColumns().get(0)); return null; });
    }

    // Every row with that name gets picked, so with duplicates the last one wins. With no match,
    // Select Event is pressed with whatever was selected before.
    void select(String name) throws Exception {
        for (int i = 0; i < rows("tblEvents").size(); i++)
            if (rows("tblEvents").get(i).get(0).equals(name)) pick("tblEvents", i);
        click("Select Event");
    }

    void addRacer(String racer, String car, String group) throws Exception {
        type("newRacerName", racer);
        type("newCarID", car);
        fx(() -> { ((ComboBox<String>) node("newGroupID")).setValue(group); return null; });
        click("Add Racer");
    }

    // A new event with one racer per car and its heat sheet made, picked in a new window.
    void eventWithHeats(String name, String... cars) throws Exception {
        // Each car gets a racer named "Racer " plus its car id, in group "All". The heatSheet
        // dialog that Make Heat Sheet opens is closed before returning, and the event stays picked
        // in the new window.
        open();
        createEvent(name, false);
        select(name);
        for (String car : cars) addRacer("Racer " + car, car, "All");
        click("Make Heat Sheet");
        ok(heatSheet.class);
    }

    // The event as a finished race leaves it, picked in a new window: car i ran each heat in 2.i s.
    void finish(String name, String... cars) throws Exception {
        // Car i, counted from 0, gets time 2 + (i + 1) / 10 in every heat, and its place is set
        // equal to its lane. For example, the third car listed gets 2 + 3/10.0 = 2.3. Marking the
        // event complete and then opening a new window makes selecting it show the finished
        // event's tabs.
        for (int i = 0; i < cars.length; i++)
            query("UPDATE Results SET Time = ?, Place = Lane WHERE EventName = ? AND CarID = ?", 2 + (i + 1) / 10.0, name, cars[i]);
        query("UPDATE Events SET Complete = 'true' WHERE EventName = ?", name);
        open();
        select(name);
    }

    void connect() throws Exception {
        // Communicator.connect does nothing when no port is picked, so the port name has to be set
        // before the button is clicked.
        fx(() -> { ((ComboBox<String>) node("cboxPorts")).setValue("ttyTIMER0"); return null; });
        click("Connect to Timer");
    }

    void sendTimer(String line) throws Exception {
        // The newline ends the message for the port listener. Without the flush, the line could
        // sit in the writer's buffer and no acceptData window would open.
        timerInput.write(line + "\n");
        timerInput.flush();
    }

    static String pdfText(String file) throws Exception {
        // pdftotext writes the text to standard output when given "-". readAllBytes returns once
        // the tool closes that output.
        Process p = new ProcessBuilder("pdftotext", file, "-").start();
        return new String(p.getInputStream().readAllBytes());
    }

    @Test
    void startCreatesTablesAndListsEventsAndPorts() throws Exception {
        // The database is deleted again so that opening a window has to create the three tables.
        // The inserted event has Complete 'false' and is listed as "Running". It only shows up
        // after a second open, because the list is read when a window opens.
        new File("test.db").delete();
        open();
        assertEquals(3, query("SELECT name FROM sqlite_master WHERE name IN ('Events','Cars','Results')").size());
        query("INSERT INTO Events VALUES ('Old', 'Everyone, Best Time', 'No', 4, 'false')");
        open();
        assertEquals(List.of(List.of("Old", "Running")), rows("tblEvents"));
        assertEquals("Old\n", text("eventArea"));
        assertTrue(((ComboBox<?>) node("cboxPorts")).getItems().contains("ttyTIMER0"));
    }

    @Test
    void createEventAddsRunningEventAndRejectsEmptyAndDuplicateNames() throws Exception {
        // An empty name stores no row and opens no dialog. Reusing "Derby" opens eventNameDialog,
        // and the stored event keeps Groupings 'No' from the first creation, even though the
        // second one asked for groupings.
        open();
        createEvent("Derby", false);
        assertTrue(rows("tblEvents").contains(List.of("Derby", "Running")));
        assertEquals(List.of("Derby|No|4|false"), query("SELECT EventName, Groupings, NumberOfLanes, Complete FROM Events WHERE EventName = 'Derby'"));
        createEvent("", false);
        assertEquals(List.of(), query("SELECT * FROM Events WHERE EventName = ''"));
        assertFalse(isOpen(eventNameDialog.class));
        assertTrue(rows("tblEvents").contains(List.of("Derby", "Running")));
        createEvent("Derby", true);
        assertNotNull(window(eventNameDialog.class));
        assertTrue(rows("tblEvents").contains(List.of("Derby", "Running")));
        assertEquals(List.of("No"), query("SELECT Groupings FROM Events WHERE EventName = 'Derby'"));
    }

    @Test
    void selectEventFillsFieldsTabsAndTitle() throws Exception {
        // Ann is added in one window and the event is picked again in a new one, so the racer list
        // and fields come from test.db. While the event is running, the Timed tab is enabled and
        // Review is disabled. Once Complete is 'true', Timed is disabled and Results is enabled.
        open();
        createEvent("Pick", true);
        select("Pick");
        addRacer("Ann", "P1", "Tiger");
        open();
        select("Pick");
        assertEquals("Pick", text("editEventName"));
        assertEquals("Pick", text("editOriginalName"));
        assertTrue(((RadioButton) node("editYesGroup")).isSelected());
        assertEquals("4", text("editLanes"));
        assertFalse(tab("tabTimed").isDisable());
        assertTrue(tab("tabReview").isDisable());
        assertEquals(List.of(List.of("Ann", "Tiger", "P1")), rows("tblRacers"));
        assertEquals("Solnovo Event: Pick", SolnoVo.getStage().getTitle());

        query("UPDATE Events SET Complete = 'true' WHERE EventName = 'Pick'");
        open();
        select("Pick");
        assertTrue(tab("tabTimed").isDisable());
        assertFalse(tab("tabResults").isDisable());
    }

    // The racers and heats go with the new name, and the event stays the one that is picked.
    @Test
    void updateEventRenamesIt() throws Exception {
        // The second Update Event changes the lanes of "After", which shows that the rename kept
        // the event picked. The GROUP BY returns only an "After" row, so no Results rows remain
        // under "Before".
        eventWithHeats("Before", "B1");
        type("editEventName", "After");
        click("Update Event");
        type("editLanes", "3");
        click("Update Event");
        assertEquals(List.of("3"), query("SELECT NumberOfLanes FROM Events WHERE EventName = 'After'"));
        assertEquals(List.of(), query("SELECT * FROM Events WHERE EventName = 'Before'"));
        assertTrue(text("eventArea").contains("After\n"));
        assertTrue(rows("tblEvents").contains(List.of("After", "Running")));
        assertEquals(List.of("After|16"), query("SELECT EventName, COUNT(*) FROM Results WHERE EventName IN ('Before', 'After') GROUP BY EventName"));
        click("Show Racers");
        assertEquals(List.of(List.of("Racer B1", "All", "B1")), rows("tblRacers"));
    }

    @Test
    void addRacerOffersEventGroupsAndRejectsDuplicateCarId() throws Exception {
        // An event without groupings offers only "All", already chosen. A grouped event offers six
        // groups. Reusing car id G7 in the same event opens carNameDialog and stores no second
        // racer.
        open();
        createEvent("Plain", false);
        select("Plain");
        assertEquals(List.of("All"), ((ComboBox<?>) node("newGroupID")).getItems());
        assertEquals("All", ((ComboBox<?>) node("newGroupID")).getValue());
        createEvent("Grouped", true);
        select("Grouped");
        assertEquals(List.of("Tiger", "Wolf", "Bear", "Webelos 1", "Webelos 2", "Adults"), ((ComboBox<?>) node("newGroupID")).getItems());
        addRacer("Bo", "G7", "Wolf");
        assertEquals(List.of(List.of("Bo", "Wolf", "G7")), rows("tblRacers"));
        assertFalse(isOpen(carNameDialog.class));
        addRacer("Cy", "G7", "Bear");
        assertNotNull(window(carNameDialog.class));
        assertEquals(List.of("Bo"), query("SELECT RacerName FROM Cars WHERE EventName = 'Grouped'"));
    }

    @Test
    void showRacersListsTheEventsRacers() throws Exception {
        open();
        createEvent("Shown", false);
        select("Shown");
        // The Cars columns run event, car id, racer, group, while the table shows racer, group,
        // car id. The car stored under "Other" must not be listed.
        query("INSERT INTO Cars VALUES ('Shown', 'S1', 'Di', 'All')");
        query("INSERT INTO Cars VALUES ('Other', 'S2', 'Ed', 'All')");
        click("Show Racers");
        assertEquals(List.of(List.of("Di", "All", "S1")), rows("tblRacers"));
    }

    @Test
    void deleteRacerRemovesThePickedRacer() throws Exception {
        open();
        createEvent("Gone", false);
        select("Gone");
        addRacer("Fay", "D1", "All");
        addRacer("Gus", "D2", "All");
        // Row 1 is Gus, the second racer added, so only Fay should remain.
        pick("tblRacers", 1);
        click("Delete Racer");
        assertEquals(List.of("Fay"), query("SELECT RacerName FROM Cars WHERE EventName = 'Gone'"));
        assertEquals(1, rows("tblRacers").size());
    }

    @Test
    void heatSheetGivesEveryCarEachLaneOnce() throws Exception {
        // With 4 and then 5 cars, the sheet has as many heats as cars. Each car gets 4 rows, one
        // in each of lanes 1 to 4. For 5 cars that means 20 rows and a "Heat 5" block.
        for (String[] cars : new String[][] { { "A", "B", "C", "D" }, { "A", "B", "C", "D", "E" } }) {
            String name = "Sheet" + cars.length;
            eventWithHeats(name, cars);
            assertTrue(text("heatSheet").startsWith("Heat 1\n---------------------\nLane 1: A   Racer A    All\n"));
            assertTrue(text("heatSheet").contains("Heat " + cars.length + "\n"));
            assertTrue(new File(name + "_HeatSheet.txt").exists());
            assertEquals(4 * cars.length, query("SELECT * FROM Results WHERE EventName = ?", name).size());
            for (String car : cars)
                assertEquals(List.of("1", "2", "3", "4"), query("SELECT Lane FROM Results WHERE EventName = ? AND CarID = ? ORDER BY Lane", name, car));
        }
    }

    @Test
    void printHeatSheetWritesTheEventsPdf() throws Exception {
        // Both events get heat sheets, but the window made last has "Printed" picked. The PDF is
        // named after the event and must hold only its cars.
        eventWithHeats("Other", "Q1", "Q2", "Q3", "Q4");
        eventWithHeats("Printed", "P1", "P2", "P3", "P4");
        click("Print Heat Sheet");
        String pdf = pdfText("HeatSheet.report.Printed.pdf");
        assertTrue(pdf.contains("P3") && pdf.contains("Racer P4"), pdf);
        assertFalse(pdf.contains("Q1"), pdf);
    }

    @Test
    void startRaceLoadsTheFirstHeat() throws Exception {
        eventWithHeats("Start", "A", "B", "C", "D");
        // The connect button stays disabled until a race starts. Heat 1 then puts cars A to D in
        // lanes 1 to 4.
        assertTrue(((Button) node("btnConnectToTimer")).isDisable());
        click("Start Race");
        assertEquals("1", text("currHeat"));
        assertEquals(List.of("A", "B", "C", "D"), List.of(text("racerOne"), text("racerTwo"), text("racerThree"), text("racerFour")));
        assertEquals(4, rows("tblTimed").size());
        assertFalse(((Button) node("btnConnectToTimer")).isDisable());
    }

    @Test
    void timerLineFillsPlacesAndTimes() throws Exception {
        eventWithHeats("Timed", "A", "B", "C", "D");
        click("Start Race");
        connect();
        assertEquals("Disconnect Timer", text("btnConnectToTimer"));
        assertFalse(((Button) node("btnAcceptTimes")).isDisable());
        // The line lists lanes in finish order. Lane 2 is first, so it gets place 1; lane 4 gets
        // 2, lane 1 gets 3 and lane 3 gets 4. Each time goes back to its own lane, so lane 1 shows
        // 2.5123.
        sendTimer("2=2.3456 4=2.4012 1=2.5123 3=2.6001");
        ok(acceptData.class);
        assertEquals(List.of("3", "1", "4", "2"), List.of(text("laneOnePlace"), text("laneTwoPlace"), text("laneThreePlace"), text("laneFourPlace")));
        assertEquals(List.of("2.5123", "2.3456", "2.6001", "2.4012"), List.of(text("racerOneTime"), text("racerTwoTime"), text("racerThreeTime"), text("racerFourTime")));

        // "fast" makes parseDouble fail, so the line is only added to txtCode and no acceptData
        // window opens. The check polls for up to five seconds because the line arrives
        // asynchronously.
        sendTimer("2=2.3456 4=fast 1=2.5123 3=2.6001");
        for (int i = 0; i < 50 && !text("txtCode").contains("4=fast"); i++) Thread.sleep(100);
        assertTrue(text("txtCode").contains("4=fast"));
        assertFalse(isOpen(acceptData.class));

        click("Disconnect Timer");
        assertEquals("Connect to Timer", text("btnConnectToTimer"));
        assertTrue(((Button) node("btnAcceptTimes")).isDisable() && ((Button) node("btnClearTimes")).isDisable());
    }

    @Test
    void acceptTimesStoresHeatsUntilTheEventIsFinished() throws Exception {
        eventWithHeats("Run", "A", "B", "C", "D");
        click("Start Race");
        connect();
        // Accepting with a blank time clears the fields, but heat 1's stored times stay empty and
        // the heat number does not advance, as the loop's first check shows.
        type("racerOneTime", "2.5");
        type("racerTwoTime", "");
        click("Accept Times");
        assertEquals("", text("racerOneTime"));
        assertEquals(List.of(""), query("SELECT DISTINCT Time FROM Results WHERE EventName = 'Run' AND Heat = 1"));
        // Each accepted timer line moves to the next heat. addDialog stays closed until after the
        // fourth heat, and the event is then listed as "Finished".
        for (int heat = 1; heat <= 4; heat++) {
            assertEquals(Integer.toString(heat), text("currHeat"));
            sendTimer("1=2.1 2=2.2 3=2.3 4=2.4");
            ok(acceptData.class);
            assertFalse(isOpen(addDialog.class));
            click("Accept Times");
        }
        assertEquals(List.of("1|2.1|A", "2|2.2|B", "3|2.3|C", "4|2.4|D"), query("SELECT Place, Time, CarID FROM Results WHERE EventName = 'Run' AND Heat = 1 ORDER BY Lane"));
        // In heat 4, lane 1 holds car B, with place 1 and time 2.1 taken from the lane's entry in
        // the timer line.
        assertEquals(List.of("B|1|2.1"), query("SELECT CarID, Place, Time FROM Results WHERE EventName = 'Run' AND Heat = 4 AND Lane = 1"));
        assertNotNull(window(addDialog.class));
        click("Disconnect Timer");
        open();
        assertTrue(rows("tblEvents").contains(List.of("Run", "Finished")));
    }

    @Test
    void clearTimesBlanksTheLaneFields() throws Exception {
        eventWithHeats("Clear", "A", "B", "C", "D");
        click("Start Race");
        connect();
        type("laneOnePlace", "1");
        type("racerFourTime", "2.3");
        click("Clear Times");
        assertEquals("", text("laneOnePlace") + text("racerFourTime"));
    }

    @Test
    void reviewEditsSavesAndCancelsAHeatResult() throws Exception {
        eventWithHeats("Review", "A", "B", "C", "D");
        finish("Review", "A", "B", "C", "D");
        // Row 1 is heat 1, lane 2, car B. finish gave it place 2, equal to its lane, and time 2.2.
        // Edit disables the Edit button until Save or Cancel. Saving stores the new time, and WL
        // becomes 'false', shown as "Loss". Both Save and Cancel empty the fields.
        pick("tblResults", 1);
        click("Edit");
        assertEquals(List.of("1", "2", "B", "2", "2.2"), List.of(text("heat"), text("lane"), text("car"), text("place"), text("time")));
        assertTrue(((CheckBox) node("win")).isSelected());
        assertTrue(((Button) node("btnReviewEdit")).isDisable());
        type("time", "1.9");
        fx(() -> { ((CheckBox) node("win")).setSelected(false); return null; });
        click("Save");
        assertEquals(List.of("1.9|false"), query("SELECT Time, WL FROM Results WHERE EventName = 'Review' AND Heat = 1 AND CarID = 'B'"));
        assertEquals(List.of("1", "2", "B", "2", "1.9", "Loss"), rows("tblResults").get(1));
        assertEquals("", text("time"));
        pick("tblResults", 1);
        click("Edit");
        click("Cancel");
        assertEquals("", text("car"));
        assertFalse(((Button) node("btnReviewEdit")).isDisable());
    }

    @Test
    void resultsRankRacersByAverageTime() throws Exception {
        eventWithHeats("Ranked", "A", "B", "C", "D");
        // finish gives D 2.1, B 2.2, A 2.3 and C 2.4 in each of the four heats. A totals 4 × 2.3 =
        // 9.2 with an average of 2.3, and D totals 8.4 with an average of 2.1, so D ranks first.
        // The All Results list must run D, B, A, C.
        finish("Ranked", "D", "B", "A", "C");
        click("Show Results");
        ok(results.class);
        String report = text("rptresults");
        assertTrue(report.startsWith("Individual Results \nRacer: Racer A\n---------------------\nHeat: "), report);
        assertTrue(report.contains(" Time: 2.3000 \nHeat: "), report);
        assertTrue(report.contains("Total Time: 9.2 Average Time: 2.3 \n"), report);
        assertTrue(report.contains("Group: All \nRacer: Racer D CarID: D Place: 1 Total Time: 8.4000 Average Time: 2.1000 \n"), report);
        String all = report.substring(report.indexOf("All Results"));
        assertTrue(all.indexOf("Racer D") < all.indexOf("Racer B") && all.indexOf("Racer B") < all.indexOf("Racer A") && all.indexOf("Racer A") < all.indexOf("Racer C"), all);
        assertTrue(new File("Ranked_Results.txt").exists());
    }

    @Test
    void printResultsWritesThreePdfs() throws Exception {
        eventWithHeats("Paper", "K1", "K2", "K3", "K4");
        finish("Paper", "K1", "K2", "K3", "K4");
        // Three PDFs are written, named by report and event. K1 ran 2.1 in each of the four heats,
        // so its total of 8.4000 must appear in Results-All.
        click("Print Results");
        for (String report : new String[] { "Results", "Results-Group", "Results-All" }) {
            String pdf = pdfText(report + ".report.Paper.pdf");
            assertTrue(pdf.contains("Racer K1") && pdf.contains("Racer K4"), report + ": " + pdf);
        }
        assertTrue(pdfText("Results-All.report.Paper.pdf").contains("8.4000\n"));
    }
}
