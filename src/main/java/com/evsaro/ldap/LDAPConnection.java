package com.evsaro.ldap;

import java.security.Security;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;

import org.apache.log4j.Logger;

public class LDAPConnection {

	protected static Logger logger = Logger.getLogger("dao");
	
	private DirContext ldapContext = null;
	
	public DirContext getDirContext(){
		return ldapContext;
	}
	
	public void setDirContext(DirContext ldapContext){
		this.ldapContext = ldapContext;
	}

	private Hashtable<String, String> ldapEnv = null;
	private String protocol = null;
	public Control[] connCtls = null;
	private LDAPConstants ldapconstants = null;

	// Constructor
	public LDAPConnection() {
		this.ldapEnv = new Hashtable<String, String>(11);
		this.protocol = "ldap://";
		this.ldapconstants = null;
	}

	public LDAPConnection(LDAPConstants ldapconstants) {
		this.ldapEnv = new Hashtable<String, String>(11);
		this.protocol = "ldap://";
		this.ldapconstants = ldapconstants;
	}

	/**
	 * For every operation, an SSL connection has to be established. It will be
	 * more secured to avoid storing password.
	 * 
	 * @param username
	 * @param password
	 * @throws javax.naming.AuthenticationException  
	 * @throws javax.naming.NamingException  
	 */
	public void ldapFastBind(String username, String password)
			throws AuthenticationException, NamingException {

		/*
		 * A simple bind with an empty password is an unauthenticated bind,
		 * which the directory accepts for any name.
		 */
		if (password == null || password.length() == 0) {
			throw new AuthenticationException();
		}

		String keystore = "";
		String java_home = System.getProperty("java.home");

		/* Validate java home. Error shall be thrown if java home is null. */
		if (java_home != null) {
			if (java_home.contains("jre")
					|| java_home.contains("Contents")) {
				keystore = java_home + "/lib/security/cacerts";
			} else {
				keystore = java_home + "/jre/lib/security/cacerts";
			}
			logger.debug("Java Home :::: "+ java_home);
			logger.debug("keystore :::: " + keystore);
			System.setProperty("javax.net.ssl.trustStore", keystore);

			/*
			 * SSL connection socket factory should ne set as per the JVM Vendor
			 * and version.
			 */
			String jvmVendor = System.getProperty("java.vendor");
			logger.debug("JVM Vendor >> " + jvmVendor);
			if (jvmVendor != null) {
				/*
				 * If JVM Vendor is IBM
				 */
				if (jvmVendor.toUpperCase().contains("IBM")) {
					Security
							.setProperty("ssl.SocketFactory.provider",
									"com.ibm.jsse2.SSLSocketFactoryImpl");
					Security
							.setProperty("ssl.ServerSocketFactory.provider",
									"com.ibm.jsse2.SSLServerSocketFactoryImpl");

				} else {

					/*
					 * If JVM Vendor is ORACLE
					 */
					if (jvmVendor.toUpperCase().contains("ORACLE")) {
						Security.setProperty("ssl.SocketFactory.provider",
								"sun.security.ssl.SSLSocketFactoryImpl");
						Security
								.setProperty("ssl.ServerSocketFactory.provider",
										"sun.security.ssl.SSLServerSocketFactoryImpl ");

					}

					/*
					 * If JVM Vendor is SUN
					 */
					if (jvmVendor.toUpperCase().contains("SUN")) {
						Security
								.setProperty("ssl.SocketFactory.provider",
										"com.sun.net.ssl.internal.ssl.SSLSocketFactoryImpl");
						Security
								.setProperty("ssl.ServerSocketFactory.provider",
										"com.sun.net.ssl.internal.ssl.SSLServerSocketFactoryImpl ");

					}
				}
			}

			// Set the ldap connection
			ldapEnv.put("java.naming.ldap.version", "3");
			ldapEnv.put("java.naming.factory.initial",
					"com.sun.jndi.ldap.LdapCtxFactory");
			ldapEnv.put("java.naming.provider.url", protocol
					+ ldapconstants.getLDAP_SERVER() + ":"
					+ ldapconstants.getLDAP_SERVER_PORT());
			ldapEnv.put("java.naming.security.authentication",
					LDAPConstants.SECURITY_AUTHENTICATION);
			ldapEnv.put("java.naming.security.protocol",
					LDAPConstants.SECURITY_TYPE);
			ldapEnv.put("java.naming.security.principal", username + '@'
					+ ldapconstants.getDOMAINNAME());
			ldapEnv.put("java.naming.security.credentials", password);
			ldapEnv.put("java.naming.referral", "ignore");

			try {
				ldapContext = new InitialLdapContext(ldapEnv, null);
			}
			catch (AuthenticationException e) {
				e.printStackTrace();
				throw new AuthenticationException();
			}
			catch (NamingException e) {
				e.printStackTrace();
				throw new NamingException();
			}
		} else {
			throw new NamingException(
					"Java Home not definted. Unable to connect to domain");
		}
	}

	/**
	 * 
	 * @param username
	 * @param password
	 * @return true if a context was obtained for the user
	 * @throws javax.naming.AuthenticationException  
	 * @throws javax.naming.NamingException  
	 */
	public boolean Authenticate(String username, String password)
			throws AuthenticationException, NamingException {

		ldapFastBind(username, password);

		if (ldapContext != null) {
			logger.debug(username + " is authenticated");
			return true;
		} else {
			logger.debug(username + " is not authenticated");
			return false;
		}

	}

	public void finish() {
		// close the context
		try {
			if (ldapContext != null) {
				ldapContext.close();
				logger.debug("LdapConnection : Context is closed");
			}
		} catch (NamingException e) {
			logger.debug("LdapConnection : Context close failure " + e);
		}
	}
}
