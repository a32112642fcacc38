/*
 * Builds the LDAP settings for one domain. It turns a dotted domain name into a DC-based base
 * suffix and a user container suffix, and takes the server host and port either from a submitted
 * configure form or from a saved host config's per-domain map. Both constructors store their
 * source and then call setConstants, which chooses the path by whether configForm is set.
 * LDAPConnection later reads the server, port, domain name and the two security strings to build
 * its connection.
 */
package com.evsaro.ldap;

import com.evsaro.config.DatabaseConfig;
import com.evsaro.config.HostConfig;
import com.evsaro.config.LdapHostConfig;
import com.evsaro.form.ui.ConfigureForm;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This Class contains all the Constants used in LDAP Classes.
 * 
 * 
 */
public class LDAPConstants {
	
	public static final String USER_ACCOUNT_CONTROL_ATTR_NAME = "userAccountControl";
	public static final String PASSWORD_ATTR_NAME = "unicodepwd";
	public static final String DISTINGUISHED_NAME_ATTR_NAME = "distinguishedname";
	public static final String MEMBER_ATTR_NAME = "member";
	public static final String MEMBER_OF_ATTR_NAME = "memberOf";
	public static final String SAM_ACCOUNT_NAME = "sAMAccountName";
	public static final String AD_DOMAIN_ADMIN_GROUP = "Domain Admins";
	public static final String CN_ATTR_NAME = "CN";
	
	public static final int FLAG_TO_DISABLE_USER = 2;
	public static final int ADS_UF_DONT_EXPIRE_PASSWD = 0x10000;
	public static final int USER_CONTROL_NORMAL_USER = 0x0200;
	/**
	 * LDAPConnection uses these two values as the JNDI authentication type and security protocol
	 * for every bind.
	 */
	public static final String SECURITY_AUTHENTICATION = "simple";
	public static final String SECURITY_TYPE = "ssl";

	public String LDAP_SERVER = null;
	public String LDAP_SERVER_PORT = null;
	public String LDAP_PROVIDER_URL = null;
	public String BASESUFFIX = "";
	public String USERSUFFIX = "";
	public String DOMAINNAME = "";
	/**
	 * This starts as true before either constructor runs, so the suffixes built during
	 * construction always use the CN=Users form.
	 */
	private boolean isAD = true;

	private String epmHostName = null;

	private ConfigureForm configForm = null;
	private HostConfig hostcfg = null;
	
	protected static Logger logger = Logger.getLogger("dao");
	
	/**
	 * hostcfg must be non-null, since its hostname is read here and its LDAP map is read in
	 * setConstantsFromDB.
	 */
	public LDAPConstants(HostConfig hostcfg, String domainname) {
		this.hostcfg = hostcfg;
		this.epmHostName = hostcfg.getHostname();
		this.DOMAINNAME = domainname;
		setConstants();
	}

	public LDAPConstants(ConfigureForm configForm, DatabaseConfig dbasecfg){
		this.epmHostName = configForm.getServerhostname();
		this.DOMAINNAME = configForm.getDomainname();
		// configForm must be assigned before setConstants runs, because a non-null form is what
		// selects the request path.
		this.configForm = configForm;
		setConstants();
	}

	/*
	 * Call the relevant function to set the constants
	 */
	private void setConstants(){

		// made from the configure form, or from a saved host config
		if(configForm!=null)
			setConstantsFromRequest();
		else
			setConstantsFromDB();	
	}

	private void setConstantsFromRequest(){
		setBASESUFFIX(getDomainBaseSuffix(DOMAINNAME));
		setUSERSUFFIX(getDomainUserSuffix(DOMAINNAME));
		setLDAP_SERVER(configForm.getDomhostname());
		setLDAP_SERVER_PORT(configForm.getDomhostport());
	}

	private void setConstantsFromDB(){
		setBASESUFFIX(getDomainBaseSuffix(DOMAINNAME));
		setUSERSUFFIX(getDomainUserSuffix(DOMAINNAME));

		/*
		 * To get the LDAP Host details for a particular domain.
		 */
		LdapHostConfig ldapcfg = null;
		Map<String, LdapHostConfig> ldapcfgMap = hostcfg.getLdaphostconfigMap();

		// If the map is null, empty, or has no entry keyed by DOMAINNAME, ldapcfg stays null and
		// the defaults below apply.
		if(ldapcfgMap != null && !ldapcfgMap.isEmpty())
			ldapcfg = ldapcfgMap.get(DOMAINNAME);

		// With no saved entry the server falls back to localhost on port 636.
		setLDAP_SERVER(ldapcfg==null?"localhost":ldapcfg.getDomhostname()); 
		setLDAP_SERVER_PORT(ldapcfg==null?"636":ldapcfg.getDomhostport()); 
	}

	/**
	 * To get base suffixes for all Domains
	 */
	public String getDomainBaseSuffix(String domain){
		StringBuffer tempsuffix = new StringBuffer();
		// For example, "corp.example.com" becomes "DC=corp,DC=example,DC=com". A null domain
		// throws NullPointerException.
		String dcs[] = domain.split("\\.");
		for (int i =0; i < dcs.length;i++){
			tempsuffix.append("DC=").append(dcs[i]).append(",");
		}
		// Removes the comma left after the last DC part.
		tempsuffix.deleteCharAt(tempsuffix.length()-1);

		return tempsuffix.toString();
	}

	/**
	 * To get user suffixes for all Domains
	 */
	public String getDomainUserSuffix(String domain){
		String usersuffix = null;
		// For example, "corp.example.com" gives "CN=Users,DC=corp,DC=example,DC=com" when isAD is
		// true, and "OU=People,DC=corp,DC=example,DC=com" otherwise.
		if(isAD){
			usersuffix = "CN=Users," + getDomainBaseSuffix(domain);
		} else {
			usersuffix = "OU=People," + getDomainBaseSuffix(domain);
		}
		return usersuffix;
	}

	public HostConfig getHostcfg() {
		return hostcfg;
	}

	public void setHostcfg(HostConfig hostcfg) {
		this.hostcfg = hostcfg;
	}

	public String getEpmHostName() {
		return epmHostName;
	}

	public void setEpmHostName(String epmHostName) {
		this.epmHostName = epmHostName;
	}

	public String getLDAP_SERVER() {
		return LDAP_SERVER;
	}

	public void setLDAP_SERVER(String lDAP_SERVER) {
		LDAP_SERVER = lDAP_SERVER;
	}

	public String getLDAP_SERVER_PORT() {
		return LDAP_SERVER_PORT;
	}

	public void setLDAP_SERVER_PORT(String lDAP_SERVER_PORT) {
		LDAP_SERVER_PORT = lDAP_SERVER_PORT;
	}

	public String getLDAP_PROVIDER_URL() {
		return LDAP_PROVIDER_URL;
	}

	public void setLDAP_PROVIDER_URL(String lDAP_PROVIDER_URL) {
		LDAP_PROVIDER_URL = lDAP_PROVIDER_URL;
	}

	public String getBASESUFFIX() {
		return BASESUFFIX;
	}

	public void setBASESUFFIX(String bASESUFFIX) {
		BASESUFFIX = bASESUFFIX;
	}

	public String getUSERSUFFIX() {
		return USERSUFFIX;
	}

	public void setUSERSUFFIX(String uSERSUFFIX) {
		USERSUFFIX = uSERSUFFIX;
	}

	public String getDOMAINNAME() {
		return DOMAINNAME;
	}

	public void setDOMAINNAME(String dOMAINNAME) {
		DOMAINNAME = dOMAINNAME;
	}

	public boolean isAD() {
		return isAD;
	}

	/**
	 * Changing this after construction does not rebuild USERSUFFIX. Only a later call to
	 * getDomainUserSuffix sees the new value.
	 */
	public void setAD(boolean isAD) {
		this.isAD = isAD;
	}
}
