/*
 * Gathers installation settings into one bean: server host and context, a domain connection with
 * admin credentials, mail server and sender and recipient addresses, admin accounts and groups,
 * and two parallel sets of database connection fields. @XmlRootElement lets JAXB marshal it to and
 * from XML, and Serializable lets it be written with Java serialization. compareTo orders
 * instances by id alone. Nothing here validates or links fields, so ports stay unparsed Strings
 * and both database groups may be filled whatever dbtype holds.
 */
package com.evsaro.form.ui;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * With JAXB's default access, the root element is configureForm and each public getter/setter pair
 * becomes a child element.
 */
@XmlRootElement
public class ConfigureForm implements Serializable, Comparable<ConfigureForm> 
{
	/**
	 * Kept fixed so streams written before compatible field changes still deserialize; changing it
	 * makes existing serialized instances fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Host and port values are Strings, so no numeric range or format is checked when they are
	 * set.
	 */
	private String hostport;
	private String compname;
	private String serverhostname;
	private String serverapplctx;
	private String domainname;
	private String domhostname;
	private String domhostport;
	private String domadmin;
	private String domadminpass;
	/**
	 * Primitive booleans default to false; their getters are isIsdomprimary and isIsreconfigure,
	 * so bean binding sees properties named isdomprimary and isreconfigure.
	 */
	private boolean isdomprimary;
	private boolean isreconfigure;

	private String mailsrv;
	private String mailsrvport;
	private String syssndrmail;
	private String syssndrmailpass;
	
	private String sysrcvrmail;
	private String sysaddrcvrmail;
	private String epmadmin;
	private String epmadminpass;
	private String epmadmgrp;
	private String hlpdeskgrp;

	/** database details **/
	private String dbtype;
	/**
	 * The orcl fields and the msql fields form two parallel groups; dbtype is free text, and
	 * nothing here ties it to which group is filled.
	 */
	private String orclsrvname;
	private String orclsrvport;
	private String orcldbname;
	private String orcluserid;
	private String orcluserpass;
	
	/**
	 * This group also has msqlinstname, which the orcl group lacks.
	 */
	private String msqlsrvname;
	private String msqlsrvport;
	private String msqldbname;
	private String msqlinstname;
	private String msqluserid;
	private String msqluserpass;
	
	
	private String country;
	
	/**
	 * Set independently of the domadmin and epmadmin pairs.
	 */
	private String configAdmin;
	private String configAdminPass;
	
	
	/**
	 * Integer rather than int, so it is null until assigned.
	 */
	private Integer id;
	
	/**
	 * Static, so JAXB and bean introspection do not treat it as a property; it returns the
	 * constant 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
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
	public String getServerhostname() {
		return serverhostname;
	}
	public void setServerhostname(String serverhostname) {
		this.serverhostname = serverhostname;
	}
	public String getServerapplctx() {
		return serverapplctx;
	}
	public void setServerapplctx(String serverapplctx) {
		this.serverapplctx = serverapplctx;
	}
	public boolean isIsreconfigure() {
		return isreconfigure;
	}
	public void setIsreconfigure(boolean isreconfigure) {
		this.isreconfigure = isreconfigure;
	}
	public boolean isIsdomprimary() {
		return isdomprimary;
	}
	public void setIsdomprimary(boolean isdomprimary) {
		this.isdomprimary = isdomprimary;
	}
	public String getSyssndrmailpass() {
		return syssndrmailpass;
	}
	public void setSyssndrmailpass(String syssndrmailpass) {
		this.syssndrmailpass = syssndrmailpass;
	}

	public String getSysrcvrmail() {
		return sysrcvrmail;
	}
	public void setSysrcvrmail(String sysrcvrmail) {
		this.sysrcvrmail = sysrcvrmail;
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
	public String getOrcluserid() {
		return orcluserid;
	}
	public void setOrcluserid(String orcluserid) {
		this.orcluserid = orcluserid;
	}
	public String getOrcluserpass() {
		return orcluserpass;
	}
	public void setOrcluserpass(String orcluserpass) {
		this.orcluserpass = orcluserpass;
	}	
	
	public String getMsqluserid() {
		return msqluserid;
	}
	public void setMsqluserid(String msqluserid) {
		this.msqluserid = msqluserid;
	}
	public String getMsqluserpass() {
		return msqluserpass;
	}
	public void setMsqluserpass(String msqluserpass) {
		this.msqluserpass = msqluserpass;
	}
	
	public String getMsqlinstname() {
		return msqlinstname;
	}
	public void setMsqlinstname(String msqlinstname) {
		this.msqlinstname = msqlinstname;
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
	
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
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

	
	public String getMailsrv() {
		return mailsrv;
	}
	public void setMailsrv(String mailsrv) {
		this.mailsrv = mailsrv;
	}
	public String getMailsrvport() {
		return mailsrvport;
	}
	public void setMailsrvport(String mailsrvport) {
		this.mailsrvport = mailsrvport;
	}
	public String getSyssndrmail() {
		return syssndrmail;
	}
	public void setSyssndrmail(String syssndrmail) {
		this.syssndrmail = syssndrmail;
	}
	public String getSysaddrcvrmail() {
		return sysaddrcvrmail;
	}
	public void setSysaddrcvrmail(String sysaddrcvrmail) {
		this.sysaddrcvrmail = sysaddrcvrmail;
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
	public String getDbtype() {
		return dbtype;
	}
	public void setDbtype(String dbtype) {
		this.dbtype = dbtype;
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
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	
	
	/**
	 * Orders ascending by id: id 3 against id 5 gives -1, 5 against 3 gives 1, and equal ids give
	 * 0 even when every other field differs. Explicit comparisons avoid the overflow that
	 * subtraction would hit, for example with Integer.MIN_VALUE against 1. Both forms need
	 * non-null ids because each id is unboxed. equals is not overridden, so a TreeSet keeps only
	 * one of two forms that share an id.
	 */
	@Override
	public int compareTo(ConfigureForm cnfrm) {
		return id > cnfrm.id ? 1 : (id < cnfrm.id ? -1 : 0);          
	}
}
