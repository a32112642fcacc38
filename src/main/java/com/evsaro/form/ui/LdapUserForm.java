/*
 * Holds one directory user's attributes as a row of a list. The id is a boxed Integer that stays
 * null until it is set. The class is not Serializable, so it cannot be written out the way
 * DbUserForm can.
 */
package com.evsaro.form.ui;

public class LdapUserForm {

	private Integer id;
	private String distinguishedName;
	private String cn;
	private String givenName;
	private String initials;
	private String sn;
	private String sAMAccountName;
	private String mail;
	/**
	 * The lock state is a String rather than a boolean. It can hold any text, or null, and callers
	 * must tell those apart from a false value themselves.
	 */
	private String isAcLocked;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getDistinguishedName() {
		return distinguishedName;
	}
	public void setDistinguishedName(String distinguishedName) {
		this.distinguishedName = distinguishedName;
	}
	public String getCn() {
		return cn;
	}
	public void setCn(String cn) {
		this.cn = cn;
	}
	public String getGivenName() {
		return givenName;
	}
	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}
	public String getInitials() {
		return initials;
	}
	public void setInitials(String initials) {
		this.initials = initials;
	}
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public String getsAMAccountName() {
		return sAMAccountName;
	}
	public void setsAMAccountName(String sAMAccountName) {
		this.sAMAccountName = sAMAccountName;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getIsAcLocked() {
		return isAcLocked;
	}
	public void setIsAcLocked(String isAcLocked) {
		this.isAcLocked = isAcLocked;
	}
}
