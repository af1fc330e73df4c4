/*
 * Runs one quiz session over an ordered question list and records it as UserTest and
 * UserTestQuestion records. Callers add questions and set the name and category, then call
 * start(), which persists a new UserTest and points at the first question. For each question they
 * call setQuestionLoaded() when it is shown and recordAnswer() when it is answered, then
 * loadNextQuestion() to advance until it returns false. stop() closes the session and, if asked,
 * persists the totals, updates question-set completion and daily quests, and links any test plan
 * entry.
 */
package com.zalladex.grammarlib.model;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.db.DailyQuestDAO;
import com.zalladex.grammarlib.db.QuestionSetCompletionDAO;
import com.zalladex.grammarlib.db.TestPlanTestDAO;
import com.zalladex.grammarlib.db.UserTestQuestionDAO;
import com.zalladex.grammarlib.lib.MultiMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class Test implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private boolean isRunning = false;
	private EnumTestType testType;
	
	private int step;
	private String name;
	protected List<Question> questions = new ArrayList<>();
	private long dateStartedQuestion;
	private long durationQuestion;
	private Question currentQuestion;

	private UserTest userTest;
	private int categoryId;
    private int categoryIdType;
    private int testPlanTestId;
    private Set<String> questionSetCodes;

    private static String ANSWER_SUBST_1 = ",";
	
	public Test(EnumTestType testType) {
		this.testType = testType;
	}
	
	/**
	 * Needs at least one added question, because questions.get(0) throws IndexOutOfBoundsException
	 * on an empty list. The question count is read at this moment, so questions added later are
	 * not counted in the stored UserTest.
	 */
	public void start() {
		this.userTest = new UserTest();
		userTest.setUserId(AppLib.getUser_2().getId());
		userTest.setDateStarted(System.currentTimeMillis());
		userTest.setQuestionCount(getQuestionCount());
		userTest.setTestName(name);
		userTest.setCategoryId(categoryId);
		userTest.setCategoryIdType(categoryIdType);
		
		userTest.persist();
		
		// Counters and duration are set to zero in memory after the first persist call, so
		// recordAnswer and stop count from zero.
		userTest.setErrorCount(0);
		userTest.setDuration(0L);
		userTest.setCorrectCount(0);
		step = 0;
		currentQuestion = questions.get(0);
		isRunning = true;
	}
	
	/**
	 * Duration is measured from the start time set in start(), which must have run first;
	 * otherwise userTest is null.
	 */
	public void stop(boolean persistResult){		
		isRunning = false;		
		userTest.setDuration(System.currentTimeMillis() - userTest.getDateStarted());
		if (persistResult) {
			userTest.persist();
            if (questionSetCodes != null) {
                persist4QuestionSetCompletion(questionSetCodes, categoryId, categoryIdType);
                DailyQuestDAO dao = new DailyQuestDAO();
                long now = System.currentTimeMillis();
                for (String setCode : questionSetCodes) {
                    dao.markCompleted(setCode, userTest.getTestId(), now);
                }
            }
        }
        // Runs whether or not persistResult is true; a testPlanTestId of 0 or less means there is
        // no plan entry to link.
        if (testPlanTestId>0){
            TestPlanTestDAO dao = new TestPlanTestDAO();
            dao.setTestId(testPlanTestId, userTest.getTestId());
        }
	}
	
	public boolean loadNextQuestion(){
		// Stops at the last index: with 5 questions and step 4, 4+1 == 5 returns false and the
		// fifth question stays current.
		if (step+1 == questions.size()) {
			return false;
		}
		currentQuestion = questions.get(++step);
		return true;
	}
	
	/**
	 * answer is 1-based, like currentQuestion.getCorrect(), so answer 2 reads option index 1; both
	 * option texts pass through getAnswerText before they are stored.
	 */
	public void recordAnswer(int answer, boolean isCorrect) {
		if (isCorrect) {
			userTest.setCorrectCount(userTest.getCorrectCount() + 1);
		}
		else {
			userTest.setErrorCount(userTest.getErrorCount() + 1);
		}
		// Time since the last setQuestionLoaded() call, so that call has to come when the question
		// is shown.
		durationQuestion = System.currentTimeMillis() - dateStartedQuestion;
		UserTestQuestion userTestQuestion = new UserTestQuestion();
		userTestQuestion.setQuestion(currentQuestion.getQuestionWithAttachment(false));
		userTestQuestion.setTestId(userTest.getTestId());
		// This lookup sits outside the try, so an exception from it goes to the caller and is not
		// logged here.
		userTestQuestion.setCorrect(getAnswerText(currentQuestion.getOptions().get(currentQuestion.getCorrect()-1)));
		userTestQuestion.setCorrectAnswer(currentQuestion.getCorrectAnswer());
		userTestQuestion.setIsCorrect(isCorrect);
		userTestQuestion.setExplanation(currentQuestion.getExplanation());
		userTestQuestion.setQuestionIntro(currentQuestion.getIntro());
		userTestQuestion.setNumLocalizationEnabled(!currentQuestion.isDisableNumLoc());
		userTestQuestion.setAttachmentId(currentQuestion.getAttachmentId());
		try {
			userTestQuestion.setAnswer(getAnswerText(currentQuestion.getOptions().get(answer-1)));
		}
		catch (Exception e){
			String optionsTxt = "";
			for(String o : currentQuestion.getOptions()){
				optionsTxt += o + ",";
			}
			FirebaseCrashlytics.getInstance().recordException(new Exception("QuestionId:"+currentQuestion.getId() 
					+ "Answer:"+answer +"Options:" +optionsTxt));
			userTestQuestion.setAnswer("");
		}
		userTestQuestion.setDuration(durationQuestion);
		userTestQuestion.setQuestionId(currentQuestion.getId());
        userTestQuestion.setQuestionSetCode(currentQuestion.getQuestionSetCode());
		userTestQuestion.persist();
	}
	
	public UserTest getUserTest() {
		return userTest;
	}

	public int getStep() {
		return step;
	}

	public int getQuestionCount() {
		return questions.size();
	}

	public Question getCurrentQuestion() {
		return currentQuestion;
	}
	
	public void addQuestion(Question q) {
		questions.add(q);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	
	public void setQuestionLoaded() {
		dateStartedQuestion = System.currentTimeMillis();
	}
	
	public static String getAnswerText(String answer) {
		return answer.replace("@1", ANSWER_SUBST_1);
	}

	public boolean isRunning() {
		return isRunning;
	}

	public int getCategoryIdType() {
		return categoryIdType;
	}

	public void setCategoryIdType(int categoryIdType) {
		this.categoryIdType = categoryIdType;
	}

    public void setTestPlanTestId(int testPlanTestId) {
        this.testPlanTestId = testPlanTestId;
    }

    public int getTestPlanTestId() {
        return testPlanTestId;
    }

    /**
     * Returns null on the first question, which has no earlier one.
     */
    public Question getPrevQuestion() {
		if (step>0) {
			return questions.get(step - 1);
		} else {
			return null;
		}
	}

    public Set<String> getQuestionSetCodes() {
        return questionSetCodes;
    }

    public void setQuestionSetCodes(Set<String> questionSetCodes) {
        this.questionSetCodes = questionSetCodes;
    }

    /**
     * For each code, counts the true and false entries under that code in the map from
     * UserTestQuestionDAO and upserts one completion row with those totals and the current time.
     * Codes with no entry are skipped. Example: [true, true, false] gives 2 correct and 1 error.
     */
    public static void persist4QuestionSetCompletion(Set<String> questionSetList, int categoryId, int categoryIdType){
        UserTestQuestionDAO lastAnswersDAO = new UserTestQuestionDAO();
        MultiMap<String,Boolean> lastAnswersIsCorrectMM = lastAnswersDAO.getQuestionsIsCorrect();

        QuestionSetCompletionDAO dao = new QuestionSetCompletionDAO();
        for (String qsc : questionSetList) {
            Collection<Boolean> answers = lastAnswersIsCorrectMM.get(qsc);
            if (answers==null)
                continue;
            int correctCount=0;
            int errorCount=0;
            for(Boolean b : answers) {
                if (b) {
                    correctCount++;
                } else {
                    errorCount++;
                }
            }

            dao.upsert(new QuestionSetCompletion(qsc, correctCount, errorCount, categoryId, categoryIdType, System.currentTimeMillis()));
        }
    }

    /**
     * number is a 0-based index, unlike the 1-based answer in recordAnswer.
     */
    public String getAnswerOption(int number){
        return getCurrentQuestion().getOptions().get(number);
    }

	public EnumTestType getTestType() {
		return testType;
	}
}
