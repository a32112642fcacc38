/*
 * Carries two policy switches: whether lower-case and whether upper-case letters are used. Each is
 * false until set.
 */
package com.evsaro.form.ui;

public class PasswordPolicyForm {

	private boolean useLower;
	private boolean useUpper;

	public boolean isUseLower() {
		return useLower;
	}
	public void setUseLower(boolean useLower) {
		this.useLower = useLower;
	}
	public boolean isUseUpper() {
		return useUpper;
	}
	public void setUseUpper(boolean useUpper) {
		this.useUpper = useUpper;
	}
}
