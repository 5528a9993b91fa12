/*
 * Chooses once per factory which Derby URL to use and hands out new connections to it. The
 * constructor loads the embedded driver, prefers the on-disk coredb, and otherwise uses the
 * in-memory database, creating its schema on first use. Each getConnection then opens a separate
 * connection to the chosen URL.
 */
package com.dalritra.devicemgt.db;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * Connections to the Derby database "coredb" that holds the perspective query tables
 * (storage_arrays, storage_arrays_metadata, VERSION). The web server creates it in
 * derby.system.home; without it (library used on its own, tests) an in-memory database of the
 * same name is used and the tables are created here.
 */
public class SimpleConnectionFactory {

	/**
	 * This URL carries no create flag, so it only opens an existing database; it is chosen only
	 * after the directory check succeeds.
	 */
	private static final String SERVER_URL = "jdbc:derby:coredb";
	/**
	 * create=true makes Derby create the in-memory database on the first connect; it lasts as long
	 * as the JVM and is shared by every factory.
	 */
	private static final String MEMORY_URL = "jdbc:derby:memory:coredb;create=true";

	private static final String[] CREATE_TABLES = {
		"CREATE TABLE VERSION (version INT NOT NULL, version_key VARCHAR(32) NOT NULL PRIMARY KEY)",
		"CREATE TABLE storage_arrays (arrayId VARCHAR(64) NOT NULL PRIMARY KEY, arrayName VARCHAR(256), arrayWwn VARCHAR(64))",
		"CREATE TABLE storage_arrays_metadata (arrayId VARCHAR(64) NOT NULL, arrayKey VARCHAR(256) NOT NULL, arrayValue VARCHAR(256))",
	};

	private final String url;

	public SimpleConnectionFactory(Logger debugLog) throws Exception {
		// Loading the embedded driver class registers it with DriverManager before the first
		// connection.
		Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
		String home = System.getProperty("derby.system.home");
		// Both the property and a coredb directory under it must exist; if either is missing, the
		// in-memory database is used.
		if (home != null && new File(home, "coredb").isDirectory()) {
			url = SERVER_URL;
		} else {
			url = MEMORY_URL;
			createTables();
		}
		debugLog.info("Perspective database: " + url);
	}

	/**
	 * A new connection; the caller closes it.
	 */
	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(url);
	}

	/**
	 * Creates the tables and the VERSION row unless an earlier factory in this JVM did.
	 */
	private void createTables() throws SQLException {
		// Locks on the class so that two factories built at the same time cannot both find the
		// tables missing and both create them.
		synchronized (SimpleConnectionFactory.class) {
			Connection con = getConnection();
			try {
				// Derby stores unquoted names in upper case, so VERSION matches as written. This
				// one table is the only one checked and stands for the whole schema.
				ResultSet rs = con.getMetaData().getTables(null, null, "VERSION", null);
				boolean exists = rs.next();
				rs.close();
				if (exists) {
					return;
				}
				for (String sql : CREATE_TABLES) {
					PreparedStatement stm = con.prepareStatement(sql);
					stm.execute();
					stm.close();
				}
				// Seeds the schema version: version 1 under the key core.
				PreparedStatement stm = con.prepareStatement("INSERT INTO VERSION (version, version_key) VALUES (?, ?)");
				stm.setInt(1, 1);
				stm.setString(2, "core");
				stm.executeUpdate();
				stm.close();
			} finally {
				con.close();
			}
		}
	}
}
