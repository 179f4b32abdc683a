/*
 * Runs an interactive console tool that stores car, manufacturer and dealer records over JDBC in a
 * local SQLite file named test.db. main reads the login prompts, opens one Connection and creates
 * the Cars, Manufacturer and Dealers tables if they are absent. It then loops over typed commands
 * until the user enters q. Add commands check keys with COUNT queries before inserting, and list
 * and find commands print rows from joins, formatting phone numbers of ten or more characters.
 * Every command shares the one Connection, and stmt holds whichever statement was created last;
 * both are closed at exit.
 */
package solnovo;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;

public class sqlMain {

// JDBC driver name and database URL
	static final String JDBC_DRIVER = "com.mysql.jdbc.Driver";
	static final String DB_URL1 = "jdbc:mysql://";

	public static void main(String[] args) throws IOException {

		Scanner input = new Scanner(System.in);

		System.out.println("Welcome to your database");
		System.out.print("Address: ");
		String Address = input.nextLine();
		System.out.print("UserName: ");
		String UserName = input.nextLine();
		System.out.print("Password: ");
		// The password line is read only to consume that input; its value is not kept.
		input.nextLine();

		String URL = DB_URL1 + Address + "/" + UserName;

		Connection conn = null;
		Statement stmt = null;
		try {
			// Open a connection
			System.out.println("Connecting to database...");
			// The connection goes to the SQLite file test.db in the working directory, which the
			// SQLite driver creates if it does not exist yet.
			conn = DriverManager.getConnection("jdbc:sqlite:test.db");

		} catch (SQLException se) {
			System.out.println("There was an error connecting to the database.");
			// Exiting on any failure here means every later step can use conn without a null
			// check.
			System.exit(1);
		} catch (Exception e) {
			System.out.println("There was an error connecting to the database.");
			System.exit(1);
		}

		// Each table is created in its own try so the message names the table that failed, and IF
		// NOT EXISTS lets a rerun on an existing test.db keep its tables and rows.
		try {

			stmt = conn.createStatement();
			// CarID holds the VIN and is the primary key. CarManu holds the VIN prefix that joins
			// to Manufacturer.ManufacturerID, and Dealership joins to Dealers.DealerID.
			String sql = "CREATE TABLE IF NOT EXISTS Cars (" + "CarID " + "character(18), " + "CarMiles " + "integer, "
					+ "Dealership " + "character(100), " + "CarPrice " + "integer, " + "CarManu " + "character(4), "

					+ " PRIMARY KEY(CarID)" + ");";
			stmt.executeUpdate(sql);

		} catch (SQLException se) {
			System.out.println("There was an error creating the Cars table.");
			System.exit(1);
		} catch (Exception e) {
			System.out.println("There was an error creating the Cars table.");
			System.exit(1);
		}

		try {

			stmt = conn.createStatement();
			String sql = "CREATE TABLE IF NOT EXISTS Manufacturer (" + "ManufacturerID " + "character(4), "
					+ "ManufacturerName " + "character(100), " + "PRIMARY KEY(ManufacturerID)"

					+ ");";
			stmt.executeUpdate(sql);

		} catch (SQLException se) {
			System.out.println("There was an error creating the Manufacturer table.");
			System.exit(1);
		} catch (Exception e) {
			System.out.println("There was an error creating the Manufacturer table.");
			System.exit(1);
		}

		try {

			stmt = conn.createStatement();
			// DealerID receives the name typed at the dealer prompt, so dealers are keyed by their
			// name.
			String sql = "CREATE TABLE IF NOT EXISTS Dealers (" + "DealerID " + "character(100), " + "ZipCode "
					+ "integer, " + "PhoneNumber " + "character(11), " + "PRIMARY KEY(DealerID)" + ");";
			stmt.executeUpdate(sql);

		} catch (SQLException se) {
			System.out.println("There was an error creating the Dealers table.");
			System.exit(1);
		} catch (Exception e) {
			System.out.println("There was an error creating the Dealers table.");
			System.exit(1);
		}

		System.out.println();
		System.out.println("Connected to database!");
		System.out.println("All tables exist or were created!");
		System.out.println();

		System.out.println("What would you like to do today?");
		System.out.println("Here are the commands that I can process:");
		System.out.println("\t\t\t\tq = quit");
		System.out.println("\t\t\t\ta c == add car");
		System.out.println("\t\t\t\ta m == add manufactuer");
		System.out.println("\t\t\t\ta d == add dealer");
		System.out.println("\t\t\t\tl c == list all cars");
		System.out.println("\t\t\t\tl d == list all dealers");
		System.out.println("\t\t\t\tf m == find all cars that are made my a certain manufacturer");
		System.out.println("\t\t\t\tf z == find all cars in a give zip code");
		System.out.println();

		System.out.print("Enter your first command: ");
		String command = input.nextLine();
		System.out.println();

		// Commands must match exactly, spaces and case included. "a c" works, but "ac" or "A C"
		// matches no branch and just leads to the next prompt.
		while (command.contentEquals("q") == false) {

			if (command.contentEquals("a c")) {
				// All three checks start true, and only a count query that returns a blocking
				// value clears one. The insert runs only when none has been cleared.
				boolean dealer = true;
				boolean maker = true;
				boolean VIN = true;
				String Name;

				System.out.println("Add a car!");
				System.out.print("Enter the VIN: ");
				String carID = input.nextLine();

				System.out.print("Enter the Milage: ");
				String carMilage = input.nextLine();

				System.out.print("Enter the Dealer: ");
				String carDealer = input.nextLine();

				System.out.print("Enter the Price: ");
				String price = input.nextLine();

				try {

					// CarID is the primary key, so the count is 0 or 1, and "1" means the VIN is
					// already stored.
					String sql = "SELECT COUNT(CarID) FROM Cars WHERE CarID=?;";
					PreparedStatement ps = conn.prepareStatement(sql);
					stmt = ps;
					ps.setString(1, carID);
					ResultSet rs = ps.executeQuery();

					while (rs.next()) {
						// The count column is looked up by its expression text as the label and
						// compared as a string.
						Name = rs.getString("COUNT(CarID)");

						if (Name.contentEquals("1")) {
							VIN = false;
							System.out.println(
									"The VIN of the car already exists. Could not add the car to the database.");
						}

					}

					rs.close();

				} catch (SQLException se) {
					System.out.println("There was an error running the query.");
				} catch (Exception e) {
					System.out.println("There was an error.");
				}

				try {

					String sql = "SELECT COUNT(DealerID) FROM Dealers WHERE DealerID=?;";
					PreparedStatement ps = conn.prepareStatement(sql);
					stmt = ps;
					ps.setString(1, carDealer);
					ResultSet rs = ps.executeQuery();

					while (rs.next()) {
						Name = rs.getString("COUNT(DealerID)");

						// A count of "0" means no dealer row has this exact name. Such a car would
						// also be left out of the find commands, whose joins require a matching
						// dealer.
						if (Name.contentEquals("0")) {
							dealer = false;
							System.out.println(
									"The Dealer of the car does not exist. Could not add the car to the database.");
						}
					}

					rs.close();

				} catch (SQLException se) {
					System.out.println("There was an error running the query.");
				} catch (Exception e) {
					System.out.println("There was an error.");
				}

				try {

					// the manufacturer ID is the first three characters of the VIN
					String sql = "SELECT COUNT(ManufacturerID) FROM Manufacturer WHERE ManufacturerID=?;";
					PreparedStatement ps = conn.prepareStatement(sql);
					stmt = ps;
					// A VIN shorter than three characters makes substring throw here, and the
					// generic catch prints "There was an error.". The same call in the insert then
					// throws before executeUpdate, so no row is added.
					ps.setString(1, carID.substring(0, 3));
					ResultSet rs = ps.executeQuery();

					while (rs.next()) {
						Name = rs.getString("COUNT(ManufacturerID)");

						if (Name.contentEquals("0")) {
							maker = false;
							System.out.println(
									"The Manufacturer of the car does not exist. Could not add the car to the database.");
						}
					}

					rs.close();

				} catch (SQLException se) {
					System.out.println("There was an error running the query.");
				} catch (Exception e) {
					System.out.println("There was an error.");
				}

				if (VIN && dealer && maker) {
					try {
						// Values are bound as strings in column order: VIN, miles, dealer, price,
						// prefix. With SQLite's integer column affinity, numeric text such as
						// "42000" is stored as an integer, while non-numeric text stays text.
						String sql = "INSERT INTO Cars VALUES (?,?,?,?,?);";
						PreparedStatement ps = conn.prepareStatement(sql);
						stmt = ps;
						ps.setString(1, carID);
						ps.setString(2, carMilage);
						ps.setString(3, carDealer);
						ps.setString(4, price);
						ps.setString(5, carID.substring(0, 3));
						ps.executeUpdate();

					} catch (SQLException se) {
						System.out.println("There was an error running the query.");
					} catch (Exception e) {
						System.out.println("There was an error.");
					}

				}

			}

			// Branches are separate ifs rather than else-ifs, but since command does not change
			// inside the loop body, at most one branch runs per pass.
			if (command.contentEquals("a m")) {
				boolean flag = true;
				String Name;

				System.out.println("Add a manufacturer!");
				System.out.println();
				System.out.print("Enter the manufacturer's Abreviation: ");
				String manuAbv = input.nextLine();

				System.out.print("Enter the Manufacturer's Name: ");
				String manuName = input.nextLine();

				try {

					String sql = "SELECT COUNT(ManufacturerID) FROM Manufacturer WHERE ManufacturerID=?;";
					PreparedStatement ps = conn.prepareStatement(sql);
					stmt = ps;
					ps.setString(1, manuAbv);
					ResultSet rs = ps.executeQuery();

					while (rs.next()) {
						Name = rs.getString("COUNT(ManufacturerID)");
						// ManufacturerID is the primary key, so "1" means this abbreviation is
						// already stored and the insert below is skipped.
						if (Name.contentEquals("1")) {
							flag = false;
							System.out.println(
									"The Manufacturer already exists. Could not add the manufacturer to the database.");
						}
					}

					rs.close();

				} catch (SQLException se) {
					System.out.println("There was an error running the query.");
				} catch (Exception e) {
					System.out.println("There was an error.");
				}
				if (flag) {
					try {
						// The abbreviation becomes ManufacturerID, which must equal the first
						// three VIN characters of a car for "a c" to accept it.
						String sql = "INSERT INTO Manufacturer VALUES (?,?);";
						PreparedStatement ps = conn.prepareStatement(sql);
						stmt = ps;
						ps.setString(1, manuAbv);
						ps.setString(2, manuName);
						ps.executeUpdate();

					} catch (SQLException se) {
						System.out.println("There was an error running the query.");
					} catch (Exception e) {
						System.out.println("There was an error.");
					}
				}

			}

			if (command.contentEquals("a d")) {
				boolean flag = true;
				String Name;

				System.out.println("Add a dealer!");
				System.out.println();
				System.out.print("Enter the Dealer Name: ");
				String dealerID = input.nextLine();

				System.out.print("Enter the Area Code: ");
				// The value typed at this prompt fills the ZipCode column, which "l d" lists and
				// "f z" searches as the zip code.
				String areaCode = input.nextLine();

				System.out.print("Enter the Phone Number: ");
				// Listings format this as (XXX)XXX-XXXX using characters 0-9, e.g. "5551234567"
				// prints "(555)123-4567". A number shorter than 10 characters is listed as entered.
				String phoneNumber = input.nextLine();

				try {

					String sql = "SELECT COUNT(DealerID) FROM Dealers WHERE DealerID=?;";
					PreparedStatement ps = conn.prepareStatement(sql);
					stmt = ps;
					ps.setString(1, dealerID);
					ResultSet rs = ps.executeQuery();

					while (rs.next()) {
						Name = rs.getString("COUNT(DealerID)");
						// DealerID is the primary key, so "1" means a dealer with this exact name
						// exists and nothing is inserted.
						if (Name.contentEquals("1")) {
							flag = false;
							System.out
									.println("The Dealer already exists. Could not add the dealer to the database.");
						}
					}

					rs.close();

				} catch (SQLException se) {
					System.out.println("There was an error running the query.");
				} catch (Exception e) {
					System.out.println("There was an error.");
				}
				if (flag) {
					try {
						// Column order is DealerID, ZipCode, PhoneNumber, matching the Dealers
						// table definition.
						String sql = "INSERT INTO Dealers VALUES (?,?,?);";
						PreparedStatement ps = conn.prepareStatement(sql);
						stmt = ps;
						ps.setString(1, dealerID);
						ps.setString(2, areaCode);
						ps.setString(3, phoneNumber);
						ps.executeUpdate();

					} catch (SQLException se) {
						System.out.println("There was an error running the query.");
					} catch (Exception e) {
						System.out.println("There was an error.");
					}
				}

			}

			if (command.contentEquals("l c")) {

				System.out.println("List all cars!");
				System.out.println();

				try {

					stmt = conn.createStatement();
					// Grouping by the primary key CarID gives one row per car.
					String sql = "select * from Cars GROUP BY CarID";
					ResultSet rs = stmt.executeQuery(sql);
					System.out.println("Car ID --- Milage --- Dealership --- Price --- Manufacturer");

					while (rs.next()) {
						String name = rs.getString("CarID");
						String dealer = rs.getString("Dealership");
						String manu = rs.getString("CarManu");

						// getInt returns 0 when the stored value is SQL NULL.
						int mile = rs.getInt("CarMiles");
						int price = rs.getInt("CarPrice");

						System.out.println(name + "    " + mile + "    " + dealer + "   $" + price + "   " + manu);
					}

					rs.close();

				} catch (SQLException se) {
					System.out.println("There was an error running the query.");
				} catch (Exception e) {
					System.out.println("There was an error.");
				}

			}

			if (command.contentEquals("l d")) {

				System.out.println("List all Dealers!");
				System.out.println();

				try {

					stmt = conn.createStatement();
					// DealerID is the primary key, so each dealer stays one row. The ZipCode term
					// only comes first in the grouping.
					String sql = "select * from Dealers GROUP BY ZipCode, DealerID";
					ResultSet rs = stmt.executeQuery(sql);
					System.out.println("Dealer ID --- Zip Code --- Phone Number");

					while (rs.next()) {
						String name = rs.getString("DealerID");
						String number = rs.getString("PhoneNumber");
						int zip = rs.getInt("ZipCode");

						// The substring calls need at least 10 characters; a shorter number is
						// printed as entered.
						System.out.println(name + "    " + zip + "    " + (number.length() < 10 ? number : "(" + number.substring(0, 3) + ")"
								+ number.substring(3, 6) + "-" + number.substring(6, 10)));
					}

					rs.close();

				} catch (SQLException se) {
					System.out.println("There was an error running the query.");
				} catch (Exception e) {
					System.out.println("There was an error.");
				}
			}

			if (command.contentEquals("f m")) {

				System.out.println("Find all cars made my a manufacturer!");
				System.out.println();
				System.out.print("Enter a Manufacturer Name: ");
				String manufacturer = input.nextLine();

				try {

					// Grouping ends on the primary key, so every car keeps its own row.
					String sql = "SELECT Cars.CarID, Cars.CarMiles, Cars.CarPrice, Cars.Dealership, Dealers.PhoneNumber "
							+ "FROM Cars,Dealers,Manufacturer " + "WHERE Cars.CarManu=Manufacturer.ManufacturerID "
							+ "AND Manufacturer.ManufacturerName=? "
							+ "AND Cars.Dealership=Dealers.DealerID " + "GROUP BY Cars.CarPrice, Cars.CarMiles, Cars.Dealership, Cars.CarID;";

					PreparedStatement ps = conn.prepareStatement(sql);
					stmt = ps;
					// The parameter is the full manufacturer name, matched exactly. The join maps
					// it to the ID stored in each car's CarManu.
					ps.setString(1, manufacturer);
					ResultSet rs = ps.executeQuery();
					System.out.println("VIN --- Miles --- Price --- DealerShip --- PhoneNumber");

					// Only cars whose dealer and manufacturer rows both exist appear, because the
					// three tables are joined by plain WHERE equalities.
					while (rs.next()) {
						String name = rs.getString("CarID");
						int miles = rs.getInt("CarMiles");
						int price = rs.getInt("CarPrice");
						String dealer = rs.getString("Dealership");

						String number = rs.getString("PhoneNumber");

						System.out.println(name + "    " + miles + "    $" + price + "   " + dealer + "   " + (number.length() < 10 ? number : "("
								+ number.substring(0, 3) + ")" + number.substring(3, 6) + "-" + number.substring(6, 10)));
					}

					rs.close();

				} catch (SQLException se) {
					System.out.println("There was an error running the query.");
				} catch (Exception e) {
					System.out.println("There was an error.");
				}

			}

			if (command.contentEquals("f z")) {

				System.out.println("Find all the cars in a given zip code!");
				System.out.println();
				System.out.print("Enter the Zip Code: ");
				String zipCode = input.nextLine();

				try {

					// Grouping ends on the primary key, so every car keeps its own row.
					String sql = "SELECT Manufacturer.ManufacturerName, Cars.CarMiles, Cars.CarPrice, Cars.Dealership, Dealers.PhoneNumber "
							+ "FROM Cars,Dealers,Manufacturer " + "WHERE Dealers.ZipCode=? "
							+ "AND Cars.Dealership=Dealers.DealerID " + "AND Cars.CarManu=Manufacturer.ManufacturerID "
							+ "GROUP BY Manufacturer.ManufacturerName, Cars.CarPrice, " + "Cars.Dealership, Cars.CarID;";

					PreparedStatement ps = conn.prepareStatement(sql);
					stmt = ps;
					// The zip code is bound as text against the integer ZipCode column. SQLite
					// applies the column's numeric affinity to the other operand, so "12345"
					// matches a stored 12345.
					ps.setString(1, zipCode);
					ResultSet rs = ps.executeQuery();

					System.out.println("Manufacturer Name --- Miles --- Price --- DealerShip --- PhoneNumber");
					// Each row pairs a car with the manufacturer name and the dealer's phone
					// number found through the two joins.
					while (rs.next()) {
						String name = rs.getString("ManufacturerName");
						int miles = rs.getInt("CarMiles");
						int price = rs.getInt("CarPrice");
						String dealer = rs.getString("Dealership");
						String number = rs.getString("PhoneNumber");

						System.out.println(name + "    " + miles + "    $" + price + "   " + dealer + "   " + (number.length() < 10 ? number : "("
								+ number.substring(0, 3) + ")" + number.substring(3, 6) + "-" + number.substring(6, 10)));
					}

					rs.close();

				} catch (SQLException se) {
					System.out.println("There was an error running the query.");
				} catch (Exception e) {
					System.out.println("There was an error.");
				}
			}

			// Every pass, whether a branch matched or not, ends here by reading the next command,
			// so the loop ends only when q is entered.
			System.out.println();
			System.out.print("Enter your next command: ");
			command = input.nextLine();
		}

		try {
			// stmt is non-null here, because table setup assigned it or the program already
			// exited. It refers to the most recently created statement.
			stmt.close();
			conn.close();
			input.close();
		} catch (SQLException se) {
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block closes stmt and conn a second time. JDBC defines close on an
			// already closed statement or connection as having no effect.
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException se2) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException se) {
				se.printStackTrace();
			}
		}

		// This line is reached after q or after a failed close, since every failure above is
		// caught and printed.
		System.out.println("Goodbye!");
	}// end main

}
