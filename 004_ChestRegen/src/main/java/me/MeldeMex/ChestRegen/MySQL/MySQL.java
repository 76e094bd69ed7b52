/*
 * Wraps one JDBC connection to a MySQL database whose URL is built from host, port and database
 * name. open must run first, because the methods after it use the connection it stores. The table
 * helpers catch SQL errors, log them with the prefix and report false, while prepare and query
 * pass errors on to the caller.
 */
package me.MeldeMex.ChestRegen.MySQL;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The plugin's connection to its MySQL database (jdbc:mysql://host:port/database).
 */
public class MySQL {
	private Logger log;
	private String prefix;
	private String url;
	private String username;
	private String password;
	private Connection connection;

	public MySQL(Logger log, String prefix, String host, String port, String database, String username, String password) {
		this.log = log;
		this.prefix = prefix;
		this.url = "jdbc:mysql://" + host + ":" + port + "/" + database;
		this.username = username;
		this.password = password;
	}

	public void open() throws SQLException {
		connection = DriverManager.getConnection(url, username, password);
	}

	public boolean checkConnection() {
		try {
			// A null connection means open never succeeded. isValid waits up to 5 seconds for the
			// server to answer.
			return connection != null && connection.isValid(5);
		} catch (SQLException e) {
			return false;
		}
	}

	public void close() {
		try {
			connection.close();
		} catch (SQLException e) {
			log.log(Level.WARNING, prefix + " Could not close the MySQL connection", e);
		}
	}

	public boolean checkTable(String table) {
		try {
			// Looks the table up by exact name in the connection's current catalog; any matching
			// row means it exists.
			ResultSet rs = connection.getMetaData().getTables(connection.getCatalog(), null, table, null);
			boolean exists = rs.next();
			rs.close();
			return exists;
		} catch (SQLException e) {
			log.log(Level.SEVERE, prefix + " Could not check table '" + table + "'", e);
			return false;
		}
	}

	public boolean createTable(String query) {
		try {
			Statement s = connection.createStatement();
			// The query runs exactly as given, so a CREATE TABLE for a table that already exists
			// fails and returns false unless the query itself guards against that.
			s.executeUpdate(query);
			s.close();
			return true;
		} catch (SQLException e) {
			log.log(Level.SEVERE, prefix + " Could not create table", e);
			return false;
		}
	}

	public PreparedStatement prepare(String query) throws SQLException {
		return connection.prepareStatement(query);
	}

	/**
	 * The result can be scrolled, so callers may move before its first row.
	 */
	public ResultSet query(String query) throws SQLException {
		return connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery(query);
	}
}
