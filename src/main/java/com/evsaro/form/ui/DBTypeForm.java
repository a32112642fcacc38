/*
 * Pairs a stored dbtypeval with a display string dbtypedisp; both are null until set, and nothing
 * links them.
 */
package com.evsaro.form.ui;

public class DBTypeForm 
{
	private String dbtypeval;
	
	private String dbtypedisp;

	public String getDbtypeval() {
		return dbtypeval;
	}

	public void setDbtypeval(String dbtypeval) {
		this.dbtypeval = dbtypeval;
	}

	public String getDbtypedisp() {
		return dbtypedisp;
	}

	public void setDbtypedisp(String dbtypedisp) {
		this.dbtypedisp = dbtypedisp;
	}	
	
	
}
