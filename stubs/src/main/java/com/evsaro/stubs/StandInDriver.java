/*
 * Stand-in for the SQL Server and Oracle databases (not part of the product): a JDBC driver that
 * takes the jTDS and Oracle thin URLs EPM builds and opens an H2 file database in MSSQLServer or
 * Oracle mode instead, one per server, port and database, in the folder that the system property
 * epm.stubs.db names (stubs/run/db by default). The first connection creates it with the user and
 * password given; H2 refuses a wrong password afterwards.
 */
package com.evsaro.stubs;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class StandInDriver implements Driver {

	private static final String JTDS = "jdbc:jtds:sqlserver://";
	private static final String ORACLE = "jdbc:oracle:thin:@";

	static {
		try {
			DriverManager.registerDriver(new StandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && (url.startsWith(JTDS) || url.startsWith(ORACLE));
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		return new org.h2.Driver().connect(toH2Url(url), info);
	}

	/* jdbc:jtds:sqlserver://server[:port][/database][;...] or jdbc:oracle:thin:@[//]server[:port](:|/)database */
	static String toH2Url(String url) {
		boolean mssql = url.startsWith(JTDS);
		String rest = mssql ? url.substring(JTDS.length()) : url.substring(ORACLE.length());
		if (rest.startsWith("//")) {
			rest = rest.substring(2);
		}
		rest = rest.split(";")[0];
		String[] parts = rest.split("[:/]");
		String server = parts[0];
		String port = parts.length > 1 ? parts[1] : (mssql ? "1433" : "1521");
		String database = parts.length > 2 ? parts[2] : (mssql ? "master" : "xe");
		String name = (server + "_" + port + "_" + database).replaceAll("[^A-Za-z0-9._-]", "_");
		File dir = new File(System.getProperty("epm.stubs.db", "stubs/run/db"));
		return "jdbc:h2:file:" + new File(dir, name).getAbsolutePath() + ";MODE=" + (mssql ? "MSSQLServer" : "Oracle");
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
