/*
 * Opens JDBC connections either to SQL Server through the jTDS driver or to Oracle through the
 * thin driver. One path reads a stored DatabaseConfig: its password is kept encrypted and is
 * decrypted through Encrypt, and its driver class name also comes from that configuration. The
 * other path takes the values of a ConfigureForm as typed, with a plain password and a driver
 * fixed by the chosen type. Both paths build the URL with the same helpers and end in connect,
 * which loads the driver class and asks DriverManager for the connection.
 */
package com.evsaro.dao;

import com.evsaro.config.DatabaseConfig;
import com.evsaro.crypto.Encrypt;
import com.evsaro.form.ui.ConfigureForm;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Opens a JDBC connection to the site database: SQL Server through jTDS or
 * Oracle through the thin driver, as the configuration names it.
 */
public class DBConnection {

	protected static Logger logger = Logger.getLogger("dao");

	private static final String MSSQL_DRIVER = "net.sourceforge.jtds.jdbc.Driver";
	private static final String ORACLE_DRIVER = "oracle.jdbc.OracleDriver";

	/**
	 * Set only by the one-argument constructor. getDBConnection() dereferences it, so an instance
	 * made with the no-argument constructor can only use the ConfigureForm overload.
	 */
	private DatabaseConfig dbconfig;

	public DBConnection() {
	}

	public DBConnection(DatabaseConfig dbconfig) {
		this.dbconfig = dbconfig;
	}

	/* connection for the configured site; the password is kept encrypted */
	public Connection getDBConnection() throws SQLException {
		// Any type other than exactly oracle, including null, falls through to the SQL Server URL.
		if ("oracle".equals(dbconfig.getDbtype())) {
			return connect(dbconfig.getDbdriver(), buildOracleUrl(dbconfig.getOrclsrvname(), dbconfig.getOrclsrvport(),
					dbconfig.getOrcldbname()), dbconfig.getOrcluserid(), decrypt(dbconfig.getOrcluserpass()));
		}
		return connect(dbconfig.getDbdriver(), buildMssqlUrl(dbconfig.getMsqlsrvname(), dbconfig.getMsqlsrvport(),
				dbconfig.getMsqldbname(), dbconfig.getMsqlinstname()), dbconfig.getMsqluserid(),
				decrypt(dbconfig.getMsqluserpass()));
	}

	/**
	 * Every failure, from text that is not Base64 to a padding error, becomes an SQLException, so
	 * callers handle a single exception type.
	 */
	private String decrypt(String encryptedPassword) throws SQLException {
		try {
			return new Encrypt().decrypt(encryptedPassword);
		} catch (Exception e) {
			throw new SQLException("Database password could not be decrypted", e);
		}
	}

	/* connection for the values typed on the configure page */
	public Connection getDBConnection(ConfigureForm configForm) throws SQLException {
		if ("oracle".equals(configForm.getDbtype())) {
			return connect(ORACLE_DRIVER, buildOracleUrl(configForm.getOrclsrvname(), configForm.getOrclsrvport(),
					configForm.getOrcldbname()), configForm.getOrcluserid(), configForm.getOrcluserpass());
		}
		return connect(MSSQL_DRIVER, buildMssqlUrl(configForm.getMsqlsrvname(), configForm.getMsqlsrvport(),
				configForm.getMsqldbname(), configForm.getMsqlinstname()), configForm.getMsqluserid(),
				configForm.getMsqluserpass());
	}

	private String buildMssqlUrl(String server, String port, String database, String instance) {
		String url = "jdbc:jtds:sqlserver://" + server + ":" + port + "/" + database;
		if (instance != null && !"".equals(instance)) {
			url += ";instance=" + instance;
		}
		return url;
	}

	private String buildOracleUrl(String server, String port, String database) {
		// With server db1, port 1521 and database orcl this yields
		// jdbc:oracle:thin:@db1:1521:orcl. The colon before the last part is the SID form, not the
		// service name form.
		return "jdbc:oracle:thin:@" + server + ":" + port + ":" + database;
	}

	private Connection connect(String driver, String url, String user, String password) throws SQLException {
		try {
			// Loading the class lets a driver that registers itself when initialized reach
			// DriverManager. A missing driver becomes an SQLException that names the class.
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			throw new SQLException("JDBC driver " + driver + " not found", e);
		}
		logger.debug("Connecting to " + url + " as " + user);
		return DriverManager.getConnection(url, user, password);
	}
}
