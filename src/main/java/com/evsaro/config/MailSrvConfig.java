/*
 * Holds one mail server's settings as strings. It is stored as a value in HostConfig's
 * mailsrvconfigMap, and nothing here checks that the values are present or well formed.
 */
package com.evsaro.config;

import java.io.Serializable;

public class MailSrvConfig implements Serializable{

	/**
	 * A fixed id keeps stored serialized instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -640881201224197856L;

	private String mailsrv;
	
	/**
	 * The port is a String, so callers must parse it and cope with null when the key is absent.
	 */
	private String mailsrvport;
	
	private String syssndrmail;
	
	private String syssndrmailpass;
	
	private String sysrcvrmail;
	
	/**
	 * Like the other fields, this is a single String. Any splitting into several addresses is left
	 * to the caller.
	 */
	private String sysaddrcvrmail;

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

	public String getSysaddrcvrmail() {
		return sysaddrcvrmail;
	}

	public void setSysaddrcvrmail(String sysaddrcvrmail) {
		this.sysaddrcvrmail = sysaddrcvrmail;
	}
	
	
}
