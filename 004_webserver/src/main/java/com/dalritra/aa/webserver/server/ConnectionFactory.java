/*
 * Opens Derby JDBC connections, either to an in-memory database or to one at a given path, and
 * brings the schema up to date when the factory is built. The constructor loads the embedded
 * driver, then validateDb reads the core version row and runs SQL scripts from the classpath to
 * create the schema. runScript splits a script into statements and runs them one at a time.
 * startServer also exposes the databases over the Derby network protocol.
 */
package com.dalritra.aa.webserver.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.logging.Logger;

import org.apache.derby.drda.NetworkServerControl;

public class ConnectionFactory {

    private String path;
	private Logger debugLog;

    /**
     * A null path selects the in-memory database. The driver must be loaded before validateDb
     * opens its first connection.
     */
    public ConnectionFactory(String path, boolean dropTablesFirst, Logger debugLog ) throws Exception {
		this.path = path;
		Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
		validateDb(dropTablesFirst);
	}

    /**
     * The URL names no database, so this shuts down every Derby database in the JVM.
     */
    public static void shutdown() throws SQLException {
        try {
        	DriverManager.getConnection("jdbc:derby:;shutdown=true");
        } catch (SQLException e) {
        	//Derby signals a completed shutdown with an exception
        }
    }

    /**
     * The statement is closed only when execute succeeds.
     */
    private void executeSql(String sql, Connection con) throws SQLException {
		PreparedStatement stm = con.prepareStatement(sql);
		stm.execute();
		stm.close();
	}

	/**
	 * Turns the package name into a classpath folder, for example com.dalritra.aa.webserver.server
	 * becomes com/dalritra/aa/webserver/server.
	 */
	private String mkDbPkgName() {
		String pkgName = getClass().getPackage().getName();
		pkgName = pkgName.replace('.', '/');
		return pkgName;
	}
	
	/**
	 * Reads the stream one byte at a time and casts each to a char, so only single-byte characters
	 * survive intact. Every ';' ends a statement, and CR and LF are dropped rather than turned
	 * into spaces, so a line break must never be the only gap between two tokens.
	 */
	private void runScript(InputStream in, Connection con) throws IOException, SQLException {
		char c;
		StringBuilder buf = new StringBuilder();
		int ch = in.read();
		while (ch != -1) {
			c = (char)ch;
			switch (c) {
			case ';':
				executeSql(buf.toString(), con);
				buf = new StringBuilder();
				break;
			case '\n':
			case '\r':
				break;
			default:
				buf.append(c);
				break;
			}
			ch = in.read();
		}
		//The last statement may have no trailing ;, so run whatever is left
		String sql = buf.toString();
		sql = sql.trim();
		if (sql.length() > 0)
			executeSql(sql, con);
	}
	
	/**
	 * The drop runs before the version lookup, so the lookup sees the tables as they are after the
	 * drop.
	 */
	private void validateDb(boolean dropTablesFirst) throws Exception {
		Connection con = getConnection();
		if (dropTablesFirst)
			dropTables(con);
		// Stays 0 when the query finds no row or throws, for example because the VERSION table
		// does not exist yet. That leads to schema creation.
		int version = 0;
		try {
			PreparedStatement stm = con.prepareStatement("select * from VERSION where version_key='core'");
			ResultSet rs = stm.executeQuery();
			if (rs.next()) {
				version = rs.getInt(1);
			}
			rs.close();
			stm.close();
		} catch (SQLException e) {
		}
		switch (version) {
			case 0:
				createDb(con);
			// Case 0 falls through to this break after createDb, so a fresh database and a version
			// 1 database both pass.
			case 1:
				break;
			default:
				throw new SQLException("Unknown DB Version");
		}
		con.close();
	}

    /**
     * Opens a new connection on every call, and the caller must close it. create=true makes the
     * database if it is absent.
     */
    public Connection getConnection() throws SQLException {
		String uid = "";
		String passwd = "";
		String fullURL;
        if (path == null) {
			fullURL = "jdbc:derby:memory:inmemdb;create=true";
        } else {
			fullURL =  "jdbc:derby:" + path + ";create=true;user=" + uid + ";password=" + passwd;
        }
		return DriverManager.getConnection(fullURL);
	}

	private void createDb(Connection con) throws IOException, SQLException {
		String pkgName = mkDbPkgName();
		InputStream in = getClass().getClassLoader().getResourceAsStream(pkgName + "/schemea.sql");
		runScript(in, con);
		in.close();
	}

	private void dropTables(Connection con) throws IOException, SQLException {
		String pkgName = mkDbPkgName();
		InputStream in = getClass().getClassLoader().getResourceAsStream(pkgName + "/droptables.sql");
		try {
			runScript(in, con);
		} catch (Exception e) {} //Failures while dropping are ignored
		in.close();
	}

    /**
     * Starts a Derby network server on port 1527 for every address of every
     * network interface.
     */
    public void startServer() {
        System.out.println("Starting Derby network server");
        // Autoflush is on, so Derby's start messages appear at once.
        PrintWriter pw = new PrintWriter(System.out, true);
        try {
            Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
            while (nics.hasMoreElements()) {
                NetworkInterface nic = nics.nextElement();
                Enumeration<InetAddress> inetAddresses = nic.getInetAddresses();
                System.out.println("Looking at nic " + nic.getDisplayName());
                while (inetAddresses.hasMoreElements()) {
                    InetAddress addr = inetAddresses.nextElement();
                    System.out.println("Binding to : " + addr.toString());

                    try {
                        // A failure on one address is printed, and the loop goes on to the next
                        // address.
                        NetworkServerControl ns = new NetworkServerControl(addr, 1527);
						ns.start(pw);
                    } catch (Throwable t) {
						t.printStackTrace();
					}
				}
            }

			//Give the Derby server time to start
			Thread.sleep(2000);
		} catch (Exception e) {
            e.printStackTrace();
        }
    }
}
