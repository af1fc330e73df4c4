package com.zalladex.grammarlib.model;

import java.io.Serializable;

/**
 * Learn page HTML for one question set code
 *
 */
public class QuestionSetLearn implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String learnHTML; // about: questions how to learn page

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLearnHTML() {
		// An empty string is reported as null, so callers only need one check for no learn page.
		if (this.learnHTML != null && !this.learnHTML.equals("")) {
			return this.learnHTML;
		}
		return null;
	}

	public void setLearnHTML(String learnHTML) {
		this.learnHTML = learnHTML;
	}
}
