/*
 * Pairs a user activity type string with a count; the count starts at 0 and accepts any int,
 * negatives included.
 */
package com.evsaro.form.ui;

public class SelfServiceCountForm {

	private String userActType;
	private int countofActTypes;
	public String getUserActType() {
		return userActType;
	}
	public void setUserActType(String userActType) {
		this.userActType = userActType;
	}
	public int getCountofActTypes() {
		return countofActTypes;
	}
	public void setCountofActTypes(int countofActTypes) {
		this.countofActTypes = countofActTypes;
	}
	
	
}
