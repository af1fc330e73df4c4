package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.ContentLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Basic entity to present a question.
 *
 */
public class Question implements Serializable {

	public static final int DIFFICULTY_EASY = 1;
	public static final int DIFFICULTY_MEDIUM = 2;
	public static final int DIFFICULTY_HARD = 3;


	private static String JQMATH_STARTING_CHAR = "$";
	
	private static char QUESTION_KEEP_CHAR_PREFIX = '\\';

	private static String MULTICORRECT_OPTIONS_SPLIT = "-";
	
	private static final long serialVersionUID = 1L;
	
	private int id;
	private String questionSetCode;
	private String question;	
	private int correct;
	private String answer;
	private boolean isPaid;
	private int attachmentId;
	private String explanation;	
	private String intro;	
	private List<String> options = new ArrayList<String>();
	
	private boolean disableNumLoc; // disable numbering of options
		
	// non persisted attributes
	private Boolean isJQMathQuestion = null;	
	private Boolean isQuestionMarkInsideJQMath = null;
	private Attachment attachment = null;
    private String correctAnswer = null;

	private int difficulty;
	private int difficultyRank;

	/** Return question sentence with the correct answer filled in and emphasized */
	public String getCorrectAnswerSentence(boolean correctlyAnsweredByUser) {

		// correct is 1-based, so option 1 is at list index 0.
		String answer = Test.getAnswerText(getOptions().get(getCorrect() - 1));
		// The limit -1 keeps trailing empty pieces, so "a-" yields two pieces and fills two marks.
		String [] answerPieces = answer.split(MULTICORRECT_OPTIONS_SPLIT, -1); // split answers by hyphen
		 
		
		 // questions sentence with question mark charactes replaced with each answer to create new sentence
		String questionText = getQuestion(false);
        char lastChar = (char)0;
		String newSentence = "";
		int currentPieceIndex = 0;
				
		for (int i = 0; i < questionText.length(); i++) {
			char curChar = questionText.charAt(i);
			
			// A mark preceded by the keep prefix stays literal; marks beyond the number of pieces
			// are copied unchanged.
			if (curChar == AppLib.QUESTION_CHAR_REPLACE && answerPieces.length > currentPieceIndex && lastChar != QUESTION_KEEP_CHAR_PREFIX) {
				if (AppLib.isMathView()) {
					String emphasis = correctlyAnsweredByUser ? "hol-question-symbol-emph-correct" : "hol-question-symbol-emph-wrong";
					// Inside a math expression only math markup is valid, so the emphasis uses a
					// class command instead of an HTML span.
					if (this.isJQMathQuestion() && isQuestionMarkInsideJQMath()) {
						// question mark inside MathML math tag - put html inside
						newSentence+= "\\cl\"" + emphasis + "\"{" + answerPieces[currentPieceIndex] + "}";
					} else {						
						// question mark not inside MathML - replace MathML as well
						newSentence+= "<span class='" + emphasis + "'>" + answerPieces[currentPieceIndex] + "</span>";
					}
				} else {
					newSentence+= "<font color='" + (correctlyAnsweredByUser ? "#00CC00" : "#CC0000") +"'>" + answerPieces[currentPieceIndex] + "</font>";
				}
				currentPieceIndex++;
			} else { // normal character or replacing more question marks than defined question marks in answer
				newSentence+= curChar;
			}
			
			// Only the directly preceding character decides escaping, so the prefix affects just
			// the next mark.
			lastChar = curChar;
		}	
		// Escaped marks are unescaped only after filling, so they were not taken as blanks.
		return removeQuestionBackslash(newSentence);						
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	/** Return whether the first question mark is inside a jqmath expression */
	private boolean isQuestionMarkInsideJQMath() {
		// Cached on first use and not reset by setQuestion.
		if (isQuestionMarkInsideJQMath == null) {
			// Throws if the question has no mark, since indexOf gives -1 for substring.
			int questionMarkStartingIndex = question.indexOf(AppLib.QUESTION_CHAR_REPLACE);
			String parsedString = question.substring(0, questionMarkStartingIndex);
			int startingCharCount = StringUtils.countMatches(parsedString, JQMATH_STARTING_CHAR);
			// An odd count of opening characters before the mark means a math expression is still
			// open, e.g. "$x+? $" has one before the mark.
			isQuestionMarkInsideJQMath = (startingCharCount % 2) > 0;
		}
		return isQuestionMarkInsideJQMath;
	}
	/** Return question with questionMarkReplace */
	public String getQuestion(boolean cleanEscapeCharsPrefix) {
		if (cleanEscapeCharsPrefix) {
			return removeQuestionBackslash(question);
		} else {
			return question; 
		}
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public int getCorrect() {
		return correct;
	}
	public void setCorrect(int correct) {
		this.correct = correct;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public boolean isPaid() {
		return isPaid;
	}
	public void setPaid(boolean isPaid) {
		this.isPaid = isPaid;
	}


	public int getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(int attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getExplanation() {
		return explanation;
	}
	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public List<String> getOptions() {
		return options;
	}
	
	public void setOptions(List<String> options) {
		this.options = options;
	}	

	public String getQuestionSetCode() {
		return questionSetCode;
	}
	public void setQuestionSetCode(String questionSetCode) {
		this.questionSetCode = questionSetCode;
	}

	public boolean isDisableNumLoc() {
		return this.disableNumLoc;
	}
	
	public void setDisableNumLoc(boolean disableNumLoc) {
		this.disableNumLoc = disableNumLoc;
	}

    /** Return actual correct answer sentence, if not defined in 'answer' the question is checked against */
    public String getCorrectAnswer() {

        // The answer is built once and cached; later changes to question, answer or options do not
        // refresh it.
        if (this.correctAnswer != null) {
            return this.correctAnswer;
        }

        String questionText = getQuestion(false);

        // getAnswer must be non-null; an empty answer falls through to the computed forms.
        if (!getAnswer().equals("")) { // DB defined answer
            this.correctAnswer = this.getAnswer();
        } else if (AppLib.SHOW_SIMPLE_ANSWER || questionText.indexOf(AppLib.QUESTION_CHAR_REPLACE) == -1) { // return simple answer, the simplified method
            this.correctAnswer = Test.getAnswerText(getOptions().get(getCorrect() - 1));
        } else { // calculate answer from question
            String answer = Test.getAnswerText(getOptions().get(getCorrect() - 1));

            String[] answerPieces = answer.split(MULTICORRECT_OPTIONS_SPLIT, -1); // split answers by hyphen
            // Words are split on whitespace, so marks inside one word fill into that single word.
            String[] questionSplit = questionText
                    .split("\\s+"); // split question text by word

            // consecutive question words are joined with a space, separate ones with a comma (", ")
            int currentPieceIndex = 0;
            String newSentence = "";
            boolean lastWasQuestionWord = false; // was the previous word of the question a question word
            boolean lastWasComma = false; // did the previous filled-in word contain a comma

            for (int i = 0; i < questionSplit.length; i++) {
                String questionWord = questionSplit[i];

                if (questionWord.indexOf(AppLib.QUESTION_CHAR_REPLACE) == -1) {
                    // A plain word between two filled words breaks the run, so they are joined
                    // with a comma.
                    lastWasQuestionWord = false;
                    continue;
                }

                // word is question
                if (currentPieceIndex >= answerPieces.length) {
                    // Once all pieces are used, remaining marked words are left out of the answer.
                    break; // no more answers to fill in
                }

                // process word - fill replace piece
                String newQuestionWord = "";
                char lastChar = (char) 0;
                for (int k = 0; k < questionWord.length(); k++) {
                    char curChar = questionWord.charAt(k);

                    if (curChar == AppLib.QUESTION_CHAR_REPLACE && answerPieces.length > currentPieceIndex && lastChar != QUESTION_KEEP_CHAR_PREFIX) {
                        newQuestionWord += answerPieces[currentPieceIndex];
                        currentPieceIndex++;
                    } else { // normal character or replacing more question marks than defined question marks in answer
                        newQuestionWord += curChar;
                    }

                    lastChar = curChar;
                }

                // clear from .!?
                newQuestionWord = removeQuestionBackslash(newQuestionWord).replaceAll("\\.", "").replaceAll("\\?", "").replaceAll("\\!", "");

                boolean ends_with_comma = newSentence.length() > 0 && newSentence.trim().endsWith(",");
                // Example: "? ?" with pieces a,b gives "a b"; "? is ?" gives "a, b"; a piece that
                // has a comma forces ", ".
                String combinator = ((lastWasQuestionWord && !lastWasComma) || ends_with_comma) ? " " : ", ";

                newSentence += newSentence.equals("") ? newQuestionWord : combinator + newQuestionWord;
                // for next pass

                lastWasQuestionWord = true;

                lastWasComma = newQuestionWord.contains(",");
            }
            this.correctAnswer = newSentence;
        }

        return this.correctAnswer;
    }
	
	public String getAttachment() {
		if (this.attachment != null) { // attachment set
			return this.attachment.getAttachment();
		} else if (attachmentId > 0) { // load attachment
			// A loaded attachment is kept, so later calls skip the loader; a null result is
			// retried next time.
			Attachment attachment = ContentLoader.getAttachementById(attachmentId);
			if (attachment != null) {
				this.attachment = attachment;
				return attachment.getAttachment();
			}
		}
		return null;
	}
	
	public boolean isAttachment() {
		return this.attachmentId > 0;
	}
	
	public String getQuestionWithAttachment(boolean html_wrapped) {
		String question = html_wrapped ? getQuestionHTMLWrapped(true) : getQuestion(true);
		
		if (!isAttachment()) { // no attachment - no extra spacing
			return question;
		} 
		// The attachment is appended right after the question text with no separator.
		return question + getAttachment();
	}
	
	/** Wrap with default question div */
	public String getQuestionHTMLWrapped(boolean cleanEscapeCharsPrefix) {
		return "<div id=\"question\">" + getQuestion(cleanEscapeCharsPrefix) + "</div>";
	}
	
	private String removeQuestionBackslash(String question) {
		return question.replace("\\" + AppLib.QUESTION_CHAR_REPLACE, String.valueOf(AppLib.QUESTION_CHAR_REPLACE));
	}
	
	/** Return boolean is JQ MathView question */
	public boolean isJQMathQuestion() {
		if (this.isJQMathQuestion == null) {
			 this.isJQMathQuestion = isJQMathQuestion(question);
		}
		return this.isJQMathQuestion;
	}
	
	/** Return boolean is JQ MathView question */
	public static boolean isJQMathQuestion(String question) {
		// countMatches returns 0 for null, so the null check below still decides for a null
		// question.
		int jqmathCharsCount = StringUtils.countMatches(question, JQMATH_STARTING_CHAR);
		return 
			AppLib.isMathView() &&  
			question != null && 
			question.trim().length() > 0 &&
			jqmathCharsCount > 1 // math_expr($) starting and ending characters
		;				
	}

	public int getDifficulty() {
		return this.difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}


	public int getDifficultyRank() {
		return difficultyRank;
	}

	public void setDifficultyRank(int difficultyRank) {
		this.difficultyRank = difficultyRank;
	}
}
