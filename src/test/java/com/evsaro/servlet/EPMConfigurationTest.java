/*
 * Tests how EPMConfiguration starts up. Each test writes an encrypted conf/epmconfig.epm under a
 * temporary web-app root, or writes none, then runs init with a mock servlet config whose context
 * points at that root. It then reads host configurations back through EPMConfiguration's static
 * getters. The file comes from AESFileEncryter.encryptedBytes over a map keyed "hostname#context",
 * so a pass means writer and reader agree on format and key.
 */
package com.evsaro.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsaro.config.HostConfig;
import com.evsaro.config.LdapHostConfig;
import com.evsaro.crypto.AESFileEncryter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

public class EPMConfigurationTest {

	/**
	 * Each test gets a fresh root, so newFolder("conf") never collides with another test's folder.
	 */
	@Rule
	public TemporaryFolder webapp = new TemporaryFolder();

	/**
	 * Null bytes leave conf empty, which is how the missing-file case is set up.
	 */
	private void startWith(byte[] configBytes) throws Exception {
		File conf = webapp.newFolder("conf");
		if (configBytes != null) {
			FileUtils.writeByteArrayToFile(new File(conf, "epmconfig.epm"), configBytes);
		}
		// The "file:" prefix makes the mock context resolve resource paths against the temporary
		// folder.
		MockServletContext context = new MockServletContext("file:" + webapp.getRoot().getAbsolutePath());
		new EPMConfiguration().init(new MockServletConfig(context));
	}

	/* written as AdminController writes conf/epmconfig.epm, read as the servlet reads it on start-up */
	@Test
	public void readsTheHostConfigMapTheAdminPagesWrite() throws Exception {
		LdapHostConfig ldapcfg = new LdapHostConfig();
		ldapcfg.setDomainname("example.com");
		ldapcfg.setEpmadmin("svc-epm");
		Map<String, LdapHostConfig> ldapcfgMap = new HashMap<String, LdapHostConfig>();
		ldapcfgMap.put("example.com", ldapcfg);
		HostConfig hostcfg = new HostConfig();
		hostcfg.setHostname("localhost");
		hostcfg.setHostctx("/epm");
		hostcfg.setCompname("Example Inc");
		hostcfg.setLdaphostconfigMap(ldapcfgMap);
		Map<String, HostConfig> hostcfgMp = new HashMap<String, HostConfig>();
		// The key joins hostname and context with '#', the same string later passed to getHostCfg.
		hostcfgMp.put("localhost#/epm", hostcfg);

		// epm.passkey is unset here, so the asserts below pass only if init decrypts with this
		// fixed key.
		startWith(new AESFileEncryter().encryptedBytes(hostcfgMp, "#$@%^".getBytes("UTF-8")));

		HostConfig read = EPMConfiguration.getHostCfg("localhost#/epm");
		assertEquals("Example Inc", read.getCompname());
		// Checks that the nested LdapHostConfig map survives the round trip too.
		assertEquals("svc-epm", read.getLdaphostconfigMap().get("example.com").getEpmadmin());
	}

	@Test
	public void aSiteWithItsOwnPasskeyReadsItsConfigUnderThatKey() throws Exception {
		// System properties are JVM-wide, so the finally block clears this one to keep other tests
		// on the fixed key.
		System.setProperty("epm.passkey", "our own passkey");
		try {
			HostConfig hostcfg = new HostConfig();
			hostcfg.setCompname("Example Inc");
			Map<String, HostConfig> hostcfgMp = new HashMap<String, HostConfig>();
			hostcfgMp.put("localhost#/epm", hostcfg);

			startWith(new AESFileEncryter().encryptedBytes(hostcfgMp, "our own passkey".getBytes("UTF-8")));

			assertEquals("Example Inc", EPMConfiguration.getHostCfg("localhost#/epm").getCompname());
		} finally {
			System.clearProperty("epm.passkey");
		}
	}

	@Test
	public void startsUnconfiguredWithoutAConfigFile() throws Exception {
		startWith(null);

		assertTrue(EPMConfiguration.getHostConfigMap().isEmpty());
		assertNull(EPMConfiguration.getHostCfg("localhost#/epm"));
	}
}
