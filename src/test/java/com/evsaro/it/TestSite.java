/*
 * Builds one separate site for each instance: a new folder under target/it-sites, a directory
 * server and a mail server over TLS, a database driver loaded up front, and a copy of the built
 * webapp served by Jetty on a free port. The constructor must finish before other calls, since
 * url, configureFields and the directory helpers read the ports and base it sets. Tests get
 * Browsers bound to this site, post the configure form and register users, then check results by
 * reading mails, the database and directory entries. stop shuts the server, the mail server and
 * the directory down in that order.
 */
package com.evsaro.it;

import static org.junit.Assert.assertEquals;

import com.evsaro.stubs.DirectoryStandIn;
import com.evsaro.stubs.MailStandIn;
import com.evsaro.stubs.StandIns;
import com.unboundid.ldap.sdk.LDAPConnection;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The built webapp (target/epm) in Jetty under /epm, with fresh stand-ins of stubs/: the
 * directory (stubs/directory.ldif), the mail server and the database driver.
 */
public class TestSite {

	/**
	 * The URL db() opens, with user sa and DB_PASSWORD.
	 */
	public static final String DB_URL = "jdbc:jtds:sqlserver://localhost:1433/epm;instance=SQLEXPRESS";
	public static final String DB_PASSWORD = "Db#2024";
	public static final String MAIL_ACCOUNT = "epm-mailer@example.com";
	public static final String MAIL_PASSWORD = "Mailer#2024";

	/**
	 * Counter added to the timestamp, so two sites made in the same millisecond still get
	 * different folders.
	 */
	private static final AtomicInteger sites = new AtomicInteger();

	private final File dir;
	private DirectoryStandIn directory;
	private MailStandIn mail;
	private int mailPort;
	private Server server;
	private WebAppContext webapp;
	private String base;

	public TestSite() throws Exception {
		// For example, the third site made in a run gets target/it-sites/<millis>-3.
		dir = new File("target/it-sites/" + System.currentTimeMillis() + "-" + sites.incrementAndGet());
		// Tells code that reads epm.stubs.db where this site's database files go.
		System.setProperty("epm.stubs.db", new File(dir, "db").getAbsolutePath());
		// asked before the webapp's jTDS driver, which would wait for a SQL Server browser
		Class.forName("com.evsaro.stubs.StandInDriver");

		SSLContext ssl = StandIns.sslContext("stubs/run/localhost.p12", "changeit");
		// Port 0 lets the directory pick a free port, which is read later through getPort.
		directory = DirectoryStandIn.start(0, "stubs/directory.ldif", ssl.getServerSocketFactory());
		// The mail port is kept in a field so configureFields and mailPort can hand it out.
		mailPort = freePort();
		mail = MailStandIn.start(mailPort, ssl, MAIL_ACCOUNT, MAIL_PASSWORD, mailDir());

		// The webapp runs from a copy, so the config it writes stays in this site's folder.
		FileUtils.copyDirectory(new File("target/epm"), new File(dir, "webapp"));
		server = new Server(0);
		// Adds annotation scanning to the server's configuration list, ahead of jetty-web.xml
		// processing.
		Configuration.ClassList.setServerDefault(server).addBefore(
				"org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		webapp = new WebAppContext(new File(dir, "webapp").getAbsolutePath(), "/epm");
		// Only container jars matching this pattern are scanned: the servlet API, taglibs and JSP
		// jars.
		webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
				".*/[^/]*servlet-api-[^/]*\\.jar$|.*/[^/]*taglibs.*\\.jar$|.*/apache-jsp-[^/]*\\.jar$");
		server.setHandler(webapp);
		server.start();
		// The server was created on port 0, so the real port is read from its connector after
		// start.
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/epm";
	}

	/* the webapp started again on the same files, with a new class loader, as after a restart */
	public void restartWebapp() throws Exception {
		// Only the webapp context is restarted; Jetty, the directory and the mail server keep
		// running.
		webapp.stop();
		webapp.start();
	}

	public void stop() throws Exception {
		server.stop();
		mail.stop();
		directory.stop();
	}

	public String url(String path) {
		return base + path;
	}

	public Browser browser() throws Exception {
		return new Browser(this);
	}

	public File mailDir() {
		return new File(dir, "mail");
	}

	public File configFile() {
		return new File(dir, "webapp/conf/epmconfig.epm");
	}

	/* the text of the newest mail to the address, or null */
	public String lastMailTo(String address) throws Exception {
		// Mail files end in "-" plus the address plus .eml. listFiles gives null if the folder is
		// missing.
		File[] mails = mailDir().listFiles((d, name) -> name.endsWith("-" + address + ".eml"));
		if (mails == null || mails.length == 0) {
			return null;
		}
		// Sorting by the number in the name puts the newest mail last.
		Arrays.sort(mails, (a, b) -> Integer.compare(number(a), number(b)));
		return new String(Files.readAllBytes(mails[mails.length - 1].toPath()), StandardCharsets.UTF_8);
	}

	private static int number(File mail) {
		// Parses the third "-"-separated part of the name as an int. A name with fewer parts, or
		// no number there, throws.
		return Integer.parseInt(mail.getName().split("-")[2]);
	}

	public Connection db() throws Exception {
		return DriverManager.getConnection(DB_URL, "sa", DB_PASSWORD);
	}

	/* the configure page's fields for the stand-ins, domain example.com */
	public String[] configureFields() {
		// Name and value pairs, as Browser.post expects. The ports come from the running directory
		// and mail servers.
		return new String[] {"compname", "Example Inc", "dbtype", "mssql", "msqlsrvname", "localhost",
				"msqlsrvport", "1433", "msqlinstname", "SQLEXPRESS", "msqldbname", "epm", "msqluserid", "sa",
				"msqluserpass", DB_PASSWORD, "domainname", "example.com", "domhostname", "localhost",
				"domhostport", "" + directory.getPort(), "epmadmin", "svc-epm", "epmadminpass", "Service#2024",
				"epmadmgrp", "EPMAdmins", "hlpdeskgrp", "EPMHelpDesk", "mailsrv", "localhost",
				"mailsrvport", "" + mailPort, "syssndrmail", MAIL_ACCOUNT, "syssndrmailpass", MAIL_PASSWORD};
	}

	/* an attribute of a directory entry, as the service account reads it */
	public String directoryAttribute(String dn, String attribute) throws Exception {
		// Opens its own TLS connection, bound as the service account, and closes it after the
		// read.
		SSLContext ssl = StandIns.sslContext("stubs/run/localhost.p12", "changeit");
		LDAPConnection ldap = new LDAPConnection(ssl.getSocketFactory(), "localhost", directory.getPort(),
				"svc-epm@example.com", "Service#2024");
		try {
			return ldap.getEntry(dn).getAttributeValue(attribute);
		} finally {
			ldap.close();
		}
	}

	public int directoryPort() {
		return directory.getPort();
	}

	public int mailPort() {
		return mailPort;
	}

	/* posts the registration form of the logged-in user; the answers are first, second and third */
	public String register(Browser browser, String mail) throws Exception {
		// The form is fetched before the post, as a browser would. The answers first, second and
		// third are the ones tests later give.
		browser.get("/forms/userops/registeruser");
		return browser.post("/forms/userops/registeruser", "givenName", "Given", "initials", "I", "sn", "Family",
				"mail", mail, "mobile", "555-0100", "address", "1 Main Street", "city", "Springfield", "state", "IL",
				"zippostal", "62701", "country", "France", "challengeresponses[0].answer", "first",
				"challengeresponses[1].answer", "second", "challengeresponses[2].answer", "third");
	}

	/* the users of example.com log in for the first time and register */
	public void registerUsers(String... users) throws Exception {
		for (String user : users) {
			Browser browser = browser();
			// A first login of an unregistered user must land on the registration page.
			assertEquals("/forms/userops/registeruser", browser.login(user, "Welcome#2024", "example.com"));
			assertEquals("OK", register(browser, user + "@example.com"));
			browser.logout();
		}
	}

	public void configure() throws Exception {
		Browser browser = browser();
		browser.get("/forms/admin/configure");
		// The configure post must answer true, or setup fails before any test runs.
		assertEquals("true", browser.post("/forms/admin/configure", configureFields()));
		browser.close();
	}

	private static int freePort() throws Exception {
		// Port 0 makes the system pick a free port, which is read and then released at once.
		ServerSocket socket = new ServerSocket(0);
		try {
			return socket.getLocalPort();
		} finally {
			socket.close();
		}
	}
}
