package ie.lorrivan.database;

import java.sql.SQLException;

/** Die Datenbank fuer Jenas RDB-Modelle ("jena" in assam.ini). */
public class Jena extends Database {
	/**
	 * Each instance opens its own connection with the jena keys.
	 */
	public Jena() throws ClassNotFoundException, SQLException {
		super("jena");
	}
}
