/*
 * Runs the site's first configuration through the configure page, on a new TestSite for each test,
 * so each test starts unconfigured. A good post writes the config file and seeds the question
 * table, and a webapp restart then reads that file back. Choosing Oracle, with its extra fields,
 * still lets a user log in and register. Bad values get an error code back, and no file is
 * written.
 */
package com.evsaro.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 1: configuring a new site, on SQL Server or Oracle. */
public class ConfigureIT {

	/**
	 * Replaced before each test and stopped after it, so nothing carries over between tests.
	 */
	private TestSite site;

	@Before
	public void startSite() throws Exception {
		site = new TestSite();
	}

	@After
	public void stopSite() throws Exception {
		site.stop();
	}

	/**
	 * Copies configureFields and replaces the value after each matching name; for example,
	 * with("compname", X) changes index 1. A name that is not there leaves every value as it was.
	 */
	private String[] with(String name, String value) {
		String[] fields = site.configureFields();
		for (int i = 0; i < fields.length; i += 2) {
			if (fields[i].equals(name)) {
				fields[i + 1] = value;
			}
		}
		return fields;
	}

	@Test
	public void configuringWritesAConfigThatARestartReadsBack() throws Exception {
		Browser browser = site.browser();
		browser.get("/forms/auth/login");
		// An unconfigured site redirects the login page to the configure page.
		assertEquals("/forms/admin/configure", browser.redirect());
		assertTrue(browser.get("/forms/admin/configure").contains("Configure the site"));

		assertEquals("true", browser.post("/forms/admin/configure", site.configureFields()));
		assertTrue(site.configFile().length() > 0);
		try (Connection db = site.db();
				ResultSet questions = db.createStatement().executeQuery("select count(*) from QuestionMaster")) {
			questions.next();
			// More than three rows shows that configuring seeded the question table.
			assertTrue(questions.getInt(1) > 3);
		}

		// The new class loader reads only the files on disk, so what follows must come from the
		// written config.
		site.restartWebapp();
		browser.get("/forms/admin/configure");
		// Once configured, the configure page redirects away.
		assertEquals("/forms/admin/isconfigured", browser.redirect());
		String login = browser.get("/forms/auth/login");
		assertTrue(login.contains("EXAMPLE.COM"));
		assertTrue(login.contains("Example Inc"));

		// the tables are there already: configuring again still succeeds
		assertEquals("true", browser.post("/forms/admin/configure", with("compname", "Example Corp")));
		assertTrue(browser.get("/forms/auth/login").contains("Example Corp"));
	}

	@Test
	public void anOracleSiteGetsItsTablesAndKeepsARegistration() throws Exception {
		// The Oracle fields are added after the SQL Server ones, which stay in the form.
		List<String> fields = new ArrayList<String>(Arrays.asList(with("dbtype", "oracle")));
		fields.addAll(Arrays.asList("orclsrvname", "localhost", "orclsrvport", "1521", "orcldbname", "ORCL",
				"orcluserid", "epm", "orcluserpass", TestSite.DB_PASSWORD));
		Browser browser = site.browser();
		browser.get("/forms/admin/configure");
		assertEquals("true", browser.post("/forms/admin/configure", fields.toArray(new String[0])));

		assertEquals("/forms/userops/registeruser", browser.login("jdoe", "Welcome#2024", "example.com"));
		assertEquals("OK", site.register(browser, "jdoe@example.com"));
		assertTrue(browser.get("/forms/myactivities?page=1&max=10").contains("\"activityType\":\"Register User\""));
	}

	@Test
	public void refusesEmptyFieldsAndAWrongServiceAccount() throws Exception {
		Browser browser = site.browser();
		browser.get("/forms/admin/configure");

		assertEquals("emptyflds", browser.post("/forms/admin/configure", with("msqlinstname", "")));
		// the directory refuses the bind, and the page answers with the authentication exception
		assertEquals("ldapauthexception", browser.post("/forms/admin/configure", with("epmadminpass", "Wrong#1")));
		assertEquals("admgrpnotexist", browser.post("/forms/admin/configure", with("epmadmgrp", "NoSuchGroup")));
		assertEquals("epmadmnotgrpmem", browser.post("/forms/admin/configure", with("epmadmgrp", "Staff")));
		// An empty file shows that none of the refused posts wrote the config.
		assertEquals(0, site.configFile().length());
	}
}
