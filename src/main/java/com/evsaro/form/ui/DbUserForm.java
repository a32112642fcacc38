/*
 * Carries one user's profile between the pages and the code behind them: directory attributes,
 * roles, the site host and domain, an image and its type, a database id, postal details, the
 * entries of a password change and the challenge answers. It is Serializable, so for an instance
 * to be written out, every value its fields hold, the lists included, must be serializable too.
 * Every member is a plain getter or setter with no checks, so any field may be null.
 */
package com.evsaro.form.ui;

import java.io.Serializable;
import java.util.List;

public class DbUserForm implements Serializable {

	/**
	 * Keep this value as it is unless older serialized instances should stop being readable after
	 * a change to the fields.
	 */
	private static final long serialVersionUID = 2301640935523764112L;

	/**
	 * The id is a boxed Integer, so an id that was never set reads null rather than zero.
	 */
	private Integer id;
	/**
	 * The accessors are named getsAMAccountName and setsAMAccountName, keeping the lower-case s.
	 * Binding by property name therefore has to use sAMAccountName.
	 */
	private String sAMAccountName;
	private String cn;
	private String displayName;
	private String distinguishedName;
	private String givenName;
	private String initials;
	private String sn;
	private String mail;
	/**
	 * The getters return the stored list itself, so a caller that changes a returned list changes
	 * this form's list.
	 */
	private List<String> memberOf;
	private List<String> myroles;
	private String epmhost;
	private String mydomain;
	private String myimage;
	private String imagetype;
	private String dbUid;
	private String address;
	private String city;
	private String state;
	private String zippostal;
	private String country;
	private String mobile;
	/**
	 * The new password and its confirmation are held separately, and nothing here compares them.
	 * Whoever reads the form has to check that they match.
	 */
	private String newPasswd;
	private String cnfPasswd;
	private String passwdResetType;
	/**
	 * The two answer lists are independent references. A backup of earlier answers is only kept
	 * here if each field is set to a different list object.
	 */
	private List<ChallengeResponseForm> challengeresponses;
	private List<ChallengeResponseForm> challengeresponsesBkp;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getsAMAccountName() {
		return sAMAccountName;
	}
	public void setsAMAccountName(String sAMAccountName) {
		this.sAMAccountName = sAMAccountName;
	}
	public String getCn() {
		return cn;
	}
	public void setCn(String cn) {
		this.cn = cn;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getDistinguishedName() {
		return distinguishedName;
	}
	public void setDistinguishedName(String distinguishedName) {
		this.distinguishedName = distinguishedName;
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
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public List<String> getMemberOf() {
		return memberOf;
	}
	public void setMemberOf(List<String> memberOf) {
		this.memberOf = memberOf;
	}
	public List<String> getMyroles() {
		return myroles;
	}
	public void setMyroles(List<String> myroles) {
		this.myroles = myroles;
	}
	public String getEpmhost() {
		return epmhost;
	}
	public void setEpmhost(String epmhost) {
		this.epmhost = epmhost;
	}
	public String getMydomain() {
		return mydomain;
	}
	public void setMydomain(String mydomain) {
		this.mydomain = mydomain;
	}
	public String getMyimage() {
		return myimage;
	}
	public void setMyimage(String myimage) {
		this.myimage = myimage;
	}
	public String getImagetype() {
		return imagetype;
	}
	public void setImagetype(String imagetype) {
		this.imagetype = imagetype;
	}
	public String getDbUid() {
		return dbUid;
	}
	public void setDbUid(String dbUid) {
		this.dbUid = dbUid;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getZippostal() {
		return zippostal;
	}
	public void setZippostal(String zippostal) {
		this.zippostal = zippostal;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getNewPasswd() {
		return newPasswd;
	}
	public void setNewPasswd(String newPasswd) {
		this.newPasswd = newPasswd;
	}
	public String getCnfPasswd() {
		return cnfPasswd;
	}
	public void setCnfPasswd(String cnfPasswd) {
		this.cnfPasswd = cnfPasswd;
	}
	public String getPasswdResetType() {
		return passwdResetType;
	}
	public void setPasswdResetType(String passwdResetType) {
		this.passwdResetType = passwdResetType;
	}
	public List<ChallengeResponseForm> getChallengeresponses() {
		return challengeresponses;
	}
	public void setChallengeresponses(List<ChallengeResponseForm> challengeresponses) {
		this.challengeresponses = challengeresponses;
	}
	public List<ChallengeResponseForm> getChallengeresponsesBkp() {
		return challengeresponsesBkp;
	}
	public void setChallengeresponsesBkp(List<ChallengeResponseForm> challengeresponsesBkp) {
		this.challengeresponsesBkp = challengeresponsesBkp;
	}
}
