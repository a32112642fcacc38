/*
 * Checks the backup file name that the configuration controller derives for a site deployed at the
 * root context. The name is the server name, then one or more digits, then _siteconfig.epm.
 */
package com.evsaro.form.controllers;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ConfigurationControllerTest {

	/* the backup pages of a site deployed at the root context */
	@Test
	public void aSiteAtTheRootContextNamesItsBackupFileAfterItsHost() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setServerName("epm.example.com");
		request.setContextPath("");

		String exportFilePath = new ConfigurationController().getExpFile(request, null);

		assertTrue(exportFilePath, exportFilePath.matches("epm\\.example\\.com[0-9]+_siteconfig\\.epm"));
	}
}
