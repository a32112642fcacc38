/*
 * Carries a user ID, a Challenge_Response string, an epm_host_name and an ldap_domain as a plain
 * bean with no validation; each field is null until its setter runs.
 */
package com.evsaro.form.ui;

public class CRForm 
{
	/**
	 * Bean introspection derives the property name userID from getUserID, not this field's name.
	 */
	private String UserID;
	private String Challenge_Response;
	private String epm_host_name;
	private String ldap_domain;
	
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getChallenge_Response() {
		return Challenge_Response;
	}
	public void setChallenge_Response(String challenge_Response) {
		Challenge_Response = challenge_Response;
	}
	public String getEpm_host_name() {
		return epm_host_name;
	}
	public void setEpm_host_name(String epm_host_name) {
		this.epm_host_name = epm_host_name;
	}
	public String getLdap_domain() {
		return ldap_domain;
	}
	public void setLdap_domain(String ldap_domain) {
		this.ldap_domain = ldap_domain;
	}
	
}
