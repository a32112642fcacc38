/*
 * Pairs a domain id with its display name. Both are plain strings, set and read without any
 * checks.
 */
package com.evsaro.form.ui;

public class DomainNameId {

	private String domainid;
	private String domainname;

	public String getDomainid() {
		return domainid;
	}
	public void setDomainid(String domainid) {
		this.domainid = domainid;
	}
	public String getDomainname() {
		return domainname;
	}
	public void setDomainname(String domainname) {
		this.domainname = domainname;
	}
}
