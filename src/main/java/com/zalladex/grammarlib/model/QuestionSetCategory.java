package com.zalladex.grammarlib.model;

import java.io.Serializable;

/**
 * Question set category with its learn page and paid code.
 *
 */
public class QuestionSetCategory extends QuestionSetGroup implements Serializable {

	private static final long serialVersionUID = 1L;


	private String learnHTML; // about: questions how to learn page
	private String paidCode;



	public QuestionSetCategory() {
		super();

		// Categories always use category id type 0.
		setCategoryIdType(0);
	}
	
	public String getLearnHTML() {
		return learnHTML;
	}

	public void setLearnHTML(String learnHTML) {
		this.learnHTML = learnHTML;
	}

	public String getPaidCode() {
		return paidCode;
	}

	public void setPaidCode(String paidCode) {
		this.paidCode = paidCode;
	}
}
