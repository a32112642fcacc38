/*
 * Holds three question-count limits as plain ints; none is checked against the others, so a
 * minimum above the maximum is stored as given.
 */
package com.evsaro.form.ui;

public class ChallengeResponsePolicy 
{
	/**
	 * Package-private, so classes in this package can skip the accessors; each value is 0 until
	 * set.
	 */
	int maximum_no_questions;
	
	int minimum_no_questions;
	
	int minimum_no_correct;

	public int getMaximum_no_questions() {
		return maximum_no_questions;
	}

	public void setMaximum_no_questions(int maximum_no_questions) {
		this.maximum_no_questions = maximum_no_questions;
	}

	public int getMinimum_no_questions() {
		return minimum_no_questions;
	}

	public void setMinimum_no_questions(int minimum_no_questions) {
		this.minimum_no_questions = minimum_no_questions;
	}

	public int getMinimum_no_correct() {
		return minimum_no_correct;
	}

	public void setMinimum_no_correct(int minimum_no_correct) {
		this.minimum_no_correct = minimum_no_correct;
	}
}
