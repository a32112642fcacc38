/*
 * Pairs a role type string with a reset count; the count starts at 0 and accepts any int.
 */
package com.evsaro.form.ui;

public class PasswordResetsCountForm {

	private String roleType;
	private int countofRoleResets;
	public String getRoleType() {
		return roleType;
	}
	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}
	public int getCountofRoleResets() {
		return countofRoleResets;
	}
	public void setCountofRoleResets(int countofRoleResets) {
		this.countofRoleResets = countofRoleResets;
	}
	
}
