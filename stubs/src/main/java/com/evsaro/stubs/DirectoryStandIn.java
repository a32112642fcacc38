/*
 * Stand-in for an Active Directory domain controller (not part of the product): an UnboundID
 * in-memory directory over LDAPS on the loopback address, with the AD behaviour EPM relies on.
 * A simple bind as user@domain is a bind as the entry of that userPrincipalName; a modify of
 * unicodePwd (a quoted UTF-16LE password) sets the password that the next bind checks.
 */
package com.evsaro.stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModifyRequest;
import com.unboundid.ldap.sdk.ReadOnlyModifyRequest;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldif.LDIFReader;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLServerSocketFactory;

public class DirectoryStandIn extends InMemoryOperationInterceptor {

	private InMemoryDirectoryServer server;

	public static DirectoryStandIn start(int port, String ldifPath, SSLServerSocketFactory sslFactory)
			throws Exception {
		DirectoryStandIn directory = new DirectoryStandIn();
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDNs(ldifPath));
		// AD's attributes (sAMAccountName, memberOf, unicodePwd...) are not in the standard schema
		config.setSchema(null);
		config.addInMemoryOperationInterceptor(directory);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("LDAPS",
				InetAddress.getLoopbackAddress(), port, sslFactory, null));
		directory.server = new InMemoryDirectoryServer(config);
		directory.server.importFromLDIF(true, ldifPath);
		directory.server.startListening();
		return directory;
	}

	/* the entries of the file whose parent is not in the file: one per domain */
	private static DN[] baseDNs(String ldifPath) throws Exception {
		List<DN> dns = new ArrayList<DN>();
		LDIFReader reader = new LDIFReader(ldifPath);
		try {
			for (Entry entry = reader.readEntry(); entry != null; entry = reader.readEntry()) {
				dns.add(entry.getParsedDN());
			}
		} finally {
			reader.close();
		}
		Set<DN> all = new HashSet<DN>(dns);
		List<DN> bases = new ArrayList<DN>();
		for (DN dn : dns) {
			if (!all.contains(dn.getParent())) {
				bases.add(dn);
			}
		}
		return bases.toArray(new DN[0]);
	}

	public int getPort() {
		return server.getListenPort();
	}

	public void stop() {
		server.shutDown(true);
	}

	@Override
	public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
		SimpleBindRequest bind = request.getRequest();
		String name = bind.getBindDN();
		String password = bind.getPassword() == null ? "" : bind.getPassword().stringValue();
		if (name.length() > 0 && password.length() == 0) {
			throw new LDAPException(ResultCode.INVALID_CREDENTIALS, "A password is required");
		}
		if (name.contains("@")) {
			Entry user = findByPrincipalName(name);
			if (user == null) {
				throw new LDAPException(ResultCode.INVALID_CREDENTIALS, "No user " + name);
			}
			request.setRequest(new SimpleBindRequest(user.getDN(), password));
		}
	}

	private Entry findByPrincipalName(String principalName) throws LDAPException {
		for (DN base : server.getBaseDNs()) {
			Entry user = server.searchForEntry(base.toString(), SearchScope.SUB,
					Filter.createEqualityFilter("userPrincipalName", principalName));
			if (user != null) {
				return user;
			}
		}
		return null;
	}

	@Override
	public void processModifyRequest(InMemoryInterceptedModifyRequest request) throws LDAPException {
		ReadOnlyModifyRequest modify = request.getRequest();
		List<Modification> modifications = new ArrayList<Modification>();
		boolean passwordChange = false;
		for (Modification modification : modify.getModifications()) {
			if ("unicodePwd".equalsIgnoreCase(modification.getAttributeName())) {
				// REMOVE of the old value fails unless it is the current password, as in AD
				List<String> passwords = new ArrayList<String>();
				for (byte[] value : modification.getValueByteArrays()) {
					passwords.add(unquote(new String(value, StandardCharsets.UTF_16LE)));
				}
				modifications.add(new Modification(modification.getModificationType(), "userPassword",
						passwords.toArray(new String[0])));
				passwordChange = true;
			} else {
				modifications.add(modification);
			}
		}
		if (passwordChange) {
			request.setRequest(new ModifyRequest(modify.getDN(), modifications, modify.getControls()));
		}
	}

	private static String unquote(String quoted) throws LDAPException {
		if (quoted.length() < 2 || !quoted.startsWith("\"") || !quoted.endsWith("\"")) {
			throw new LDAPException(ResultCode.UNWILLING_TO_PERFORM, "unicodePwd must be a quoted password");
		}
		return quoted.substring(1, quoted.length() - 1);
	}
}
