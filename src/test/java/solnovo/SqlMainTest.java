/*
 * Runs the sqlMain console program as a separate Java process in the folder "console", with all of
 * its input given up front. That input is three login lines, then the command lines, then "q". The
 * checks read the printed transcript. Every test starts without a test.db. A test's runs share the
 * database, so a later run sees what an earlier run stored.
 */
package solnovo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The console tool as a user runs it: started in a folder of its own, its prompts answered on
 * standard input.
 */
class SqlMainTest {
    static final File folder = new File("console");

    @BeforeEach
    void freshDatabase() {
        // mkdirs has to run first, because starting a process in a folder that does not exist
        // fails.
        folder.mkdirs();
        new File(folder, "test.db").delete();
    }

    // Answers the login prompts, then gives each command line and quits.
    static String run(String... lines) throws Exception {
        // Uses the test's own java binary and classpath. Standard input is closed once everything
        // is written, and all output is read before waitFor, so a full pipe cannot stall the
        // program. Output that does not end with "Goodbye!" means the quit command was never
        // reached.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "solnovo.sqlMain")
                .directory(folder).redirectErrorStream(true).start();
        p.getOutputStream().write(("host\nuser\nsecret\n" + String.join("\n", lines) + "\nq\n").getBytes());
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        assertTrue(out.endsWith("Goodbye!\n"), out);
        return out;
    }

    /**
     * The tests use "a m", "a d" and "a c" to add, "l c" and "l d" to list, and "f m" and "f z" to
     * find. Each array holds a command followed by the answers to its prompts.
     */
    static final String[] MAKER = { "a m", "ABC", "Acme" };
    static final String[] DEALER = { "a d", "Lot", "555", "5551234567" };
    static final String[] CAR = { "a c", "ABC123", "45000", "Lot", "9000" };

    static String[] join(String[]... parts) {
        return Arrays.stream(parts).flatMap(Arrays::stream).toArray(String[]::new);
    }

    @Test
    void addManufacturerRejectsOneThatExists() throws Exception {
        assertFalse(run(MAKER).contains("already exists"));
        // Repeating "ABC" with a different second answer is refused.
        String out = run("a m", "ABC", "Other");
        assertTrue(out.contains("The Manufacturer already exists."), out);
    }

    @Test
    void addDealerRejectsOneThatExists() throws Exception {
        assertFalse(run(DEALER).contains("already exists"));
        // The refused dealer's numbers never appear in the listing. The stored ten-digit
        // 5551234567 is listed as (555)123-4567.
        String out = run("a d", "Lot", "777", "7770000000", "l d");
        assertTrue(out.contains("The Dealer already exists."), out);
        assertTrue(out.contains("Lot    555    (555)123-4567\n"), out);
        assertFalse(out.contains("777"), out);
    }

    @Test
    void addCarChecksVinDealerAndManufacturer() throws Exception {
        // CAR is sent twice to trigger the VIN check. ABC999 names a dealer that does not exist.
        // XYZ123 names the dealer "Lot", which exists, so its refusal comes from the manufacturer
        // check. The substring keeps the final checks within the car listing.
        String out = run(join(MAKER, DEALER, CAR, CAR, new String[] { "a c", "ABC999", "1", "Nobody", "1", "a c", "XYZ123", "1", "Lot", "1", "l c" }));
        assertTrue(out.contains("The VIN of the car already exists."), out);
        assertTrue(out.contains("The Dealer of the car does not exist."), out);
        assertTrue(out.contains("The Manufacturer of the car does not exist."), out);
        String list = out.substring(out.indexOf("Car ID --- Milage"));
        assertTrue(list.contains("ABC123    45000    Lot   $9000   ABC\n"), list);
        assertFalse(list.contains("ABC999") || list.contains("XYZ123"), list);
    }

    @Test
    void listCarsAndDealers() throws Exception {
        // The first run only stores the rows. The second run lists them from the same database
        // file.
        run(join(MAKER, DEALER, CAR, new String[] { "a d", "Short", "444", "123" }));
        String out = run("l c", "l d");
        assertTrue(out.contains("Car ID --- Milage --- Dealership --- Price --- Manufacturer\nABC123    45000    Lot   $9000   ABC\n"), out);
        // A phone number shorter than ten characters is listed as entered, and the listing goes on.
        assertTrue(out.contains("Dealer ID --- Zip Code --- Phone Number\nShort    444    123\nLot    555    (555)123-4567\n"), out);
    }

    // Cars that share maker, dealer and price, with equal (ABC456) or other (ABC789) mileage, each keep a row.
    @Test
    void findCarsByManufacturerAndZipCode() throws Exception {
        String out = run(join(MAKER, DEALER, CAR, new String[] { "a c", "ABC456", "45000", "Lot", "9000", "a c", "ABC789", "1000", "Lot", "9000", "f m", "Acme", "f z", "555", "f z", "556" }));
        assertTrue(out.contains("PhoneNumber\nABC789    1000    $9000   Lot   (555)123-4567\nABC123    45000    $9000   Lot   (555)123-4567\n"
                + "ABC456    45000    $9000   Lot   (555)123-4567\n\n"), out);
        assertTrue(out.contains("PhoneNumber\nAcme    45000    $9000   Lot   (555)123-4567\nAcme    45000    $9000   Lot   (555)123-4567\n"
                + "Acme    1000    $9000   Lot   (555)123-4567\n\n"), out);
        // Zip 556 matches no dealer, so only the header and a blank line are printed before the
        // last prompt.
        assertTrue(out.endsWith("PhoneNumber\n\nEnter your next command: Goodbye!\n"), out);
    }

    @Test
    void quitEndsAndOtherCommandsPromptAgain() throws Exception {
        String out = run("hello", "Q");
        // The prompt appears once before "hello" and once before "Q". A third prompt would mean
        // the capital Q did not end the program. The -1 limit keeps the empty parts at the ends of
        // the split.
        assertEquals(2, out.split("Enter your next command: ", -1).length - 1, out);
    }
}
