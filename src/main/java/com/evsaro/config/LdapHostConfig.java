/*
 * Holds the settings for one LDAP domain as strings plus a primary flag. It is stored as a value
 * in HostConfig's ldaphostconfigMap. Nothing here checks values or ensures that only one domain in
 * a map is marked primary.
 */
package com.evsaro.config;

import java.io.Serializable;

public class LdapHostConfig implements Serializable{

	/**
	 * A fixed id keeps stored serialized instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -1635096071039300312L;

	private String domainname;
	
	private String domhostname;
	
	/**
	 * The port is kept as a String, so callers must parse it and handle null when the YAML omits
	 * it.
	 */
	private String domhostport;
	
	private String domadmin;
	
	private String domadminpass;
	
	private String epmadmin;
	
	private String epmadminpass;
	
	private String epmadmgrp;
	
	private String hlpdeskgrp;
	
	/**
	 * Defaults to false when the YAML leaves it out. Because the getter is named isIsdomprimary,
	 * the bean property name is isdomprimary.
	 */
	private boolean isdomprimary;

	public boolean isIsdomprimary() {
		return isdomprimary;
	}

	public void setIsdomprimary(boolean isdomprimary) {
		this.isdomprimary = isdomprimary;
	}

	public String getDomainname() {
		return domainname;
	}

	public void setDomainname(String domainname) {
		this.domainname = domainname;
	}

	public String getDomhostname() {
		return domhostname;
	}

	public void setDomhostname(String domhostname) {
		this.domhostname = domhostname;
	}

	public String getDomhostport() {
		return domhostport;
	}

	public void setDomhostport(String domhostport) {
		this.domhostport = domhostport;
	}

	public String getDomadmin() {
		return domadmin;
	}

	public void setDomadmin(String domadmin) {
		this.domadmin = domadmin;
	}

	public String getDomadminpass() {
		return domadminpass;
	}

	public void setDomadminpass(String domadminpass) {
		this.domadminpass = domadminpass;
	}

	public String getEpmadmin() {
		return epmadmin;
	}

	public void setEpmadmin(String epmadmin) {
		this.epmadmin = epmadmin;
	}

	public String getEpmadminpass() {
		return epmadminpass;
	}

	public void setEpmadminpass(String epmadminpass) {
		this.epmadminpass = epmadminpass;
	}

	public String getEpmadmgrp() {
		return epmadmgrp;
	}

	public void setEpmadmgrp(String epmadmgrp) {
		this.epmadmgrp = epmadmgrp;
	}

	public String getHlpdeskgrp() {
		return hlpdeskgrp;
	}

	public void setHlpdeskgrp(String hlpdeskgrp) {
		this.hlpdeskgrp = hlpdeskgrp;
	}
	
	
}
