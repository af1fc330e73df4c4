/*
 * Question set group whose contents come from a list of question set codes; its constructor fixes
 * the category id type at 1. loadQuestionSetsFromCodes turns those codes into QuestionSet
 * descriptors in the inherited items list.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.config.ContentLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class TestClass extends QuestionSetGroup implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private ArrayList<String> questionSetCodes;
    private ArrayList<String> questionSetCodesPlacementAvoid;
    private ArrayList<String> stepOrder;
	private int maxQuestionDifficulty;
	
	public TestClass(){
		setCategoryIdType(1);
	}

	public ArrayList<String> getQuestionSetCodes() {
		return questionSetCodes;
	}

	public void setQuestionSetCodes(ArrayList<String> questionSetCodes) {
		this.questionSetCodes = questionSetCodes;
	}

	public int getMaxQuestionDifficulty() {
		return maxQuestionDifficulty;
	}

	public void setMaxQuestionDifficulty(int maxQuestionDifficulty) {
		this.maxQuestionDifficulty = maxQuestionDifficulty;
	}

	/**
	 * setQuestionSetCodes must be called first, because a null list throws NullPointerException.
	 * Unknown codes are removed from questionSetCodes itself through the iterator, so afterwards
	 * codes and items have equal length and matching order. items is replaced on each call, not
	 * appended to.
	 */
	public void loadQuestionSetsFromCodes(){
		items = new ArrayList<>();
		Iterator<String> i = questionSetCodes.iterator();
		while (i.hasNext()) {
			QuestionSet qs = ContentLoader.getQuestionSetDescriptorFromCode(i.next());
			if (qs != null){
				items.add(qs);
			}
			else{
				// drop codes that have no question set descriptor
				i.remove();
			}
			
		}
	}

	public ArrayList<String> getQuestionSetCodesPlacementAvoid() {
		return questionSetCodesPlacementAvoid;
	}

	public ArrayList<String> getStepOrder() {
		return stepOrder;
	}

	public void setStepOrder(ArrayList<String> stepOrder) {
		this.stepOrder = stepOrder;
	}
}
