/*
 * Holds activity tallies for one dateofAction together with a list of user strings, as a plain
 * bean read and written only through matching getter/setter pairs. Nothing here computes or checks
 * a count: each int starts at 0 and keeps whatever its setter last stored, so countofResets,
 * countPassResets and the three per-prefix reset counts are never kept in step with each other by
 * this class.
 */
package com.evsaro.form.ui;

import java.util.List;

public class ActivitiesDateCountForm {

	/**
	 * The setter stores the caller's list reference as it is, so later changes to that list show
	 * through getUsersL; it stays null until set.
	 */
	private List<String> usersL;
	/**
	 * Kept as text; no date format is parsed or enforced here.
	 */
	private String dateofAction;
	private int countofResets;
	
	private int countPassResets;
	private int countCRUpdates;
	private int countProfUpdates;
	private int countPassUpdates;
	private int countLoginFailures;
	private int countUserRegisters;
	
	
	/**
	 * These three counts are separate from countofResets and countPassResets, and nothing sums
	 * them, so a total must be added up by the caller: 2, 1 and 4 give 7.
	 */
	private int countofhdkResets;
	private int countofadmResets;
	private int countofusrResets;
	
	
	public List<String> getUsersL() {
		return usersL;
	}
	public void setUsersL(List<String> usersL) {
		this.usersL = usersL;
	}
	public int getCountPassResets() {
		return countPassResets;
	}
	public void setCountPassResets(int countPassResets) {
		this.countPassResets = countPassResets;
	}
	public int getCountCRUpdates() {
		return countCRUpdates;
	}
	public void setCountCRUpdates(int countCRUpdates) {
		this.countCRUpdates = countCRUpdates;
	}
	public int getCountProfUpdates() {
		return countProfUpdates;
	}
	public void setCountProfUpdates(int countProfUpdates) {
		this.countProfUpdates = countProfUpdates;
	}
	public int getCountPassUpdates() {
		return countPassUpdates;
	}
	public void setCountPassUpdates(int countPassUpdates) {
		this.countPassUpdates = countPassUpdates;
	}
	public int getCountLoginFailures() {
		return countLoginFailures;
	}
	public void setCountLoginFailures(int countLoginFailures) {
		this.countLoginFailures = countLoginFailures;
	}
	public int getCountUserRegisters() {
		return countUserRegisters;
	}
	public void setCountUserRegisters(int countUserRegisters) {
		this.countUserRegisters = countUserRegisters;
	}
	public int getCountofhdkResets() {
		return countofhdkResets;
	}
	public void setCountofhdkResets(int countofhdkResets) {
		this.countofhdkResets = countofhdkResets;
	}
	public int getCountofadmResets() {
		return countofadmResets;
	}
	public void setCountofadmResets(int countofadmResets) {
		this.countofadmResets = countofadmResets;
	}
	public int getCountofusrResets() {
		return countofusrResets;
	}
	public void setCountofusrResets(int countofusrResets) {
		this.countofusrResets = countofusrResets;
	}
	public String getDateofAction() {
		return dateofAction;
	}
	public void setDateofAction(String dateofAction) {
		this.dateofAction = dateofAction;
	}
	public int getCountofResets() {
		return countofResets;
	}
	public void setCountofResets(int countofResets) {
		this.countofResets = countofResets;
	}
	
	
}
