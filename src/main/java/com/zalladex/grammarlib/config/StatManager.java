/*
 * Turns finished tests into a Stat with one entry per test, per question set and per category,
 * plus totals of answers and errors. loadStats first removes duplicates from the UserTestDAO list
 * and orders it oldest first. It then walks each test's answers from UserTestQuestionDAO. Per-set
 * figures count single answers, while per-test and per-category figures take each test's stored
 * totals. Unique question counts come from id sets gathered on the way and are filled in at the
 * end. An optional set code limits the answers counted and drops tests that have none of them.
 */
package com.zalladex.grammarlib.config;

import com.zalladex.grammarlib.db.UserTestDAO;
import com.zalladex.grammarlib.db.UserTestQuestionDAO;
import com.zalladex.grammarlib.model.Stat;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.UserTest;
import com.zalladex.grammarlib.model.UserTestQuestion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the statistics of the stats and learn screens from the finished tests (Test table) and
 * their answered questions (TestQuestion table).
 */
public class StatManager {

    /**
     * Statistics over all finished tests of the current user.
     */
    public Stat loadQuestionSetStats() {
        return loadStats(0, null);
    }

    /**
     * Statistics of one question set: the totals count only the answers to that set, and only the
     * tests holding it are listed.
     */
    public Stat loadStatsForQuestionSet(String questionSetCode) {
        return loadStats(0, questionSetCode);
    }

    /**
     * Statistics over the finished tests of a study plan, or over all finished tests of the
     * current user when planId is 0.
     */
    public Stat loadStats(int planId) {
        return loadStats(planId, null);
    }

    private Stat loadStats(int planId, String questionSetCode) {
        Stat stat = new Stat();

        // the DAO gives the newest first and may repeat a test linked to several plan rows
        List<UserTest> userTestList = new UserTestDAO().loadAll(planId);
        Map<Integer, UserTest> userTests = new LinkedHashMap<>();
        // Walking the newest-first list backwards fills the LinkedHashMap oldest first. Every
        // later loop then sees tests in date order, and dateLastTest ends on the newest.
        for (int i = userTestList.size() - 1; i >= 0; i--) {
            UserTest userTest = userTestList.get(i);
            // Tests with zero duration are left out. Of several copies with one id, the first met
            // here is kept, which is the one nearest the end of the DAO list.
            if (userTest.getDuration() > 0 && !userTests.containsKey(userTest.getTestId())) {
                userTests.put(userTest.getTestId(), userTest);
            }
        }

        Map<String, StatTest> setStats = new LinkedHashMap<>();
        // Question ids per set code, used for the unique counts filled in after the main loop.
        Map<String, Set<Integer>> setQuestions = new HashMap<>();
        Map<String, StatTest> categoryStats = new LinkedHashMap<>();
        // Per category, holds code#questionId keys so that equal ids from different sets stay
        // apart.
        Map<String, Set<String>> categoryQuestions = new HashMap<>();
        int totalQuestionCount = 0;
        int totalQuestionErrors = 0;

        UserTestQuestionDAO userTestQuestionDAO = new UserTestQuestionDAO();
        for (UserTest userTest : userTests.values()) {
            List<UserTestQuestion> questions = userTestQuestionDAO.loadAll(userTest.getTestId());
            // Stays false when the set filter matched none of this test's answers; the test then
            // gets no per-test or per-category entry.
            boolean counted = false;
            Set<String> testQuestions = new HashSet<>();
            for (UserTestQuestion question : questions) {
                String code = question.getQuestionSetCode();
                if (questionSetCode != null && !questionSetCode.equals(code)) {
                    continue;
                }
                counted = true;
                totalQuestionCount++;
                if (!question.isCorrect()) {
                    totalQuestionErrors++;
                }
                // Set code EN1 with question 7 gives EN1#7. A null code gives null#7, which still
                // counts in the totals and in the test's unique count.
                testQuestions.add(code + "#" + question.getQuestionId());
                // Answers without a set code count in the totals and the test's questions only,
                // and in no set entry.
                if (code == null) {
                    continue;
                }

                StatTest setStat = setStats.get(code);
                if (setStat == null) {
                    setStat = new StatTest();
                    setStat.setCode(code);
                    setStat.setQuestionSet(ContentLoader.getQuestionSetDescriptorFromCode(code));
                    // Category and start date come from the first test that holds the set, which
                    // is its oldest test because of the walk order.
                    setStat.setCategoryId(userTest.getCategoryId());
                    setStat.setCategoryIdType(userTest.getCategoryIdType());
                    setStat.setDateStarted(userTest.getDateStarted());
                    setStats.put(code, setStat);
                    setQuestions.put(code, new HashSet<Integer>());
                }
                setStat.setQuestionCount(setStat.getQuestionCount() + 1);
                if (!question.isCorrect()) {
                    setStat.setErrors(setStat.getErrors() + 1);
                }
                setQuestions.get(code).add(question.getQuestionId());
                List<UserTest> setTests = setStat.getUserTests();
                // A test is added to a set once, however many of its answers belong to that set,
                // because while its answers are walked it stays the last test added. For example,
                // three answers of one test in set X give count 1 and questionCount 3.
                if (setTests.isEmpty() || setTests.get(setTests.size() - 1) != userTest) {
                    setTests.add(userTest);
                    setStat.setCount(setTests.size());
                    setStat.setDateLastTest(userTest.getDateStarted());
                }
            }
            if (!counted) {
                continue;
            }

            // Per-test and per-category entries take the question and error counts stored on the
            // whole test through addTest, not the answers counted above.
            StatTest testStat = new StatTest();
            testStat.setCategoryId(userTest.getCategoryId());
            testStat.setCategoryIdType(userTest.getCategoryIdType());
            testStat.setDateStarted(userTest.getDateStarted());
            addTest(testStat, userTest);
            testStat.setQuestionSetGroup(ContentLoader.getQuestionSetGroupById(userTest.getCategoryId(), userTest.getCategoryIdType()));
            testStat.setUniqueQuestionCount(testQuestions.size());
            stat.getTests().add(testStat);

            // Id and type are joined, for example 5:1, so the same id under two category types
            // gives two entries.
            String categoryKey = userTest.getCategoryId() + ":" + userTest.getCategoryIdType();
            StatTest categoryStat = categoryStats.get(categoryKey);
            if (categoryStat == null) {
                categoryStat = new StatTest();
                categoryStat.setCategoryId(userTest.getCategoryId());
                categoryStat.setCategoryIdType(userTest.getCategoryIdType());
                categoryStat.setQuestionSetGroup(testStat.getQuestionSetGroup());
                categoryStat.setDateStarted(userTest.getDateStarted());
                categoryStats.put(categoryKey, categoryStat);
                categoryQuestions.put(categoryKey, new HashSet<String>());
            }
            addTest(categoryStat, userTest);
            categoryQuestions.get(categoryKey).addAll(testQuestions);
        }

        // Set and category entries reach the Stat in the order they were first seen, which is the
        // order of their oldest tests.
        for (Map.Entry<String, StatTest> entry : setStats.entrySet()) {
            entry.getValue().setUniqueQuestionCount(setQuestions.get(entry.getKey()).size());
            stat.getTestStats().add(entry.getValue());
        }
        for (Map.Entry<String, StatTest> entry : categoryStats.entrySet()) {
            entry.getValue().setUniqueQuestionCount(categoryQuestions.get(entry.getKey()).size());
            stat.getCategoryStats().add(entry.getValue());
        }
        stat.setTotalQuestionCount(totalQuestionCount);
        stat.setTotalQuestionErrors(totalQuestionErrors);

        return stat;
    }

    /**
     * Adds a whole test (its question and error counts) to the item.
     */
    private void addTest(StatTest statTest, UserTest userTest) {
        // Tests arrive oldest first, so after the last call dateLastTest holds the start of the
        // newest test added.
        statTest.getUserTests().add(userTest);
        statTest.setCount(statTest.getUserTests().size());
        statTest.setQuestionCount(statTest.getQuestionCount() + userTest.getQuestionCount());
        statTest.setErrors(statTest.getErrors() + userTest.getErrorCount());
        statTest.setDateLastTest(userTest.getDateStarted());
    }
}
