/*
 * Checks the bundled content through ContentLoader and a test that TestFactory builds from it.
 * That test is answered step by step and read back through the DAOs; a TestPlan is also stored and
 * reloaded. The asserted counts pin the shipped data: three categories, two test classes and
 * twelve items in art1. Editing that content means editing these numbers. The scoring test answers
 * seven of ten questions correctly and expects the stored error count, the answer rows and the
 * wrong-answer summary to agree on the three wrong ones.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.AppTest;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.db.TestPlanDAO;
import com.zalladex.grammarlib.db.UserTestDAO;
import com.zalladex.grammarlib.db.UserTestQuestionDAO;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The data the jobs run on: the shipped content, tests built and scored from it, what is stored. */
public class ModelAndContentTest extends AppTest {

    @Test
    public void theShippedContentLoads() {
        List<QuestionSetCategory> categories = ContentLoader.getQuestionCategoryDescriptor();
        assertEquals(3, categories.size());
        assertEquals("art1", categories.get(0).getItems().get(0).getCode());
        assertEquals(2, ContentLoader.getTestClass().size());
        List<Game> games = ContentLoader.getGames();
        assertTrue(games.size() >= 2);
        // art1 holds 12 items, so the exam below can draw its 10 questions from this one set.
        QuestionSet set = ContentLoader.loadQuestionSetFromCode("art1");
        assertEquals(12, set.getItems().size());
        assertFalse(set.getItems().get(0).getOptions().isEmpty());
    }

    @Test
    public void aTestScoresItsAnswersAndIsStoredWithThem() throws Exception {
        QuestionSetCategory category = ContentLoader.getQuestionCategoryDescriptor().get(0);
        // Builds an EXAM on the first category with art1 only and asks for 10 questions; the last
        // argument is passed as false.
        com.zalladex.grammarlib.model.Test test = new TestFactory(EnumTestType.EXAM)
                .createTest(category, Arrays.asList("art1"), 10, false);
        assertEquals(10, test.getQuestionCount());
        test.start();
        int step = 0;
        // A do-while loop, because start() is expected to leave the first question current. The
        // loop ends when loadNextQuestion returns false after the last question.
        do {
            Question q = test.getCurrentQuestion();
            // Steps 0 to 6 (the first seven) answer right and the last three answer wrong.
            boolean answerRight = step++ < 7;
            // Options are numbered from 1, and the wrong answer is the next option, wrapping
            // round. For example, correct 2 of 4 gives 3, and correct 4 of 4 gives 4 % 4 + 1 = 1.
            // With a single option the result would equal the correct one and count as right.
            int answer = answerRight ? q.getCorrect() : q.getCorrect() % q.getOptions().size() + 1;
            test.recordAnswer(answer, answer == q.getCorrect());
        } while (test.loadNextQuestion());
        // Everything below is read from storage after stop(true), which the test expects to have
        // written the finished test and its answers.
        test.stop(true);

        UserTest stored = new UserTestDAO().loadAll(0).get(0);
        assertEquals(test.getUserTest().getTestId(), stored.getTestId());
        // 10 questions minus 7 right answers gives 3 errors.
        assertEquals(3, stored.getErrorCount());
        List<UserTestQuestion> answers = new UserTestQuestionDAO().loadAll(stored.getTestId());
        assertEquals(10, answers.size());
        // Index 9 was answered wrong and index 0 right, so the rows come back in answer order.
        assertFalse(answers.get(9).isCorrect());
        assertTrue(answers.get(0).isCorrect());

        List<WrongAnswerQuestionSet> wrong = new UserTestDAO().loadWrongAnswerQuestionSet();
        // All three wrong answers came from art1, so they form a single set with count 3.
        assertEquals(1, wrong.size());
        assertEquals("art1", wrong.get(0).getCode());
        assertEquals(3, wrong.get(0).getCount());
    }

    @Test
    public void aStudyPlanIsStoredWithItsDatedTests() {
        TestPlan plan = new TestPlan();
        // Count 2 with two codes yields four tests, two per code, with art1's first.
        plan.initFromTestResult("Improve articles", 2, Arrays.asList("art1", "plu1"));
        plan.create();

        List<TestPlan> plans = new TestPlanDAO().loadAll(null);
        assertEquals(1, plans.size());
        TestPlan loaded = plans.get(0);
        assertEquals("Improve articles", loaded.getName());
        // The plan's tests are read only after loadTests is called on the loaded plan.
        loaded.loadTests();
        List<TestPlanTest> tests = loaded.getTests();
        assertEquals(4, tests.size());
        assertEquals("art1", tests.get(0).getCode());
        assertEquals("art1", tests.get(1).getCode());
        assertEquals("plu1", tests.get(3).getCode());
        // Two tests of the same code start 86400 apart, which is one day in seconds, so
        // getDateStart is in seconds.
        assertEquals(86400, tests.get(1).getDateStart() - tests.get(0).getDateStart());
    }
}
