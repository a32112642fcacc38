/*
 * Describes one host as a single YAML document. It holds identifying strings, nested database
 * settings, named maps of LDAP and mail server settings, a LogoForm, and config admin credentials.
 * ConfigurationReader picks a document by comparing its hostname, and ConfigurationWriter writes
 * these objects back out whole.
 */
package com.evsaro.config;

import com.evsaro.form.ui.LogoForm;

import java.io.Serializable;
import java.util.Map;

public class HostConfig implements Serializable{

	/**
	 * A fixed id keeps stored serialized instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -4613894782009490828L;

	private String hostport;

	private String compname;

	/**
	 * This is the lookup key. ConfigurationReader compares it with String.equals, so a match must
	 * be exact and is case-sensitive.
	 */
	private String hostname;
	
	private String hostctx;

	/**
	 * The map keys come straight from the YAML. The getters return the stored map itself, so a
	 * caller's edits change this object and end up in the next write.
	 */
	private Map<String,LdapHostConfig> ldaphostconfigMap;

	private Map<String,MailSrvConfig> mailsrvconfigMap;

	/**
	 * Because this field is typed as a UI form class, that class must be serializable and
	 * YAML-mappable for the host document to round-trip.
	 */
	private LogoForm logoform;

	private DatabaseConfig databaseconfig;

	private String configAdmin;

	private String configAdminPass;

	public String getHostport() {
		return hostport;
	}

	public void setHostport(String hostport) {
		this.hostport = hostport;
	}
	
	

	public String getCompname() {
		return compname;
	}

	public void setCompname(String compname) {
		this.compname = compname;
	}

	public Map<String, LdapHostConfig> getLdaphostconfigMap() {
		return ldaphostconfigMap;
	}

	public void setLdaphostconfigMap(
			Map<String, LdapHostConfig> ldaphostconfigMap) {
		this.ldaphostconfigMap = ldaphostconfigMap;
	}

	public Map<String, MailSrvConfig> getMailsrvconfigMap() {
		return mailsrvconfigMap;
	}

	public void setMailsrvconfigMap(Map<String, MailSrvConfig> mailsrvconfigMap) {
		this.mailsrvconfigMap = mailsrvconfigMap;
	}

	public String getHostctx() {
		return hostctx;
	}

	public void setHostctx(String hostctx) {
		this.hostctx = hostctx;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public LogoForm getLogoform() {
		return logoform;
	}

	public void setLogoform(LogoForm logoform) {
		this.logoform = logoform;
	}

	public DatabaseConfig getDatabaseconfig() {
		return databaseconfig;
	}

	public void setDatabaseconfig(DatabaseConfig databaseconfig) {
		this.databaseconfig = databaseconfig;
	}

	public String getConfigAdmin() {
		return configAdmin;
	}

	public void setConfigAdmin(String configAdmin) {
		this.configAdmin = configAdmin;
	}

	public String getConfigAdminPass() {
		return configAdminPass;
	}

	public void setConfigAdminPass(String configAdminPass) {
		this.configAdminPass = configAdminPass;
	}

}
