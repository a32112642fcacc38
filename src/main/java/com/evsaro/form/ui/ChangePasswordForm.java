/*
 * Carries the inputs of a password change as plain Strings: an account name, the current, new and
 * confirm passwords, and a myimage value. It does not compare newPasswd with cnfPasswd itself.
 */
package com.evsaro.form.ui;

public class ChangePasswordForm 
{

	private String myimage;
	private String sAMAccountName;
	private String newPasswd;
	private String cnfPasswd;
	private String currPasswd;
	
	public String getMyimage() {
		return myimage;
	}
	public void setMyimage(String myimage) {
		this.myimage = myimage;
	}
	public String getsAMAccountName() {
		return sAMAccountName;
	}
	public void setsAMAccountName(String sAMAccountName) {
		this.sAMAccountName = sAMAccountName;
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
	public String getCurrPasswd() {
		return currPasswd;
	}
	public void setCurrPasswd(String currPasswd) {
		this.currPasswd = currPasswd;
	}	
	
	
}
