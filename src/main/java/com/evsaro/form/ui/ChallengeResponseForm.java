/*
 * Holds one security question with its number and the answer given to it. It is Serializable so
 * that a list of these can be written out inside a DbUserForm.
 */
package com.evsaro.form.ui;

import java.io.Serializable;

public class ChallengeResponseForm implements Serializable {

	private static final long serialVersionUID = -3387040529871735213L;

	private int question_no;
	private String question;
	private String answer;

	public int getQuestion_no() {
		return question_no;
	}
	public void setQuestion_no(int question_no) {
		this.question_no = question_no;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
