package ie.lorrivan.database;

import java.sql.SQLException;

/** Die ASSAM-Datenbank mit den annotierten Web Services ("assam" in assam.ini). */
public class Assam extends Database {
	/**
	 * Each instance reads assam.ini again and opens a connection of its own.
	 */
	public Assam() throws ClassNotFoundException, SQLException {
		super("assam");
	}
}
