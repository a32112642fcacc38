/*
 * Verifies a username and password by having LdapTemplate find a person entry with that cn under
 * its base and bind as it.
 */
package com.evsaro.ldap.auth;

import org.springframework.ldap.core.DistinguishedName;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.filter.AndFilter;
import org.springframework.ldap.filter.EqualsFilter;

public class LoginTemplate {
	private LdapTemplate ldapTemplate;
	private AndFilter filter;

	public LoginTemplate(LdapTemplate ldapTemplate) {
		this.ldapTemplate = ldapTemplate;
	}

	public LdapTemplate getLdapTemplate() {
		return this.ldapTemplate;
	}

	public void setLdapTemplate(LdapTemplate ldapTemplate) {
		this.ldapTemplate = ldapTemplate;
	}

	public boolean login(String username, String password) { 
		// The filter is rebuilt on each call, giving (&(objectclass=person)(cn=jdoe)) for jdoe.
		filter = new AndFilter();
		filter.and(new EqualsFilter("objectclass", "person"))
				.and(new EqualsFilter("cn", username));
		return ldapTemplate.authenticate(DistinguishedName.EMPTY_PATH, filter.toString(), password);
	}


}
