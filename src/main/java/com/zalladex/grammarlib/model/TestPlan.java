/*
 * Builds, stores and reads a user's study plan. initFromTestResult or the setters fill in the
 * plan. create then writes the plan row, spreads the question sets over the days that getStudyDays
 * finds, writes one TestPlanTest per slot and counts them with loadInfoFromTests. A plan read back
 * from storage gets its tests from loadTests, and its counts only after a following call to
 * loadInfoFromTests. Week days are held as a list of EnumDayOfWeek and move to and from storage as
 * the bit mask of getDaysBin and setDaysFromBin, both indexed by the order of DAYS.
 */
package com.zalladex.grammarlib.model;

import android.content.Context;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.enums.EnumDayOfWeek;
import com.zalladex.grammarlib.config.enums.EnumStudyStrategy;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.db.TestPlanDAO;
import com.zalladex.grammarlib.db.TestPlanTestDAO;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A study plan of the current user (a row of TestPlan) and its planned tests (rows of
 * TestPlanTest). Dates are stored in seconds. The study week days are stored as bits, Monday
 * being bit 0 and Sunday bit 6.
 */
public class TestPlan {

    /**
     * The order of this array fixes each day's bit in getDaysBin and the display order in
     * getDaysShortString, and getStudyDays maps Calendar days onto it, so it must not change.
     */
    private static final EnumDayOfWeek[] DAYS = {
            EnumDayOfWeek.Monday, EnumDayOfWeek.Tuesday, EnumDayOfWeek.Wednesday, EnumDayOfWeek.Thursday,
            EnumDayOfWeek.Friday, EnumDayOfWeek.Saturday, EnumDayOfWeek.Sunday
    };

    private int planId;
    private int userId;
    private String name;
    /**
     * Seconds since the epoch; getStudyDays moves it back to local midnight before counting days.
     */
    private long dateStart;
    /** Length of the plan in days from its start. */
    private int learningDaysCount;
    private long dateCompleted;
    private EnumTestPlanStatus status;
    /**
     * Duplicates do no harm, because every use only checks it with contains.
     */
    private List<EnumDayOfWeek> weekDays = new ArrayList<>();
    private EnumStudyStrategy strategy;
    private List<QuestionSet> questionSets = new ArrayList<>();
    private List<TestPlanTest> tests = new ArrayList<>();
    /**
     * testsCount and testsCompleted are derived from tests by loadInfoFromTests and go stale until
     * it runs again.
     */
    private int testsCount;
    private int testsCompleted;

    /**
     * Sets up a plan to improve the grade of a finished test: starting today, every day, one
     * question set a day, each set repeated as many times as the grade value (2 = twice ... 5 =
     * five times). Unknown codes are left out.
     */
    public void initFromTestResult(String name, int grade, List<String> questionSetCodes) {
        this.name = name;
        this.status = EnumTestPlanStatus.ACTIVE;
        // Kept in seconds to match the stored dates.
        this.dateStart = System.currentTimeMillis() / 1000;
        // Copied into an ArrayList so the plan's list can change without writing through to the
        // shared DAYS array that Arrays.asList wraps.
        this.weekDays = new ArrayList<>(Arrays.asList(DAYS));
        this.strategy = EnumStudyStrategy.SEQUENTIAL;
        this.questionSets = new ArrayList<>();
        for (String code : questionSetCodes) {
            QuestionSet questionSet = ContentLoader.getQuestionSetDescriptorFromCode(code);
            if (questionSet != null) {
                this.questionSets.add(questionSet);
            }
        }
        // Only the codes that were found count. For example, grade 3 with two known sets gives 6
        // days, which create fills as A A A B B B. If no code is known, the plan gets 0 days and
        // create stores no tests.
        this.learningDaysCount = grade * this.questionSets.size();
    }

    /**
     * Stores the plan and its tests. The question sets are spread over the study days of the
     * plan: with more days than sets the sets are repeated, one a day; with fewer days several
     * sets share a day. SEQUENTIAL keeps the repetitions of a set together (A A B B), MIXED
     * takes the sets in turn (A B A B).
     */
    public void create() {
        // Set before the insert so the stored row carries the current user's id.
        userId = AppLib.getUser_2().getId();
        TestPlanDAO testPlanDAO = new TestPlanDAO();
        testPlanDAO.insert(this);
        // The new row's id is needed before any test is written, because every TestPlanTest points
        // to it through setPlanId.
        planId = testPlanDAO.getLastPlanId();

        tests = new ArrayList<>();
        List<Long> days = getStudyDays();
        // With no days (learningDaysCount 0 or no matching week day) or no sets, the plan row is
        // still stored, but it has no tests.
        if (!days.isEmpty() && !questionSets.isEmpty()) {
            TestPlanTestDAO testPlanTestDAO = new TestPlanTestDAO();
            // There is one slot for each day or each set, whichever count is larger, so no day
            // stays empty and no set is dropped.
            int count = Math.max(days.size(), questionSets.size());
            for (int i = 0; i < count; i++) {
                // Example with 4 days and sets A and B: count is 4, SEQUENTIAL takes index i*2/4 =
                // 0,0,1,1 (A A B B) and MIXED takes i%2 (A B A B). With 2 days and 4 sets, both
                // give A B C D. Any strategy other than MIXED, null included, takes the sequential
                // branch.
                QuestionSet questionSet = strategy == EnumStudyStrategy.MIXED
                        ? questionSets.get(i % questionSets.size())
                        : questionSets.get(i * questionSets.size() / count);
                TestPlanTest testPlanTest = new TestPlanTest();
                testPlanTest.setPlanId(planId);
                testPlanTest.setCode(questionSet.getCode());
                testPlanTest.setTestName(questionSet.getName());
                // Because i < count, i*days.size()/count stays below days.size(). With 2 days and
                // 4 slots, the days go 0,0,1,1, so neighbouring slots share a day.
                testPlanTest.setDateStart(days.get(i * days.size() / count));
                testPlanTestDAO.insert(testPlanTest);
                tests.add(testPlanTest);
            }
        }
        // The tests just built all have testId 0, so testsCompleted ends at 0.
        loadInfoFromTests();
    }

    /**
     * Start (midnight, in seconds) of each day of the plan that falls on a study week day.
     */
    private List<Long> getStudyDays() {
        List<Long> days = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        // dateStart is in seconds, but Calendar works in milliseconds.
        cal.setTimeInMillis(dateStart * 1000);
        // Cleared to midnight so each stored day is the start of that day in the device's time
        // zone.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < learningDaysCount; i++) {
            // Calendar.MONDAY (2) gives index 0, Calendar.SUNDAY (1) gives 6
            EnumDayOfWeek day = DAYS[(cal.get(Calendar.DAY_OF_WEEK) + 5) % 7];
            if (weekDays.contains(day)) {
                days.add(cal.getTimeInMillis() / 1000);
            }
            // Adding to DAY_OF_MONTH lets Calendar roll over the ends of months and years.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * Removes the plan with its planned tests; the tests taken stay in the history.
     */
    public void delete() {
        // Works from planId alone, so the plan must carry the id set by create or setPlanId.
        new TestPlanTestDAO().deleteByPlanId(planId);
        new TestPlanDAO().delete(planId);
    }

    public void loadTests() {
        // Only the list is replaced; testsCount and testsCompleted keep their old values until
        // loadInfoFromTests is called.
        tests = new TestPlanTestDAO().loadAll(planId, false, false);
    }

    /**
     * Counts the loaded tests and those already taken.
     */
    public void loadInfoFromTests() {
        testsCount = tests.size();
        testsCompleted = 0;
        for (TestPlanTest test : tests) {
            // A testId above 0 marks a planned test whose test was finished.
            if (test.getTestId() > 0) {
                testsCompleted++;
            }
        }
    }

    /**
     * True when every given question set is already in some active plan.
     */
    public boolean checkQSAlreadyExists(List<String> questionSetCodes) {
        // Uses no field of this plan. Any missing code makes it false, and an empty list gives
        // true, since containsAll of nothing holds.
        return new TestPlanDAO().getAllQSInActivePlans().containsAll(questionSetCodes);
    }

    public boolean hasActivePlan() {
        // Looks at all active plans in storage, not at this object.
        return !new TestPlanDAO().loadAll(EnumTestPlanStatus.ACTIVE.value()).isEmpty();
    }

    public int getDaysBin() {
        int bin = 0;
        for (int i = 0; i < DAYS.length; i++) {
            if (weekDays.contains(DAYS[i])) {
                // Example: Monday, Wednesday and Friday set bits 0, 2 and 4, which gives 1 + 4 +
                // 16 = 21.
                bin |= 1 << i;
            }
        }
        return bin;
    }

    /**
     * Bits above 6 are ignored. A mask of 0 gives an empty list, and then getStudyDays returns no
     * days.
     */
    public void setDaysFromBin(int bin) {
        weekDays = new ArrayList<>();
        for (int i = 0; i < DAYS.length; i++) {
            if ((bin & (1 << i)) != 0) {
                weekDays.add(DAYS[i]);
            }
        }
    }

    /**
     * Short names of the study week days in the app's language, e.g. "Mon, Wed, Fri".
     */
    public String getDaysShortString(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // getShortWeekdays is indexed by the Calendar constants, 1 (Sunday) to 7 (Saturday), and
        // entry 0 is not a day.
        String[] shortWeekdays = DateFormatSymbols.getInstance(locale).getShortWeekdays();
        StringBuilder sb = new StringBuilder();
        // Output always runs from Monday to Sunday, whatever order weekDays holds. Saturday, index
        // 5, maps to entry 7.
        for (int i = 0; i < DAYS.length; i++) {
            if (weekDays.contains(DAYS[i])) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                // index 0 (Monday) is Calendar.MONDAY (2), index 6 (Sunday) is Calendar.SUNDAY (1)
                sb.append(shortWeekdays[(i + 1) % 7 + 1]);
            }
        }
        return sb.toString();
    }

    public void setWeekDays(List<EnumDayOfWeek> weekDays) {
        // A copy, so later changes to the caller's list do not reach the plan.
        this.weekDays = new ArrayList<>(weekDays);
    }

    public void setQuestionSets(List<QuestionSet> questionSets) {
        this.questionSets = new ArrayList<>(questionSets);
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDateStart() {
        return dateStart;
    }

    public void setDateStart(long dateStart) {
        this.dateStart = dateStart;
    }

    /**
     * Converts the stored seconds to milliseconds for Calendar and Date.
     */
    public long getDateStartMilis() {
        return dateStart * 1000;
    }

    public int getLearningDaysCount() {
        return learningDaysCount;
    }

    public void setLearningDaysCount(int learningDaysCount) {
        this.learningDaysCount = learningDaysCount;
    }

    /** Seconds; 0 while the plan is not completed. */
    public int getDateCompleted() {
        return (int) dateCompleted;
    }

    public void setDateCompleted(long dateCompleted) {
        this.dateCompleted = dateCompleted;
    }

    public long getDateCompletedMilis() {
        return dateCompleted * 1000;
    }

    public EnumTestPlanStatus getStatus() {
        return status;
    }

    public void setStatus(EnumTestPlanStatus status) {
        this.status = status;
    }

    public EnumStudyStrategy getStrategy() {
        return strategy;
    }

    public void setStrategy(EnumStudyStrategy strategy) {
        this.strategy = strategy;
    }

    /** The planned tests by date, as loaded by loadTests. */
    public List<TestPlanTest> getTests() {
        return tests;
    }

    public int getTestsCount() {
        return testsCount;
    }

    public int getTestsCompleted() {
        return testsCompleted;
    }
}
