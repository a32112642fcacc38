/*
 * Describes a directory user to create: name parts, description, a password, whether the password
 * expires, an account control value and a distinguished name.
 */
package com.evsaro.ldap;

/**
 * A directory user to be created by LDAPOperations.createADUser.
 */
public class LdapUserDetails {

	private String userName;
	private String lastName;
	private String givenName;
	private String displayName;
	private String description;
	private String unicodePwd;
	/**
	 * This is a primitive boolean, so it reads false until set, never null.
	 */
	private boolean expirePasswd;
	/**
	 * The account control value is kept as a String, not a number.
	 */
	private String userAccountControl;
	private String distinguishedName;

	public String getUserName() {
		return userName;
	}
	public String getLastName() {
		return lastName;
	}
	public String getGivenName() {
		return givenName;
	}
	public String getDisplayName() {
		return displayName;
	}
	public String getDescription() {
		return description;
	}
	public String getUnicodePwd() {
		return unicodePwd;
	}
	public boolean isExpirePasswd() {
		return expirePasswd;
	}
	public void setUserAccountControl(String userAccountControl) {
		this.userAccountControl = userAccountControl;
	}
	public void setDistinguishedName(String distinguishedName) {
		this.distinguishedName = distinguishedName;
	}
}
