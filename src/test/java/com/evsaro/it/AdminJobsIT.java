/*
 * Runs the administrator and help desk jobs against a whole running site. Before any test, the
 * class starts one TestSite, configures it and registers three users; after all tests it stops the
 * site. Each test logs in through a Browser as the role it needs, drives pages and JSON endpoints,
 * and checks the answers, the mails the site sent and the rows the site wrote to its database. All
 * tests share that site and its database, so rows one test inserts or changes are visible to any
 * test that runs later.
 */
package com.evsaro.it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 10 and 12 to 19: what the help desk and the administrators do. */
public class AdminJobsIT {

	/**
	 * as() uses this one password for every login, and the second domain's user also logs in with
	 * it.
	 */
	private static final String PASSWORD = "Welcome#2024";
	private static TestSite site;

	@BeforeClass
	public static void startSite() throws Exception {
		site = new TestSite();
		// The site is configured before users are registered. The three registered users are the
		// admin, the help desk user and a plain user that the tests log in as.
		site.configure();
		site.registerUsers("aadams", "hbrown", "jdoe");
	}

	@AfterClass
	public static void stopSite() throws Exception {
		site.stop();
	}

	/**
	 * Logs in on a fresh browser and fails the test unless the login lands on the home page. A
	 * user not registered with the site lands on the register page instead.
	 */
	private static Browser as(String user) throws Exception {
		Browser browser = site.browser();
		assertEquals("/forms/main/home", browser.login(user, PASSWORD, "example.com"));
		return browser;
	}

	@Test
	public void helpDeskResetsAUsersPasswordWhichIsMailedAndLoggedWithItsRole() throws Exception {
		Browser helpdesk = as("hbrown");
		assertTrue(helpdesk.get("/forms/main/alluserstable").contains("Directory users"));
		// The directory list is JSON, and a directory user who never registered with the site
		// appears in it.
		assertTrue(helpdesk.get("/forms/ldapusers?page=1&max=10").contains("\"sAMAccountName\":\"msmith\""));
		assertTrue(helpdesk.get("/forms/main/admchngldapusrpass?userid=msmith").contains("value=\"msmith\""));
		// Differing new and confirmed passwords return passnoteq; the matching pair that follows
		// returns true.
		assertEquals("passnoteq", helpdesk.post("/forms/main/changepasswd", "sAMAccountName", "msmith",
				"newPasswd", "Reset#2025", "cnfPasswd", "Reset#2026"));
		assertEquals("true", helpdesk.post("/forms/main/changepasswd", "sAMAccountName", "msmith",
				"newPasswd", "Reset#2025", "cnfPasswd", "Reset#2025"));
		// the help desk's own profile stays his
		assertTrue(helpdesk.get("/forms/main/viewprofile").contains("<td>hbrown</td>"));
		helpdesk.logout();

		// The new password is mailed to the user's address, and lastMailTo reads the last mail
		// that address received.
		assertTrue(site.lastMailTo("msmith@example.com").contains("Your new password is: <b>Reset#2025</b>"));
		Browser user = site.browser();
		// The reset user has not registered with the site, so even with the new password the login
		// lands on the register page.
		assertEquals("/forms/userops/registeruser", user.login("msmith", "Reset#2025", "example.com"));
		user.logout();
		// The reset is logged in UserActivities together with who did it and the role they acted
		// under.
		try (Connection db = site.db(); PreparedStatement query = db.prepareStatement("select activity_by,"
				+ " activity_by_role from UserActivities where username=? and activity_type='Password Reset'")) {
			query.setString(1, "msmith");
			ResultSet reset = query.executeQuery();
			assertTrue(reset.next());
			assertEquals("hbrown", reset.getString(1));
			assertEquals("ROLE_HELPDESK", reset.getString(2));
		}
	}

	@Test
	public void aPlainUserIsRefusedTheHelpDeskAndAdminPages() throws Exception {
		Browser user = as("jdoe");
		// A plain user must get the access denied page for each of these admin or help desk pages.
		for (String page : new String[] {"/forms/main/alluserstable", "/forms/main/admchngregusrpass?userid=hbrown",
				"/forms/users", "/forms/ldapusers", "/forms/allusers/passresets", "/forms/activities/all",
				"/forms/admin/passwdresets", "/forms/admin/vwalldomains", "/forms/config/backupfile"}) {
			assertTrue(page, user.get(page).contains("Access denied"));
		}
		// The user's own activities stay open to him and answer with status 200.
		user.get("/forms/activities/all/curruser");
		assertEquals(200, user.status());
		// A plain user's attempt to change another user's password is answered false.
		assertEquals("false", user.post("/forms/main/changepasswd", "sAMAccountName", "hbrown",
				"newPasswd", "Taken#2025", "cnfPasswd", "Taken#2025"));
		user.logout();
	}

	/**
	 * Reads the first column of the first row. The query must return a row, as a count(*) without
	 * grouping always does.
	 */
	private static int count(Connection db, String sql) throws Exception {
		ResultSet result = db.createStatement().executeQuery(sql);
		result.next();
		return result.getInt(1);
	}

	@Test
	public void reportsCountEachDaysActivitiesPerTypeAndRole() throws Exception {
		// two resets three days ago, by an admin and by the help desk
		Date past = new Date(System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
		// Rows are inserted directly, dated three days back, so the daily report shows a day with
		// one reset by each role.
		try (Connection db = site.db(); PreparedStatement insert = db.prepareStatement("insert into UserActivities"
				+ " (username, epm_host_name, ldap_domain, activity_type, activity_date, activity_op_desc,"
				+ " activity_from_ip, activity_by, activity_by_role) values (?, 'localhost', 'example.com',"
				+ " 'Password Reset', ?, 'old reset', '127.0.0.1', ?, ?)")) {
			// Each row holds the user who was reset, who reset it and the role used.
			String[][] resets = {{"jdoe", "aadams", "ROLE_ADMIN"}, {"hbrown", "hbrown", "ROLE_HELPDESK"}};
			for (String[] reset : resets) {
				insert.setString(1, reset[0]);
				insert.setTimestamp(2, new Timestamp(past.getTime()));
				insert.setString(3, reset[1]);
				insert.setString(4, reset[2]);
				insert.executeUpdate();
			}
		}
		Browser admin = as("aadams");
		// The three report pages only need to load with status 200.
		for (String page : new String[] {"/forms/admin/passwdresets", "/forms/admin/crupdates", "/forms/admin/profupdates"}) {
			admin.get(page);
			assertEquals(page, 200, admin.status());
		}
		// The report shows days as day, month and year, so the expected day is formatted the same
		// way.
		String day = new SimpleDateFormat("dd/MM/yyyy").format(past);
		String resets = admin.get("/forms/activities/all/passreset");
		// Both inserted resets fall on the same day, so that day counts 2 resets: one by the help
		// desk, one by an admin and none by users themselves.
		assertTrue(resets, resets.startsWith("[{\"usersL\":[\"jdoe\",\"hbrown\"],\"dateofAction\":\"" + day
				+ "\",\"countofResets\":2,"));
		assertTrue(resets.contains("\"countofhdkResets\":1,\"countofadmResets\":1,\"countofusrResets\":0}"));
		// Filtering by the admin role leaves only the reset the admin did.
		assertTrue(admin.get("/forms/activities/role/admin/passreset").contains("\"usersL\":[\"jdoe\"]"));

		String today = admin.get("/forms/activities/all");
		String pie = admin.get("/forms/activities/all/pie");
		try (Connection db = site.db()) {
			// Comparing activity_date with CURRENT_DATE keeps only rows dated after today's
			// midnight.
			String where = "from UserActivities where activity_date > CURRENT_DATE and activity_type=";
			assertTrue(today, today.contains("\"countUserRegisters\":" + count(db, "select count(*) " + where + "'Register User'")));
			assertTrue(today, today.contains("\"countLoginFailures\":" + count(db, "select count(*) " + where + "'Login Failure'")));
			// countofResets in the today view is compared with all of today's activities, of every
			// type.
			assertTrue(today, today.contains("\"countofResets\":" + count(db,
					"select count(*) from UserActivities where activity_date > CURRENT_DATE")));
			// The pie counts registrations over all days, not only today.
			assertTrue(pie.contains("{\"userActType\":\"User Registrations\",\"countofActTypes\":"
					+ count(db, "select count(*) from UserActivities where activity_type='Register User'") + "}"));
		}
		admin.logout();
	}

	@Test
	public void userListsArePagedAndSearched() throws Exception {
		Browser admin = as("aadams");
		assertTrue(admin.get("/forms/admin/vwallregusers").contains("Registered users"));
		// Sorted by account name ascending at two per page, page 1 holds the first two of the
		// three registered users and page 2 holds the third.
		String first = admin.get("/forms/users?page=1&max=2&sidx=sAMAccountName&sord=asc&_search=false");
		assertTrue(first, first.contains("\"page\":1,\"max\":2,\"total\":3"));
		assertTrue(first.indexOf("\"aadams\"") < first.indexOf("\"hbrown\"") && !first.contains("\"jdoe\""));
		assertTrue(admin.get("/forms/users?page=2&max=2&sidx=sAMAccountName&sord=asc").contains("\"jdoe\""));
		// a request that names no page or size gets the first ten rows
		assertTrue(admin.get("/forms/users").contains("\"page\":0,\"max\":10"));
		// searchOper ne excludes the searched value, leaving 2 of the 3 users.
		String notJdoe = admin.get("/forms/users?page=1&max=10&_search=true&searchField=sAMAccountName"
				+ "&searchOper=ne&searchString=jdoe");
		assertTrue(notJdoe.contains("\"total\":2") && !notJdoe.contains("\"jdoe\""));
		// another user reads the rows of his own list only
		Browser helpdesk = as("hbrown");
		assertFalse(helpdesk.get("/forms/users/1").contains("\"sAMAccountName\""));
		helpdesk.logout();

		assertTrue(admin.get("/forms/admin/vwallldapusers").contains("Directory users"));
		// Five directory users at two per page make three pages, and the last page holds one user.
		assertTrue(admin.get("/forms/ldapusers?page=3&max=2").contains("\"page\":3,\"max\":2,\"total\":5"));
		// bw matches values that begin with the search text, and only one mail address begins with
		// it.
		String found = admin.get("/forms/ldapusers?page=1&max=10&_search=true&searchField=mail"
				+ "&searchOper=bw&searchString=hbr");
		assertTrue(found.contains("\"total\":1") && found.contains("CN=Harry Brown,CN=Users,DC=example,DC=com"));
		assertTrue(admin.get("/forms/ldapusers/1").contains("\"sAMAccountName\":\"hbrown\""));
		admin.logout();
	}

	@Test
	public void adminEditsTheDomainAndAddsASecondWhoseUsersCanLogIn() throws Exception {
		Browser admin = as("aadams");
		assertTrue(admin.get("/forms/admin/viewdomconfig").contains("EPMHelpDesk"));
		assertTrue(admin.get("/forms/admin/editdomconfig").contains("value=\"localhost\""));
		// The array holds pairs of field name and value. Index 1 is the domain name and index 9
		// the service account password, which the later posts replace.
		String[] domain = {"domainname", "example.com", "domhostname", "localhost", "domhostport",
				"" + site.directoryPort(), "epmadmin", "svc-epm", "epmadminpass", "Service#2024", "epmadmgrp",
				"EPMAdmins", "hlpdeskgrp", "EPMHelpDesk", "mailsrv", "localhost", "mailsrvport", "" + site.mailPort(),
				"syssndrmail", TestSite.MAIL_ACCOUNT, "syssndrmailpass", TestSite.MAIL_PASSWORD};
		assertEquals("OK", admin.post("/forms/admin/updatedomprof", domain));
		assertTrue(admin.get("/forms/main/admchngregusrpass?userid=jdoe").contains("value=\"jdoe\""));

		admin.get("/forms/admin/adddomprof");
		domain[1] = "example.org";
		domain[9] = "Wrong#2024";
		// With a wrong service account password the site answers ldapauthexception, and no domain
		// is added, as the total of 2 below shows.
		assertEquals("ldapauthexception", admin.post("/forms/admin/addnewdomprof", domain));
		domain[9] = "Service#2024";
		assertEquals("OK", admin.post("/forms/admin/addnewdomprof", domain));
		String domains = admin.get("/forms/admin/alldomains?page=1&max=10");
		assertTrue(domains.contains("\"total\":2") && domains.contains("\"domainname\":\"example.org\""));
		admin.logout();

		// The domain list for the login page can still be read after logout.
		assertTrue(admin.get("/forms/data/domains").contains("\"domainid\":\"example.org\""));
		Browser orgUser = site.browser();
		// The second domain points at the same directory host and port, so its user logs in. Not
		// being registered, he lands on the register page.
		assertEquals("/forms/userops/registeruser", orgUser.login("rking", PASSWORD, "example.org"));
		orgUser.logout();
		// After a restart the login page still shows the added domain, so the domain was written
		// to the stored configuration.
		site.restartWebapp();
		assertTrue(orgUser.get("/forms/auth/login").contains("EXAMPLE.ORG"));
	}

	@Test
	public void anUploadedLogoShowsOnThePages() throws Exception {
		// A real PNG from the webapp serves as the uploaded logo.
		byte[] logo = Files.readAllBytes(Paths.get("src/main/webapp/images/config/ConfigureEmail.png"));
		String base64 = java.util.Base64.getEncoder().encodeToString(logo);
		Browser admin = as("aadams");
		assertTrue(admin.get("/forms/admin/uploadlogo").contains("Company logo"));
		// A file named with a .txt extension is refused.
		assertEquals("{\"success\": false}", admin.upload("/forms/admin/uploadlogo", "logo.txt", logo));
		// named as the site's own default logo, which stays
		assertEquals("{\"success\": true}", admin.upload("/forms/admin/uploadlogo", "yourlogo.png", logo));
		// refreshlogo answers with the stored logo as Base64, which must equal the uploaded bytes.
		assertEquals(base64, admin.post("/forms/admin/refreshlogo"));
		admin.get("/images/yourlogo.png");
		assertEquals(200, admin.status());
		admin.logout();
		// The login page embeds the logo as a Base64 PNG data URL.
		assertTrue(admin.get("/forms/auth/login").contains("data:image/png;base64," + base64));
	}

	@Test
	public void aBackupRestoresWhileAForeignFileLeavesTheConfigurationAsItWas() throws Exception {
		Browser admin = as("aadams");
		// The backup page names the file it produces, ending in _siteconfig.epm.
		assertTrue(admin.get("/forms/config/backup").contains("_siteconfig.epm"));
		admin.get("/forms/config/backupfile");
		// bytes() returns the raw body of the last response, here the downloaded backup.
		byte[] backup = admin.bytes();
		assertTrue(backup.length > 100);

		assertEquals("{\"success\": true}", admin.upload("/forms/config/restore", "site.epm", backup));
		// The configuration file written by the good restore is kept, to compare with after the
		// bad upload.
		byte[] restored = Files.readAllBytes(site.configFile().toPath());
		// A file that is not a backup must not report success, and must leave the configuration
		// file unchanged byte for byte.
		assertFalse(admin.upload("/forms/config/restore", "other.epm", "not a backup".getBytes()).contains("true"));
		assertArrayEquals(restored, Files.readAllBytes(site.configFile().toPath()));
		admin.logout();
		// The login page still lists the domain, so the restored configuration is the one in use.
		assertTrue(admin.get("/forms/auth/login").contains("EXAMPLE.COM"));
	}

	@Test
	public void policyInfoHelpAndDataPagesAnswer() throws Exception {
		Browser admin = as("aadams");
		// The policy page offers password length choices up to 12.
		assertTrue(admin.get("/forms/admin/passwdpolicy").contains("<option>12</option>"));
		assertTrue(admin.get("/forms/admin/reconfigure").contains("value=\"EPMAdmins\""));
		admin.logout();

		Browser anonymous = site.browser();
		// The four configuration info pages, numbered 0 to 3, open without a login.
		for (int i = 0; i < 4; i++) {
			anonymous.get("/forms/info/configInfo" + i);
			assertEquals(200, anonymous.status());
		}
		assertTrue(anonymous.get("/forms/help/config").contains("Configuring the site"));
		// The country lookup matches the term anywhere in a name, ignoring case, and returns the
		// names sorted.
		assertEquals("[\"French Guiana\",\"French Polynesia\",\"French Southern Territories\"]",
				anonymous.json("/forms/info/get_country_list?term=fren"));
		// The database types come from the fixed list, each as a value and label pair.
		assertTrue(anonymous.get("/forms/data/dbtypes").contains("{\"dbtypeval\":\"mssql\",\"dbtypedisp\":\"MS SQL\"}"));
	}
}
