/*
 * Builds a short rotating list of test recommendations from the user's stored question set
 * completions and serves it through one process-wide instance. An async init posts work to a
 * dedicated HandlerThread. That work first adds correction recommendations for completions whose
 * grade reaches a threshold. It then adds extension recommendations that point at a neighbouring
 * question set the user has not yet completed, taken from a TestClass step order or from the
 * completion's position within its group. The listener then runs on the UI thread, and callers
 * page through the result with next, previous and getRecommendation, which share one cursor index.
 */
package com.zalladex.grammarlib.model;

import android.os.Handler;
import android.os.HandlerThread;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.LogManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.db.QuestionSetCompletionDAO;
import com.zalladex.grammarlib.lib.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

public class TestRecommendationBuilder {
    /**
     * The correction loop and each extension call check the total after every insertion and stop
     * scanning once it reaches this value.
     */
    public static final int MAX_TOTAL_RECOMMENDATIONS = 3;
    public static final int DEFAULT_QUESTION_COUNT = 10;
    /**
     * Compared against Grade.getGradeValue(); completions graded below this value produce no
     * correction recommendation.
     */
    private static final int MIN_GRADE_TO_CREATE_CORRECTION_TEST = 3;
    private static final int LOAD_RECOMMENDATION_MIN_QUESTIONS = 3;
    private static final int MAX_CORRECTION_TESTS_IN_RECOMMENDATIONS = 2;
    private static final int MAX_EXTENSION_TESTS_IN_RECOMMENDATIONS = 2;

    /**
     * Created lazily by getInstance; init, paging and removal all act on this single instance's
     * state.
     */
    private static TestRecommendationBuilder testRecommendationBuilder;
    private final boolean isUSGrade = LangManager.getInstance().isUSGrade();

    List<TestRecommendation> recommendations;
    
    /**
     * Cache of the last group loaded by addExtensionRecommendation, keyed by the two prev fields
     * below; findStepOrderFor and tryStepOrderRecommendation also read it, so it must be refreshed
     * before they run.
     */
    private QuestionSetGroup qsGroup;
    private int prevCategoryId = -1;
    private int prevCategoryIdType = -1;

    /**
     * Cursor shared by next, previous, getRecommendation and both remove methods; reset to 0 on
     * each init and after any removal.
     */
    private int index = 0;
    /**
     * Counts extension recommendations added in the current extension phase; it is reset before
     * each phase, so each phase is capped separately at MAX_EXTENSION_TESTS_IN_RECOMMENDATIONS.
     */
    private int extensionRecommendationCount = 0;
    /**
     * Taken once when the singleton is constructed and reused for every later init.
     */
    private GradingSystem gradingSystem = GradeManager.getGradingSystem();

    public interface OnRecommendationInitListener {
        void onInitCompleted();
    }

    /**
     * The posted init task reads both flags of the chosen mode to decide whether
     * initRecommendations runs at all.
     */
    public enum InitMode {
        /** Respects the recommendation popup preference and skips loading when a test plan is active. */
        MAIN_ACTIVITY_DRAWER(true, true),
        /** Daily quest: builds recommendations unconditionally. */
        DAILY_QUEST(false, false);

        final boolean respectPopupPref;
        final boolean skipIfActivePlan;

        InitMode(boolean respectPopupPref, boolean skipIfActivePlan) {
            this.respectPopupPref = respectPopupPref;
            this.skipIfActivePlan = skipIfActivePlan;
        }
    }

    /**
     * Runs initialisation off the UI thread; because each call posts to its looper, overlapping
     * init requests execute one after another rather than concurrently.
     */
    private HandlerThread myInitRecommendationHandlerThread;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static TestRecommendationBuilder getInstance() {
        if (testRecommendationBuilder == null) {
            testRecommendationBuilder = new TestRecommendationBuilder();
        }
        return testRecommendationBuilder;
    }

    private TestRecommendationBuilder() {
    }

    /**
     * Defaults to MAIN_ACTIVITY_DRAWER, so both the popup preference and the active test plan
     * check apply.
     */
    public void initRecomendationsAsync(final OnRecommendationInitListener onRecommendationInitListener) {
        initRecomendationsAsync(onRecommendationInitListener, InitMode.MAIN_ACTIVITY_DRAWER);
    }

    public void initRecomendationsAsync(final OnRecommendationInitListener onRecommendationInitListener,
                                       final InitMode mode) {
        // A new thread is started only when none exists or the previous one has died; otherwise
        // the work queues on the existing looper.
        if (myInitRecommendationHandlerThread == null || !myInitRecommendationHandlerThread.isAlive()) {
            myInitRecommendationHandlerThread = new HandlerThread("MyRecommendationInitHandlerThread");
            myInitRecommendationHandlerThread.start();
        }

        new Handler(myInitRecommendationHandlerThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With respectPopupPref false the preference is never read. For example,
                // DAILY_QUEST yields true and skips the plan check, while MAIN_ACTIVITY_DRAWER
                // with the popup disabled yields false.
                boolean shouldLoad = !mode.respectPopupPref || PrefManager.getInstance().isRecommendationPopupEnabled();
                if (shouldLoad && mode.skipIfActivePlan && new TestPlan().hasActivePlan()) {
                    shouldLoad = false;
                }
                // When loading is skipped, the list from an earlier init stays in place rather
                // than being cleared.
                if (shouldLoad) {
                    initRecommendations();
                }

                // The listener fires on the UI thread in every case, including when loading was
                // skipped or initRecommendations returned early with no data.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onRecommendationInitListener != null) onRecommendationInitListener.onInitCompleted();
                    }
                });    
            }
        });
    }


    /**
     * Rebuilds the list in one pass and then up to three extension phases. The pass fills two
     * candidate buckets and adds corrections. Extensions come first from type-1 candidates, then
     * from the other bucket. A fallback maps the other bucket onto TestClass groups when no type-1
     * candidate existed.
     */
    private void initRecommendations() {
        QuestionSetCompletionDAO questionSetCompletionDAO;

        // Reset before loading so the cursor cannot point past the new list. The list is replaced
        // rather than cleared, so a caller still holding the old reference from getRecommendations
        // keeps the old entries.
        index = 0;
        recommendations = new ArrayList<TestRecommendation>();
        List<QuestionSetCompletion> extensionTestCandidates = new ArrayList<>();
        List<QuestionSetCompletion> otherCompletions = new ArrayList<>();
        List<QuestionSetCompletion> questionSetCompletions;

        questionSetCompletionDAO = new QuestionSetCompletionDAO();

        // Load both correction and test class extension recommendations
        // in a single query with minQuestions limit
        questionSetCompletions = questionSetCompletionDAO
            .loadAll4TestRecommendation(0L, LOAD_RECOMMENDATION_MIN_QUESTIONS);

        // On null or empty results the method returns with the fresh empty list in place, so
        // getCount reports 0.
        if (questionSetCompletions == null) {
            return;
        } else if (questionSetCompletions.size() == 0) {
            return;
        }

        int correctionCount = 0;
        // Completions are taken in DAO order; once the loop breaks after the cap, the remaining
        // completions are never placed in either candidate bucket.
        for (QuestionSetCompletion completion : questionSetCompletions) {
            int wrongCount = completion.getWrong();
            int correctCount = completion.getCorrect();
            int questionsCompleted = correctCount + wrongCount;
            // The grade comes from wrong answers out of answered ones; for example, 4 correct and
            // 2 wrong gives getGrade(2, 6).
            Grade grade = gradingSystem.getGrade(wrongCount, questionsCompleted);
           
            // Each bucket keeps at most three entries, since the size test admits additions at
            // sizes 0, 1 and 2. A type-1 completion that arrives when its bucket is full falls
            // through to the other bucket. Bucketing runs before the grade check, so completions
            // of any grade can seed extensions.
            if (completion.getCategoryIdType() == 1 && extensionTestCandidates.size() <= 2) {
                extensionTestCandidates.add(completion);
            } else if (otherCompletions.size() <= 2) {
                otherCompletions.add(completion);
            }

            // A grade value below MIN_GRADE_TO_CREATE_CORRECTION_TEST skips only the correction;
            // the completion has already been bucketed above.
            if (grade.getGradeValue() < MIN_GRADE_TO_CREATE_CORRECTION_TEST) {
                continue;
            };

            QuestionSet qs = ContentLoader.getQuestionSetDescriptorFromCode(completion.getCode());
            // Completions whose code has no question set descriptor are skipped without logging.
            if (qs == null) {
                continue;
            }
          
            // The format string receives the grade text as its only argument.
            String reason = String.format(
                AppLib.getContext().getString(com.zalladex.grammarlib.R.string.t_recommendation_reason_correction),
                grade.getTextGrade());
            // The last constructor argument is true only when the question set has a non-null,
            // non-empty paid code.
            TestRecommendation recommendation = new TestRecommendation(qs.getName(), qs.getCategory(), 
                /*Question set completion group id and type is used here instead of category group and types*/
                completion.getCategoryId(), completion.getCategoryIdType(),
                qs.getCode(), DEFAULT_QUESTION_COUNT, qs.getDescription(), reason, false, qs.getPaidCode()==null?false:!qs.getPaidCode().equals(""));
            recommendation.setReasonType(TestRecommendation.ReasonType.CORRECTION);
            recommendations.add(recommendation);

            correctionCount++;
            // Stops at two corrections or a full list, whichever comes first.
            if (correctionCount == MAX_CORRECTION_TESTS_IN_RECOMMENDATIONS
            || recommendations.size() >= MAX_TOTAL_RECOMMENDATIONS) {
                //No reason to scan further. jump out of the for loop
                break;
            }
        }

        // Extension recommendations from test class completions
        boolean extensionAdded = false;
        // A true return means a cap was reached, so the loop stops. A false return may still have
        // added a recommendation, and scanning then moves on to the next candidate.
        if (extensionTestCandidates.size() > 0) {
            extensionRecommendationCount = 0;
            for (QuestionSetCompletion completion : extensionTestCandidates) {
                extensionAdded = addExtensionRecommendation(completion, questionSetCompletions);
                if (extensionAdded) {
                    break;
                }
            }
        }

        // Extension recommendations from remaining completions (if there is still room)
        boolean extensionAdded2 = false;
        // Runs only while the list has room; resetting the counter gives this phase its own cap of
        // two extensions.
        if (otherCompletions.size() > 0 && (recommendations == null || recommendations.size() < MAX_TOTAL_RECOMMENDATIONS)) {
            extensionRecommendationCount = 0;
            for (QuestionSetCompletion completion : otherCompletions) {
                extensionAdded2 = addExtensionRecommendation(completion, questionSetCompletions);
                if (extensionAdded2) {
                    break;
                }
            }
        }

        // Fallback: try to resolve categoryId from TestClass for otherCompletions
        if (extensionAdded == false && extensionAdded2 == false
        && extensionTestCandidates.size() == 0 && otherCompletions.size() > 0) {
            // Reached only when no type-1 candidate existed and neither earlier phase hit a cap.
            // Each other completion gets the id of the first TestClass listing its code, plus type
            // 1, changed in place. These objects are also in questionSetCompletions, so later
            // checks see the new values. The collected candidates are then scanned with a reset
            // counter.
            List<TestClass> questionSetGroups = ContentLoader.getTestClass();
            for (QuestionSetCompletion completion : otherCompletions) {
                for (TestClass testClass : questionSetGroups) {
                    if (testClass.getQuestionSetCodes().contains(completion.getCode())) {
                        completion.setCategoryId(testClass.getId());
                        completion.setCategoryIdType(1);
                        extensionTestCandidates.add(completion);
                        break;
                    }
                }
            }
            extensionRecommendationCount = 0;
            for (QuestionSetCompletion completion : extensionTestCandidates) {
                if (addExtensionRecommendation(completion, questionSetCompletions)) {
                    break;
                }
            }
        }
    }

    /**
     * Adds extension recommendations for one completion and returns true only when a cap is
     * reached: two extensions in this phase or three in total. The step-order path is tried first;
     * if it declines by returning null, the method falls back to neighbours within the
     * completion's group.
     */
    private boolean addExtensionRecommendation(QuestionSetCompletion completion,
                                      List<QuestionSetCompletion> questionSetCompletions) {
        String lastQsCode = completion.getCode();

        // The group is reloaded only when none is cached or the category id or type differs from
        // the previous call. The prev fields are updated even when the lookup returns null, and
        // that null group forces a reload on the next call.
        if (qsGroup == null || prevCategoryId != completion.getCategoryId()|| prevCategoryIdType != completion.getCategoryIdType()) {
            qsGroup = ContentLoader.getQuestionSetGroupById(completion.getCategoryId(), completion.getCategoryIdType());
            prevCategoryId = completion.getCategoryId();
            prevCategoryIdType = completion.getCategoryIdType();
            if (qsGroup == null) {
                return false;
            }
        }

        // First, try an explicit step order defined on a TestClass
        ArrayList<String> stepOrder = findStepOrderFor(completion);
        // tryStepOrderRecommendation returns null when it added nothing, which lets the neighbour
        // scan below run.
        if (stepOrder != null && !stepOrder.isEmpty()) {
            Boolean handled = tryStepOrderRecommendation(completion, stepOrder, questionSetCompletions);
            if (handled != null) {
                // handled indicates whether the caller should stop scanning (true) or continue (false)
                return handled;
            }
        }

        List<String> qsCodes = new ArrayList<String>();
        // Type-1 groups are cast to TestClass and use its own code list; other groups list the
        // codes of their items in order.
        if (completion.getCategoryIdType() == 1) {
            qsCodes = ((TestClass)qsGroup).getQuestionSetCodes();
        } else {
            for (QuestionSet qs : qsGroup.getItems()) {
                qsCodes.add(qs.getCode());
            }
        }

        int qsGroupItemIndex;
        // Scans from the end, so a code listed several times is matched at every position, last
        // one first, and each match may add one recommendation.
        for (int i = qsCodes.size()-1; i >=0; i--) {
            String qsCode = qsCodes.get(i);
            if (lastQsCode.equals(qsCode)) {
                // Prefers the following set. For example, with codes [A, B, C] and B completed, it
                // picks C. If C is already recommended, or B is last, it tries A instead, and if A
                // is also unavailable the match is skipped.
                qsGroupItemIndex = i + 1;
                // make sure qsCode is not at the end of the test class,
                // and that qsCode + 1 is not already recommended.
                if (i == qsCodes.size()-1 || getIndex(qsCodes.get(qsGroupItemIndex)) >= 0) {

                    // check qsCode - 1
                    // make sure qsCode is not at the beginning of the test class,
                    // and that qsCode - 1 is not already recommended.
                    qsGroupItemIndex = i -1;
                    if (qsGroupItemIndex < 0 || getIndex(qsCodes.get(qsGroupItemIndex)) >= 0) {
                        continue;
                    }
                }
                // Get adjacent question set for a potential test recommendation.
                String qsCodeNext = qsCodes.get(qsGroupItemIndex);
                
                // Make sure adjacent question set hasn't been completed yet.
                boolean alreadyCompleted = false;
                // Only the chosen neighbour is checked for completion. With [A, B, C], B completed
                // and C completed but not recommended, the scan continues without trying A.
                for (QuestionSetCompletion completion1 : questionSetCompletions) {
                    if (completion1.getCode().equals(qsCodeNext)) {
                        alreadyCompleted = true;
                        break;
                    }
                }
                if (alreadyCompleted) continue;
                
                // A missing descriptor is logged and the match is skipped.
                QuestionSet qsRecom = ContentLoader.getQuestionSetDescriptorFromCode(qsCodes.get(qsGroupItemIndex));
                if (qsRecom == null) {
                    LogManager.getInstance().log("Test recommendation builder sqRecom error, not found: " + qsCodes.get(qsGroupItemIndex));
                    continue;
                }

                String reason = AppLib.getContext().getString(R.string.t_recommendation_reason_extension);
                // Unlike corrections, the category shown is the cached group's name, while the id
                // and type come from the completion.
                TestRecommendation recommendation = new TestRecommendation(qsRecom.getName(),
                        qsGroup.getName(), completion.getCategoryId(), completion.getCategoryIdType(), qsRecom.getCode(), 
                        DEFAULT_QUESTION_COUNT, qsRecom.getDescription(), reason, false, qsRecom.getPaidCode()==null?false:!qsRecom.getPaidCode().equals(""));

                recommendation.setReasonType(TestRecommendation.ReasonType.EXTENSION);
                recommendations.add(recommendation);

                extensionRecommendationCount++;
                // Reaching either cap returns true, which also stops the caller's loop over
                // candidates.
                if (extensionRecommendationCount == MAX_EXTENSION_TESTS_IN_RECOMMENDATIONS
                || recommendations.size() >= MAX_TOTAL_RECOMMENDATIONS) {
                    //No reason to scan further. jump out of the for loop
                    return true;
                }
            }
        }
        // Also returned when a recommendation was added without reaching either cap.
        return false;
    }

    /**
     * Advances the shared cursor with wrap-around: with three entries, 2 moves to 0. Does nothing
     * when the list is missing or empty.
     */
    public void next() {
        if (recommendations == null || recommendations.size() == 0) {
            return;
        }

        index++;
        if (index >= recommendations.size()) {
            index = 0;
        }
    }

    /**
     * Moves back with wrap-around: with three entries, 0 moves to 2.
     */
    public void previous() {
        if (recommendations == null || recommendations.size() == 0) {
            return;
        }

        index--;
        if (index < 0) {
            index = recommendations.size() - 1;
        }
    }

    /**
     * Returns the entry at the cursor; remove resets the cursor to 0, so it stays in range after
     * removals.
     */
    public TestRecommendation getRecommendation() {
        if (recommendations == null || recommendations.size() == 0) {
            return null;
        }

        return recommendations.get(index);
    }

    public int getCount() {
        if (this.recommendations == null) {
            return 0;
        }
        return this.recommendations.size();
    }

    /**
     * Get current index
     */
    public int getIndex() {
        return index;
    }


    /**
     * Negative or out-of-range indexes are ignored; any successful removal moves the cursor back
     * to the first entry.
     */
    public void remove(int index) {
        if (recommendations == null || index < 0 || index >= recommendations.size()) return;

        recommendations.remove(index);
        this.index = 0;
    }

    /**
     * An unknown code yields -1 from getIndex, which remove(int) ignores.
     */
    public void remove(String code) {
        if (recommendations == null) return;

        int index = this.getIndex(code);
        remove(index);
    }

    /**
     * Linear search for the first entry with a matching code; the builders also use it to avoid
     * recommending the same set twice.
     */
    public int getIndex(String code) {
        if (recommendations == null) return -1;

        int index = 0;
        for (TestRecommendation recommendation : recommendations) {
            if (recommendation.getCode().equals(code)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Returns the internal list itself, so a caller's changes affect paging and counts; it is null
     * until an init actually loads.
     */
    public List<TestRecommendation> getRecommendations() {
        return recommendations;
    }

    /**
     * Find step order that should be used for the given completion.
     * If completion.categoryIdType==1 and qsGroup is a TestClass, return its stepOrder.
     * Otherwise scan all TestClass definitions to find a TestClass that contains the completion's
     * question set code; if multiple found, choose by matching previous or next question set code.
     */
    private ArrayList<String> findStepOrderFor(QuestionSetCompletion completion) {
        // Reads qsGroup as cached by addExtensionRecommendation, so it must be called after that
        // cache refresh.
        if (completion.getCategoryIdType() == 1 && qsGroup instanceof TestClass) {
            return ((TestClass) qsGroup).getStepOrder();
        }

        // find candidate TestClasses that include the current code in their stepOrder
        List<TestClass> testClasses = ContentLoader.getTestClass();
        if (testClasses == null) return null;

        String lastQsCode = completion.getCode();
        List<TestClass> candidates = new ArrayList<TestClass>();
        for (TestClass tc : testClasses) {
            ArrayList<String> order = tc.getStepOrder();
            // Only TestClass step orders that contain the completion's code count as candidates.
            if (order != null && order.contains(lastQsCode)) {
                candidates.add(tc);
            }
        }
        if (candidates.isEmpty()) return null;
        if (candidates.size() == 1) return candidates.get(0).getStepOrder();

        // Multiple candidates: choose the one that contains prev or next question set in qsGroup
        String prev = null, next = null;
        // The neighbours come from the cached group's item order, not from the step orders.
        if (qsGroup != null) {
            List<QuestionSet> items = qsGroup.getItems();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (lastQsCode.equals(items.get(i).getCode())) {
                        if (i > 0) prev = items.get(i-1).getCode();
                        if (i < items.size()-1) next = items.get(i+1).getCode();
                        break;
                    }
                }
            }
        }

        if (prev == null && next == null) {
            // cannot disambiguate — return null
            return null;
        }

        // Each candidate scores one point for containing the previous code and one for the next.
        // For example, with B between A and C, a class whose order has both A and C scores 2 and
        // beats one with only C. Ties keep the earlier candidate because the test is strictly
        // greater.
        TestClass best = null;
        int bestScore = 0;
        for (TestClass tc : candidates) {
            ArrayList<String> order = tc.getStepOrder();
            int score = 0;
            if (prev != null && order.contains(prev)) score++;
            if (next != null && order.contains(next)) score++;
            if (score > bestScore) {
                bestScore = score; best = tc;
            }
        }
        // If no candidate shares either neighbour, the method returns null and the neighbour scan
        // decides.
        if (bestScore == 0) return null;
        return best.getStepOrder();
    }

    /**
     * Attempt to recommend next item based on an explicit stepOrder list.
     * Returns null if not applicable, true if recommendations count reached and scanning should stop,
     * false to continue with the next completion.
     */
    private Boolean tryStepOrderRecommendation(QuestionSetCompletion completion,
                                              ArrayList<String> stepOrder,
                                              List<QuestionSetCompletion> questionSetCompletions) {
        // This local index shadows the cursor field; the field is not changed here.
        String lastQsCode = completion.getCode();
        int index = stepOrder.indexOf(lastQsCode);
        // Returns null when the code is missing or last. For example, with order [A, B, C] and
        // completion C, index 2 is not below size-1, so nothing follows.
        if (index < 0 || index >= stepOrder.size()-1) return null;
        String qsCodeNext = stepOrder.get(index + 1);
        // Skip if already recommended or completed
        if (getIndex(qsCodeNext) >= 0) return null;
        for (QuestionSetCompletion c : questionSetCompletions) {
            if (c.getCode().equals(qsCodeNext)) return null;
        }

        QuestionSet qsRecom = ContentLoader.getQuestionSetDescriptorFromCode(qsCodeNext);
        if (qsRecom == null) {
            LogManager.getInstance().log("Test recommendation builder stepOrder qsRecom not found: " + qsCodeNext);
            return null;
        }
        String reason = AppLib.getContext().getString(R.string.t_recommendation_reason_extension);
        // Uses the cached qsGroup's name, which is why the caller must have loaded it first.
        TestRecommendation recommendation = new TestRecommendation(qsRecom.getName(),
                qsGroup.getName(), completion.getCategoryId(), completion.getCategoryIdType(), qsRecom.getCode(),
                DEFAULT_QUESTION_COUNT, qsRecom.getDescription(), reason, false, qsRecom.getPaidCode()==null?false:!qsRecom.getPaidCode().equals(""));

        recommendation.setReasonType(TestRecommendation.ReasonType.EXTENSION);
        recommendations.add(recommendation);

        extensionRecommendationCount++;
        // Returns true when either cap is reached after this insert.
        if (extensionRecommendationCount == MAX_EXTENSION_TESTS_IN_RECOMMENDATIONS
                || recommendations.size() >= MAX_TOTAL_RECOMMENDATIONS) {
            return true; // stop scanning
        }
        return false; // continue scanning others
    }
}
