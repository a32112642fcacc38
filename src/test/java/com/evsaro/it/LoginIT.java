/*
 * Checks login, what each role can reach, logout and the session pages, on one site configured
 * once for the whole class. Each test uses its own Browser objects, so cookies and sessions stay
 * apart. A user still logged in elsewhere is refused a second login, so each test logs out every
 * user it logged in. None of these users is registered, so a good login ends on the registration
 * page.
 */
package com.evsaro.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Connection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2, 4 and 20: login to a domain, the roles it gives, logout and the session pages. */
public class LoginIT {

	/**
	 * One configured site is shared by every test in the class, so a test must leave no user
	 * logged in.
	 */
	private static TestSite site;

	@BeforeClass
	public static void startSite() throws Exception {
		site = new TestSite();
		site.configure();
	}

	@AfterClass
	public static void stopSite() throws Exception {
		site.stop();
	}

	@Test
	public void eachRoleReachesItsPagesAndAFirstLoginGoesToRegistration() throws Exception {
		Browser admin = site.browser();
		// The admin-group user gets 200 from the domain list.
		assertEquals("/forms/userops/registeruser", admin.login("aadams", "Welcome#2024", "example.com"));
		admin.get("/forms/admin/alldomains");
		assertEquals(200, admin.status());

		Browser helpdesk = site.browser();
		assertEquals("/forms/userops/registeruser", helpdesk.login("hbrown", "Welcome#2024", "example.com"));
		helpdesk.get("/forms/users");
		assertEquals(200, helpdesk.status());
		// A page outside the role answers with an Access denied page, not a redirect, so the test
		// checks the body.
		assertTrue(helpdesk.get("/forms/admin/alldomains").contains("Access denied"));

		Browser user = site.browser();
		assertEquals("/forms/userops/registeruser", user.login("jdoe", "Welcome#2024", "example.com"));
		assertTrue(user.get("/forms/users").contains("Access denied"));

		admin.logout();
		helpdesk.logout();
		user.logout();
	}

	@Test
	public void aWrongPasswordIsRefusedAndLoggedAsALoginFailureThatRecentActivityShowsLast() throws Exception {
		Browser browser = site.browser();
		// A blank password and a wrong one both redirect to the login page with error=true.
		assertEquals("/forms/auth/login?error=true", browser.login("msmith", "", "example.com"));
		assertEquals("/forms/auth/login?error=true", browser.login("msmith", "Wrong#2024", "example.com"));
		assertTrue(browser.get("/forms/auth/login?error=true").contains("Your login attempt failed"));

		// Only the first matching row is read, and it must be a Login Failure.
		try (Connection db = site.db(); PreparedStatement query = db.prepareStatement(
				"select activity_type from UserActivities where username=? and ldap_domain=?")) {
			query.setString(1, "msmith");
			query.setString(2, "example.com");
			ResultSet activities = query.executeQuery();
			assertTrue(activities.next());
			assertEquals("Login Failure", activities.getString(1));
		}

		browser.login("msmith", "Welcome#2024", "example.com");
		String recent = browser.get("/forms/main/menuhome");
		// Passing the page as the message prints it if the check fails. The newest activity shown
		// must be the wrong-password failure, not the blank-username one.
		assertTrue(recent, recent.contains("Invalid credentials") && !recent.contains("Blank username"));
		browser.logout();
	}

	@Test
	public void logoutEndsTheSessionAndASecondLoginMeanwhileIsRefused() throws Exception {
		Browser first = site.browser();
		assertEquals("/forms/userops/registeruser", first.login("jdoe", "Welcome#2024", "example.com"));
		Browser second = site.browser();
		// While the first browser's session is live, a login as the same user from another browser
		// goes to the session error page.
		assertEquals("/forms/auth/sessionerror", second.login("jdoe", "Welcome#2024", "example.com"));
		assertTrue(second.get("/forms/auth/sessionerror").contains("already active"));

		// Reading the logout page does not end the session. The logout URL does, after which home
		// redirects to login and the second browser can log in.
		assertTrue(first.get("/forms/auth/logout").contains("logged out"));
		first.logout();
		first.get("/forms/main/home");
		assertTrue(first.redirect().startsWith("/forms/auth/login"));
		assertEquals("/forms/userops/registeruser", second.login("jdoe", "Welcome#2024", "example.com"));
		second.logout();
	}

	@Test
	public void errorAndSessionPagesShow() throws Exception {
		Browser browser = site.browser();
		assertTrue(browser.get("/forms/auth/nosuchpage").contains("Page not found"));
		// after the session has ended
		assertTrue(browser.get("/forms/auth/sessiontimeout").contains("Your session has timed out"));
		assertEquals("/forms/userops/registeruser", browser.login("hbrown", "Welcome#2024", "example.com"));
		// A keepalive post inside the session answers OK.
		assertEquals("OK", browser.post("/forms/auth/keepalive"));
		assertTrue(browser.get("/forms/auth/logout?sesstimeout=true").contains("Session has timed out."));
		assertTrue(browser.get("/forms/auth/sessiontimeout").contains("Your session has timed out"));
		browser.logout();
		// Logging in again after the timeout page and logout shows the user is free to start a new
		// session.
		assertEquals("/forms/userops/registeruser", browser.login("hbrown", "Welcome#2024", "example.com"));
		browser.logout();
	}
}
