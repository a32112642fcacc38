/*
 * Holds one host's database settings as plain strings and is stored as the databaseconfig part of
 * a HostConfig YAML document. The fields fall into two connection sets, one with the orcl prefix
 * and one with the msql prefix, plus dbtype and dbdriver, which are shared. This class does not
 * choose which set applies or check whether either set is complete.
 */
package com.evsaro.config;

import java.io.Serializable;

public class DatabaseConfig implements Serializable{

	/**
	 * A fixed id lets Java serialization read back stored instances as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 6631992755903285411L;
	/**
	 * Every value, ports included, is a String. Nothing here parses or validates it, so the code
	 * that opens the connection must convert the ports and handle nulls for keys missing from the
	 * YAML.
	 */
	private String dbtype;
	private String dbdriver;
	/**
	 * The orcl-prefixed fields, up to orcluserpass, form one complete set of server, port,
	 * database name, user and password.
	 */
	private String orclsrvname;
	private String orclsrvport;
	private String orcldbname;
	private String orcluserid;
	private String orcluserpass;
	/**
	 * The msql-prefixed set has an extra instance name, msqlinstname, which the orcl set lacks.
	 */
	private String msqlsrvname;
	private String msqlsrvport;
	private String msqldbname;
	private String msqlinstname;
	private String msqluserid;
	private String msqluserpass;
	public String getDbdriver() {
		return dbdriver;
	}
	public void setDbdriver(String dbdriver) {
		this.dbdriver = dbdriver;
	}
	public String getOrcluserpass() {
		return orcluserpass;
	}
	public void setOrcluserpass(String orcluserpass) {
		this.orcluserpass = orcluserpass;
	}
	public String getDbtype() {
		return dbtype;
	}
	public void setDbtype(String dbtype) {
		this.dbtype = dbtype;
	}
	public String getOrclsrvname() {
		return orclsrvname;
	}
	public void setOrclsrvname(String orclsrvname) {
		this.orclsrvname = orclsrvname;
	}
	public String getOrclsrvport() {
		return orclsrvport;
	}
	public void setOrclsrvport(String orclsrvport) {
		this.orclsrvport = orclsrvport;
	}
	public String getOrcldbname() {
		return orcldbname;
	}
	public void setOrcldbname(String orcldbname) {
		this.orcldbname = orcldbname;
	}
	public String getOrcluserid() {
		return orcluserid;
	}
	public void setOrcluserid(String orcluserid) {
		this.orcluserid = orcluserid;
	}
	public String getMsqluserpass() {
		return msqluserpass;
	}
	public void setMsqluserpass(String msqluserpass) {
		this.msqluserpass = msqluserpass;
	}
	public String getMsqlsrvname() {
		return msqlsrvname;
	}
	public void setMsqlsrvname(String msqlsrvname) {
		this.msqlsrvname = msqlsrvname;
	}
	public String getMsqlsrvport() {
		return msqlsrvport;
	}
	public void setMsqlsrvport(String msqlsrvport) {
		this.msqlsrvport = msqlsrvport;
	}
	public String getMsqldbname() {
		return msqldbname;
	}
	public void setMsqldbname(String msqldbname) {
		this.msqldbname = msqldbname;
	}
	public String getMsqlinstname() {
		return msqlinstname;
	}
	public void setMsqlinstname(String msqlinstname) {
		this.msqlinstname = msqlinstname;
	}
	public String getMsqluserid() {
		return msqluserid;
	}
	public void setMsqluserid(String msqluserid) {
		this.msqluserid = msqluserid;
	}


}
