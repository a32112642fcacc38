/*
 * Covers what a user does alone: registering, editing the profile with a photo upload, changing
 * the password, recovering a forgotten user id or password, and reading the activity list. One
 * site is configured once for the class, and three users are registered before any test, so they
 * log in straight to home. Several tests change shared state, such as passwords, stored answers
 * and mails, that later logins in the same test depend on. Mails are read back through lastMailTo,
 * and the database and directory are queried directly to check what the pages stored.
 */
package com.evsaro.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3, 5, 6, 7, 8, 9 and 11: what users do for themselves. */
public class SelfServiceIT {

	/**
	 * The password every directory user starts with. The password tests change it only for their
	 * own user.
	 */
	private static final String PASSWORD = "Welcome#2024";
	/**
	 * Shared by all tests. The admin user is left unregistered so the registration test can
	 * register them.
	 */
	private static TestSite site;

	@BeforeClass
	public static void startSite() throws Exception {
		site = new TestSite();
		site.configure();
		site.registerUsers("jdoe", "hbrown", "msmith");
	}

	@AfterClass
	public static void stopSite() throws Exception {
		site.stop();
	}

	/**
	 * Fails the test after two minutes instead of letting it hang.
	 */
	@Test(timeout = 120000)
	public void registrationStoresProfileAndAnswersAndRefusesATakenMail() throws Exception {
		// as many questions as the policy asks for: each of them is asked
		try (Connection db = site.db()) {
			// Keeps only the questions numbered up to three, so the page must ask all of them and
			// show the third answer field.
			db.createStatement().executeUpdate("delete from QuestionMaster where QNo > 3");
		}
		Browser browser = site.browser();
		assertEquals("/forms/userops/registeruser", browser.login("aadams", PASSWORD, "example.com"));
		String page = browser.get("/forms/userops/registeruser");
		assertTrue(page.contains("challengeresponses[2].answer"));
		assertTrue(page.contains("What was the name of your first pet?"));

		// A mail already registered to another user is refused with mailexists before the user's
		// own mail is accepted.
		assertEquals("mailexists", site.register(browser, "jdoe@example.com"));
		assertEquals("OK", site.register(browser, "aadams@example.com"));
		assertTrue(browser.get("/forms/userops/viewreguser").contains("1 Main Street"));
		browser.get("/forms/main/home");
		assertEquals(200, browser.status());
		browser.logout();

		// Joins the user's row to the stored answers on both user name and domain.
		try (Connection db = site.db(); PreparedStatement query = db.prepareStatement(
				"select u.Email_Address, c.Challenge_Response from UserMaster u join ChallengeResponse c"
						+ " on c.UserID = u.UserName and c.ldap_domain = u.ldap_domain where u.UserName = ?")) {
			query.setString(1, "aadams");
			ResultSet row = query.executeQuery();
			assertTrue(row.next());
			assertEquals("aadams@example.com", row.getString(1));
			// The answers are kept in one column joined by ";;", so three answers split into three
			// parts.
			assertEquals(3, row.getString(2).split(";;").length);
		}
		// Once registered, login goes straight to home.
		assertEquals("/forms/main/home", browser.login("aadams", PASSWORD, "example.com"));
		browser.logout();
	}

	@Test
	public void profileEditIsSavedAndMailedAndAnUploadedPhotoShows() throws Exception {
		Browser browser = site.browser();
		assertEquals("/forms/main/home", browser.login("jdoe", PASSWORD, "example.com"));
		browser.get("/forms/main/editprofile");
		byte[] photo = Files.readAllBytes(Paths.get("src/main/webapp/images/yourlogo.png"));
		// named as an image of the site, which stays
		assertEquals("{\"success\": true}", browser.upload("/forms/main/uploadimg", "yourlogo.png", photo));
		browser.get("/images/yourlogo.png");
		assertEquals(200, browser.status());
		// a mobile number longer than the database keeps is not saved
		assertEquals("KO", browser.post("/forms/main/updateprof", "givenName", "John", "initials", "Q", "sn", "Doe",
				"mail", "jdoe@example.com", "mobile", "555-0199 555-0199 555-0199 555-0199 555-0199 555-0199"));
		assertEquals("OK", browser.post("/forms/main/updateprof", "givenName", "John", "initials", "Q", "sn", "Doe",
				"mail", "jdoe@example.com", "mobile", "555-0199", "address", "2 Elm Street", "city", "Shelbyville",
				"state", "IL", "zippostal", "62565", "country", "France"));
		// The saved profile is mailed to the user, and the mail must hold the new mobile number.
		assertTrue(site.lastMailTo("jdoe@example.com").contains("555-0199"));
		browser.logout();

		assertEquals("/forms/main/home", browser.login("jdoe", PASSWORD, "example.com"));
		String view = browser.get("/forms/main/viewprofile");
		assertTrue(view.contains("2 Elm Street"));
		// The profile page embeds the photo as a base64 data URI, so the exact uploaded bytes must
		// come back.
		assertTrue(view.contains("data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(photo)));
		browser.logout();
	}

	@Test
	public void passwordChangeMailsTheUserAndOnlyTheNewPasswordLogsIn() throws Exception {
		Browser browser = site.browser();
		assertEquals("/forms/main/home", browser.login("hbrown", PASSWORD, "example.com"));
		// The current password must be confirmed with a true answer before the change page takes a
		// new one.
		assertEquals("false", browser.post("/forms/main/changepasswdinit", "currPasswd", "Wrong#2024"));
		assertEquals("true", browser.post("/forms/main/changepasswdinit", "currPasswd", PASSWORD));
		browser.get("/forms/main/changepasswd");
		// A new password and a confirmation that differ give passnoteq.
		assertEquals("passnoteq", browser.post("/forms/main/changepasswd", "newPasswd", "Changed#2025",
				"cnfPasswd", "Changed#2026"));
		assertEquals("true", browser.post("/forms/main/changepasswd", "newPasswd", "Changed#2025",
				"cnfPasswd", "Changed#2025"));
		assertTrue(site.lastMailTo("hbrown@example.com").contains("has been changed"));
		// the account's flags stay as they were
		assertEquals("512", site.directoryAttribute("CN=Harry Brown,CN=Users,DC=example,DC=com", "userAccountControl"));
		browser.logout();

		// After the change the old password is refused and the new one logs in.
		assertEquals("/forms/auth/login?error=true", browser.login("hbrown", PASSWORD, "example.com"));
		assertEquals("/forms/main/home", browser.login("hbrown", "Changed#2025", "example.com"));
		browser.logout();
	}

	@Test
	public void forgotUserIdMailsTheUserIdOfTheMail() throws Exception {
		Browser browser = site.browser();
		assertTrue(browser.get("/forms/auth/forgotuserid").contains("EXAMPLE.COM"));
		// An unknown mail gives emailnf. A known one gives OK and mails the user id.
		assertEquals("emailnf", browser.post("/forms/auth/forgotuserid", "mydomain", "example.com",
				"mail", "nobody@example.com"));
		assertEquals("OK", browser.post("/forms/auth/forgotuserid", "mydomain", "example.com",
				"mail", "jdoe@example.com"));
		assertTrue(site.lastMailTo("jdoe@example.com").contains("Your user id is: <b>jdoe</b>"));
	}

	/**
	 * Takes the password from the mail's bold text and fails the test if the pattern is missing.
	 */
	private static String newPasswordIn(String mail) {
		Matcher matcher = Pattern.compile("new password is: <b>([^<]+)</b>").matcher(mail);
		assertTrue(matcher.find());
		return matcher.group(1);
	}

	@Test
	public void newAnswersLetAUserResetAForgottenPassword() throws Exception {
		Browser browser = site.browser();
		assertEquals("/forms/main/home", browser.login("msmith", PASSWORD, "example.com"));
		assertEquals("true", browser.post("/forms/main/challengerespinit", "currPasswd", PASSWORD));
		browser.get("/forms/main/challengeresp");
		// no answer is nothing to save
		assertEquals("dberror", browser.post("/forms/main/challengeresp", "challengeresponses[0].answer", "",
				"challengeresponses[1].answer", "", "challengeresponses[2].answer", ""));
		assertEquals("OK", browser.post("/forms/main/challengeresp", "challengeresponses[0].answer", "red",
				"challengeresponses[1].answer", "green", "challengeresponses[2].answer", "blue"));
		browser.logout();

		Browser anonymous = site.browser();
		anonymous.get("/forms/auth/forgotpasswd");
		assertEquals("usernf", anonymous.post("/forms/auth/forgotpasswd", "mydomain", "example.com",
				"sAMAccountName", "nosuchuser"));
		assertEquals("true", anonymous.post("/forms/auth/forgotpasswd", "mydomain", "example.com",
				"sAMAccountName", "msmith"));
		// no reset before the answers
		assertEquals("false", anonymous.post("/forms/auth/resetpasswd", "passwdResetType", "genpass"));
		// Each row holds three answers and the expected reply. A wrong third answer fails, and so
		// do all wrong answers. A blank second answer with the other two right passes, as do all
		// three right.
		String[][] attempts = {{"red", "green", "yellow", "crincorrect"}, {"first", "second", "third", "crincorrect"},
				{"red", "", "blue", "OK"}, {"red", "green", "blue", "OK"}};
		for (String[] attempt : attempts) {
			anonymous.get("/forms/auth/validatecr");
			assertEquals(attempt[3], anonymous.post("/forms/auth/validatecr", "challengeresponses[0].answer",
					attempt[0], "challengeresponses[1].answer", attempt[1], "challengeresponses[2].answer", attempt[2]));
		}
		anonymous.get("/forms/auth/resetpasswd");
		// genpass mails a generated password, which is then used to log in.
		assertEquals("true", anonymous.post("/forms/auth/resetpasswd", "passwdResetType", "genpass"));
		String generated = newPasswordIn(site.lastMailTo("msmith@example.com"));
		assertEquals("/forms/main/home", browser.login("msmith", generated, "example.com"));
		browser.logout();

		// again, with a password of the user's own
		anonymous.post("/forms/auth/forgotpasswd", "mydomain", "example.com", "sAMAccountName", "msmith");
		anonymous.get("/forms/auth/validatecr");
		assertEquals("OK", anonymous.post("/forms/auth/validatecr", "challengeresponses[0].answer", "red",
				"challengeresponses[1].answer", "green", "challengeresponses[2].answer", "blue"));
		assertEquals("passnoteq", anonymous.post("/forms/auth/resetpasswd", "passwdResetType", "userpass",
				"newPasswd", "Typed#2025", "cnfPasswd", "Typed#2026"));
		assertEquals("true", anonymous.post("/forms/auth/resetpasswd", "passwdResetType", "userpass",
				"newPasswd", "Typed#2025", "cnfPasswd", "Typed#2025"));
		// The typed password is mailed back, and the generated one no longer logs in.
		assertEquals("Typed#2025", newPasswordIn(site.lastMailTo("msmith@example.com")));
		assertEquals("/forms/auth/login?error=true", browser.login("msmith", generated, "example.com"));
		assertEquals("/forms/main/home", browser.login("msmith", "Typed#2025", "example.com"));
		browser.logout();
	}

	@Test
	public void myActivitiesArePagedAndSearched() throws Exception {
		Browser browser = site.browser();
		assertEquals("/forms/main/home", browser.login("jdoe", PASSWORD, "example.com"));
		// With max=1 the page holds one row, and every row has a forUserID key.
		String all = browser.get("/forms/myactivities?page=1&max=1&sidx=actDate&sord=desc&_search=false");
		assertTrue(all.contains("\"max\":1"));
		// Splitting on the key gives one part more than the number of rows: 2 parts for 1 row.
		assertEquals(1, all.split("\"forUserID\"").length - 1);
		String registered = browser.get("/forms/myactivities?page=1&max=10&_search=true&searchField=activityType"
				+ "&searchOper=eq&searchString=Register%20User");
		// Searching by type must find just the one registration.
		assertTrue(registered.contains("\"total\":1"));
		assertTrue(registered.contains("Register User successful for user : jdoe"));
		assertTrue(browser.get("/forms/activities/all/curruser").contains("\"countUserRegisters\":1"));

		// another user reads the rows of his own list only
		Browser other = site.browser();
		assertEquals("/forms/main/home", other.login("hbrown", PASSWORD, "example.com"));
		// The second user's activity page must not name the first user.
		assertFalse(other.get("/forms/myactivities/1").contains("jdoe"));
		other.logout();
		browser.logout();
	}
}
