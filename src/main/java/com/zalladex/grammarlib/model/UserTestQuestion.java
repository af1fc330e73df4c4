/*
 * Record of one answered question, tied to its test by testId. A caller fills the fields with
 * setters and calls persist to add the row, which also keeps the question, the answer, the correct
 * option and the explanation as text next to the question id and question set code.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.db.UserTestQuestionDAO;

/**
 * One answered question of a taken test, one row of the TestQuestion table.
 */
public class UserTestQuestion {

    /**
     * Must hold the id of the saved UserTest for this row to belong to it.
     */
    private int testId;
    private String question;
    private String correct;
    private String answer;
    private long duration;
    /**
     * Named isCorrect, so its setter is setIsCorrect; setCorrect already sets the correct option's
     * text.
     */
    private boolean isCorrect;
    private String correctAnswer;
    private int questionId;
    private String questionSetCode;
    private String explanation;
    private String questionIntro;
    private boolean numLocalizationEnabled;
    private int attachmentId;

    public void persist() {
        // Each call hands the object to the DAO's insert, with no update path like
        // UserTest.persist.
        new UserTestQuestionDAO().insert(this);
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /** Text of the correct option. */
    public String getCorrect() {
        return correct;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(boolean isCorrect) {
        this.isCorrect = isCorrect;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getQuestionSetCode() {
        return questionSetCode;
    }

    public void setQuestionSetCode(String questionSetCode) {
        this.questionSetCode = questionSetCode;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getQuestionIntro() {
        return questionIntro;
    }

    public void setQuestionIntro(String questionIntro) {
        this.questionIntro = questionIntro;
    }

    public boolean isNumLocalizationEnabled() {
        return numLocalizationEnabled;
    }

    public void setNumLocalizationEnabled(boolean numLocalizationEnabled) {
        this.numLocalizationEnabled = numLocalizationEnabled;
    }

    public int getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(int attachmentId) {
        this.attachmentId = attachmentId;
    }
}
