package ie.lorrivan.database;

import ie.lorrivan.annotator.Settings;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Eine Verbindung zu einer der Datenbanken, die assam.ini (im Arbeitsverzeichnis) nennt.
 */
public class Database {
	protected Connection con;

	/**
	 * @param name Name der Datenbank in assam.ini (Schluessel name.driver, name.url, name.user, name.password)
	 */
	protected Database(String name) throws ClassNotFoundException, SQLException {
		// The ini file is read for every new instance. A missing file ends in
		// IllegalStateException, not SQLException.
		con = Settings.openOrFail(null, "assam.ini").connect(name);
	}

	/**
	 * This class never closes the connection.
	 */
	public Connection getConnection() {
		return con;
	}
}
