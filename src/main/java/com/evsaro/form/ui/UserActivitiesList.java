/*
 * Groups four separate lists of UserActivitiesForm, told apart only by the suffixes LF, LS, PC and
 * PR; each list is set on its own and may be null.
 */
package com.evsaro.form.ui;

import java.util.List;

public class UserActivitiesList {

	/**
	 * Each list is null until its setter runs, so callers must check before iterating. Setters
	 * keep the passed reference, so later changes to that list show through the getter.
	 */
	List<UserActivitiesForm> useractFormsLF = null;
	List<UserActivitiesForm> useractFormsLS = null;
	List<UserActivitiesForm> useractFormsPC = null;
	List<UserActivitiesForm> useractFormsPR = null;
	
	public List<UserActivitiesForm> getUseractFormsLF() {
		return useractFormsLF;
	}
	public void setUseractFormsLF(List<UserActivitiesForm> useractFormsLF) {
		this.useractFormsLF = useractFormsLF;
	}
	public List<UserActivitiesForm> getUseractFormsLS() {
		return useractFormsLS;
	}
	public void setUseractFormsLS(List<UserActivitiesForm> useractFormsLS) {
		this.useractFormsLS = useractFormsLS;
	}
	public List<UserActivitiesForm> getUseractFormsPC() {
		return useractFormsPC;
	}
	public void setUseractFormsPC(List<UserActivitiesForm> useractFormsPC) {
		this.useractFormsPC = useractFormsPC;
	}
	public List<UserActivitiesForm> getUseractFormsPR() {
		return useractFormsPR;
	}
	public void setUseractFormsPR(List<UserActivitiesForm> useractFormsPR) {
		this.useractFormsPR = useractFormsPR;
	}
	
	
	
}
