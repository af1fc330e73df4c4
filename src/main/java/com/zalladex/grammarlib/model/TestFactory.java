/*
 * Collects questions for a new Test from a list of set codes. The game-level and custom forms of
 * createTest pass straight to buildTest, while the group form first applies the placement rules
 * and the paid-content check. buildTest loads each set and drops questions that are paid, too hard
 * or not wrongly answered. It then shuffles each set's list, picks one question from each list in
 * turn until the count is met or all lists run out, orders the result and fills the Test. The
 * errors-only filter reads the user's past answers through the DAOs.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.db.UserTestDAO;
import com.zalladex.grammarlib.db.UserTestQuestionDAO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds a Test of the given kind from question sets: the questions are drawn evenly from the
 * sets (round robin over each set's shuffled questions) up to the wanted count, then shuffled,
 * or ordered from easy to hard. Returns null when no question qualifies; throws IOException when
 * a set's content cannot be read.
 */
public class TestFactory {

    /**
     * The kind of every test this factory builds; it also turns on the placement rules in the
     * group form.
     */
    private EnumTestType testType;

    public TestFactory(EnumTestType testType) {
        this.testType = testType;
    }

    /** Game level test: questions of the level's sets, no category. */
    public Test createTest(String name, List<String> questionSetCodes, int questionCount) throws IOException {
        // Uses category id and type 0, allows every question, shuffles the result and applies no
        // difficulty cap.
        return createTest(name, 0, 0, questionSetCodes, questionCount, false, false, false);
    }

    /**
     * Test of a category or test class. The name is the set's name for a single set, the group's
     * otherwise. Questions marked paid are left out without the full product. A placement test
     * of a test class leaves out the sets listed in questionSetCodesPlacementAvoid and the
     * questions harder than maxQuestionDifficulty, and goes from easy to hard.
     *
     * @param errorsOnly only questions whose latest answer was wrong
     */
    public Test createTest(QuestionSetGroup group, List<String> questionSetCodes, int questionCount, boolean errorsOnly) throws IOException {
        // Copied so that removeAll below never alters the caller's list.
        List<String> codes = new ArrayList<>(questionSetCodes);
        int maxDifficulty = 0;
        boolean sortByDifficulty = false;
        // Placement rules apply only to a TestClass; a placement test of a plain category is built
        // like any other test.
        if (testType == EnumTestType.PLACEMENT && group instanceof TestClass) {
            TestClass testClass = (TestClass) group;
            if (testClass.getQuestionSetCodesPlacementAvoid() != null) {
                codes.removeAll(testClass.getQuestionSetCodesPlacementAvoid());
            }
            // A value of 0 removes no question, because buildTest applies the cap only when it is
            // above 0.
            maxDifficulty = testClass.getMaxQuestionDifficulty();
            sortByDifficulty = true;
        }

        String name = group.getName();
        // Checked after the placement removal, so a class reduced to a single set is named after
        // that set.
        if (codes.size() == 1) {
            QuestionSet qs = ContentLoader.getQuestionSetDescriptorFromCode(codes.get(0));
            if (qs != null) {
                name = qs.getName();
            }
        }
        return buildTest(name, group.getId(), group.getCategoryIdType(), codes, questionCount,
                errorsOnly, sortByDifficulty, !ProdManager.hasFullProduct(), maxDifficulty);
    }

    /**
     * Test from the given sets (daily quest, study plan, recommendation).
     *
     * @param errorsOnly        only questions whose latest answer was wrong
     * @param sortByDifficulty  questions from easy to hard instead of shuffled
     * @param freeQuestionsOnly leave out questions marked paid
     */
    public Test createTest(String name, int categoryId, int categoryIdType, List<String> questionSetCodes, int questionCount,
                           boolean errorsOnly, boolean sortByDifficulty, boolean freeQuestionsOnly) throws IOException {
        return buildTest(name, categoryId, categoryIdType, questionSetCodes, questionCount,
                errorsOnly, sortByDifficulty, freeQuestionsOnly, 0);
    }

    private Test buildTest(String name, int categoryId, int categoryIdType, List<String> questionSetCodes, int questionCount,
                           boolean errorsOnly, boolean sortByDifficulty, boolean freeQuestionsOnly, int maxDifficulty) throws IOException {
        // A null set means no filter; otherwise only questions whose keys are in the set pass.
        Set<String> wrongQuestions = errorsOnly ? loadWrongQuestionKeys() : null;

        // Keeps the codes in their given order, without repeats, for the test's code list.
        Set<String> codes = new LinkedHashSet<>();
        List<List<Question>> candidates = new ArrayList<>();
        for (String code : questionSetCodes) {
            QuestionSet qs = ContentLoader.loadQuestionSetFromCode(code);
            if (qs == null || qs.getItems() == null) {
                // A single set that does not load aborts the whole test.
                throw new IOException("Question set not loaded: " + code);
            }
            codes.add(code);

            List<Question> setQuestions = new ArrayList<>();
            for (Question q : qs.getItems()) {
                if (freeQuestionsOnly && q.isPaid()) continue;
                // difficulty 0 means not rated
                if (maxDifficulty > 0 && q.getDifficulty() > maxDifficulty) continue;
                // Keys join the set code and the question id, so the same id in two different sets
                // counts separately.
                if (wrongQuestions != null && !wrongQuestions.contains(getQuestionKey(code, q.getId()))) continue;
                setQuestions.add(q);
            }
            // Shuffling each set first makes the round robin take a random question from that set
            // in each round.
            Collections.shuffle(setQuestions);
            candidates.add(setQuestions);
        }

        // take one question of each set in turn
        List<Question> picked = new ArrayList<>();
        boolean added = true;
        // With sets of 3, 1 and 2 questions and a count of 5, round 0 takes one from each set (3
        // picked), and round 1 takes from the first and third sets (5 picked) and stops. The loop
        // also stops after a round that adds nothing, which happens once every list is used up.
        for (int round = 0; added && picked.size() < questionCount; round++) {
            added = false;
            for (List<Question> setQuestions : candidates) {
                if (picked.size() >= questionCount) break;
                if (round < setQuestions.size()) {
                    picked.add(setQuestions.get(round));
                    added = true;
                }
            }
        }
        // Reached when no set had a qualifying question, or when questionCount was 0 or less.
        if (picked.isEmpty()) {
            return null;
        }

        if (sortByDifficulty) {
            // Sorts by ascending difficulty, then by difficultyRank; Collections.sort is stable,
            // so full ties keep the order in which they were picked.
            Collections.sort(picked, new Comparator<Question>() {
                @Override
                public int compare(Question q1, Question q2) {
                    if (q1.getDifficulty() != q2.getDifficulty()) {
                        return Integer.compare(q1.getDifficulty(), q2.getDifficulty());
                    }
                    return Integer.compare(q1.getDifficultyRank(), q2.getDifficultyRank());
                }
            });
        } else {
            // Mixes the round robin order so that questions of one set do not appear at a fixed
            // interval.
            Collections.shuffle(picked);
        }

        Test test = new Test(testType);
        test.setName(name);
        test.setCategoryId(categoryId);
        test.setCategoryIdType(categoryIdType);
        test.setQuestionSetCodes(codes);
        for (Question q : picked) {
            test.addQuestion(q);
        }
        return test;
    }

    /** Questions (set code and question id) whose latest answer in a finished test was wrong. */
    private static Set<String> loadWrongQuestionKeys() {
        // answered holds every key seen so far, and wrong holds the keys whose first-seen answer
        // was not correct.
        Set<String> answered = new HashSet<>();
        Set<String> wrong = new HashSet<>();
        UserTestQuestionDAO questionDAO = new UserTestQuestionDAO();
        // tests come newest first, so the first answer met for a question is its latest one
        for (UserTest userTest : new UserTestDAO().loadAll(0)) {
            for (UserTestQuestion q : questionDAO.loadAll(userTest.getTestId())) {
                String key = getQuestionKey(q.getQuestionSetCode(), q.getQuestionId());
                // add returns false for a key already seen, so older answers never count: a
                // question answered wrongly in an older test but correctly in a newer one is left
                // out.
                if (answered.add(key) && !q.isCorrect()) {
                    wrong.add(key);
                }
            }
        }
        return wrong;
    }

    private static String getQuestionKey(String code, int questionId) {
        // Code "abc" and id 7 give "abc#7".
        return code + "#" + questionId;
    }
}
