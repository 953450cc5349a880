package ie.lorrivan.annotator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Settings read from an ini file of name=value lines, e.g. assam.ini:
 * driver, url, user and password of each database, as name.driver, name.url, ...
 */
public class Settings {
	protected Properties properties = new Properties();

	/**
	 * @param folder folder of the file, null for the working folder
	 * @param filename name of the file
	 * @throws IllegalStateException naming the file, if it cannot be read
	 */
	public static Settings openOrFail(String folder, String filename) {
		// With a null folder the file is looked up relative to the working folder.
		File file = new File(folder, filename);
		Settings settings = new Settings();
		try {
			// The stream is closed in finally, so it is released even when load throws.
			FileInputStream in = new FileInputStream(file);
			try {
				settings.properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Only the message of the IOException is kept; the unchecked exception spares callers
			// a throws clause.
			throw new IllegalStateException("Cannot read settings file " + file.getAbsolutePath() + ": " + e.getMessage());
		}
		return settings;
	}

	/** Opens a connection to the database called name in the settings. */
	public Connection connect(String name) throws ClassNotFoundException, SQLException {
		// Loads the driver class before DriverManager is asked for the url. A missing name.driver
		// key gives getProperty null here.
		Class.forName(properties.getProperty(name + ".driver"));
		return DriverManager.getConnection(properties.getProperty(name + ".url"),
				properties.getProperty(name + ".user"), properties.getProperty(name + ".password"));
	}

	/** Connection to the database holding the table ontologies. */
	public Connection getOntDBConnection() throws ClassNotFoundException, SQLException {
		return connect("ontdb");
	}
}
