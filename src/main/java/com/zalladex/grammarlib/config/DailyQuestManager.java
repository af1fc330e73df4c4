package com.zalladex.grammarlib.config;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.db.DailyQuestDAO;
import com.zalladex.grammarlib.db.TestPlanTestDAO;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.DailyQuest;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.TestPlanTest;
import com.zalladex.grammarlib.model.TestRecommendation;
import com.zalladex.grammarlib.model.TestRecommendationBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that provides the "Daily Quest" slots for the Dashboard.
 *
 * <p>Two sources feed the Daily Quest panel:
 * <ul>
 *   <li><b>Plan-driven items</b> – study plan tests loaded from
 *       {@link com.zalladex.grammarlib.db.TestPlanTestDAO}. They are returned by
 *       {@link #loadPlanSlots()}.</li>
 *   <li><b>Auto-recommended items</b> – up to {@link PrefManager#getDailyQuestMaxRecommendations()}
 *       tests produced by {@link TestRecommendationBuilder} and cached as
 *       {@link DailyQuest} rows in the database. They are generated only when
 *       {@link DailyQuestDAO#loadAllToday()} finds no rows for today yet.</li>
 * </ul>
 */
public class DailyQuestManager {
    /** A single Daily Quest slot as seen by the Dashboard UI. */
    public static class DailyQuestSlot {
        public final TestRecommendation rec;
        public final boolean completed;
        /** Id of the test taken for this slot, 0 if none. */
        public final int testId;

        DailyQuestSlot(TestRecommendation rec, boolean completed, int testId) {
            this.rec = rec;
            this.completed = completed;
            this.testId = testId;
        }
    }

    public static final int QUESTION_COUNT = 10;
    public static final String REASON_STUDY_PLAN = "study_plan";

    private static DailyQuestManager instance;
    private DailyQuestManager() {}

    public static synchronized DailyQuestManager getInstance() {
        if (instance == null) instance = new DailyQuestManager();
        return instance;
    }

    /**
     * Whether the Dashboard should show the Daily Quests panel right now. Returns true when
     * the user has at least one plan-driven test today, OR when the recommendation builder
     * has at least one recommendation, OR when rows for today already exist in the cache.
     */
    public boolean hasAnyQuest() {
        // Checks run from cheapest source to the stored rows, returning as soon as one source has
        // a quest.
        if (hasAnyPlanTestToday()) return true;
        TestRecommendationBuilder builder = TestRecommendationBuilder.getInstance();
        if (builder.getCount() > 0) return true;
        return !new DailyQuestDAO().loadAllToday().isEmpty();
    }

    /**
     * Loads plan-driven daily quest slots.
     *
     * @return the slots for the plan tests returned by
     * {@link com.zalladex.grammarlib.db.TestPlanTestDAO#loadAll}.
     * Returns an empty list if there are none.
     */
    public List<DailyQuestSlot> loadPlanSlots() {
        List<DailyQuestSlot> out = new ArrayList<>();
        TestPlanTestDAO dao = new TestPlanTestDAO();
        List<TestPlanTest> planTests = dao.loadAll(0, true, true);
        if (planTests == null || planTests.isEmpty()) return out;

        for (TestPlanTest planTest : planTests) {
            DailyQuestSlot slot = buildPlanSlot(planTest);
            if (slot != null) out.add(slot);
        }
        return out;
    }

    /**
     * Loads recommendation-driven daily quest slots.
     *
     * @param excludedCodes codes to skip when generating recommendations (typically the codes
     *                      of the plan slots already shown). Their count is subtracted from the
     *                      cap of {@link PrefManager#getDailyQuestMaxRecommendations()}.
     * @return a list of at most {@link PrefManager#getDailyQuestMaxRecommendations()} slots
     * minus the number of excluded codes, respecting the persisted "today" cache. Generation
     * happens only when no rows exist yet for today.
     */
    public List<DailyQuestSlot> loadRecommendedSlots(List<String> excludedCodes) {
        // The cap shrinks by one for every excluded code, so with a cap of 5 and 2 plan codes only
        // 3 recommended slots are returned; a cap at or below the excluded count returns an empty
        // list without touching the database.
        int cap = PrefManager.getInstance().getDailyQuestMaxRecommendations();
        int allowed = cap - (excludedCodes != null ? excludedCodes.size() : 0);
        if (allowed <= 0) return new ArrayList<>();

        DailyQuestDAO dao = new DailyQuestDAO();
        List<DailyQuest> today = dao.loadAllToday();
        // Rows are generated only on the first call of the day; later calls reuse the stored rows
        // even if the recommendations or the excluded codes have changed since.
        if (today.isEmpty()) {
            today = generateAndPersistRecommendedRows(dao, excludedCodes);
        }

        List<DailyQuestSlot> out = new ArrayList<>();
        for (DailyQuest row : today) {
            TestRecommendation rec = buildRecommendationFromRow(row);
            if (rec != null) out.add(new DailyQuestSlot(rec, row.isCompleted(), row.getTestId()));
        }
        // Trimming happens after loading, so rows beyond the allowed count stay in the database
        // and can reappear when fewer codes are excluded.
        return out.size() > allowed ? out.subList(0, allowed) : out;
    }

    // ----------------------------------------------------------------------------- Internals

    private boolean hasAnyPlanTestToday() {
        TestPlanTestDAO dao = new TestPlanTestDAO();
        return dao.getTests4TodayCount() > 0;
    }

    private DailyQuestSlot buildPlanSlot(TestPlanTest planTest) {
        QuestionSet qs = ContentLoader.loadQuestionSetFromCode(planTest.getCode());
        if (qs == null) return null;
        TestRecommendation rec = new TestRecommendation(
            planTest.getTestName(),
            qs.getCategory(),
            qs.getCategoryId(),
            0,
            planTest.getCode(),
            QUESTION_COUNT,
            qs.getDescription(),
            REASON_STUDY_PLAN,
            false,
            qs.getPaidCode() != null && !qs.getPaidCode().equals("")
        );
        rec.setReasonType(TestRecommendation.ReasonType.STUDY_PLAN);
        rec.setTestPlanTestId(planTest.getId());
        // A plan test counts as completed as soon as a test id above zero is recorded for it.
        boolean completed = planTest.getTestId() > 0;
        return new DailyQuestSlot(rec, completed, planTest.getTestId());
    }

    private List<DailyQuest> generateAndPersistRecommendedRows(DailyQuestDAO dao, List<String> excludedCodes) {
        List<TestRecommendation> recs = TestRecommendationBuilder.getInstance().getRecommendations();
        if (recs == null || recs.isEmpty()) return new ArrayList<>();
        long today = Helper.getTodayDateWithoutTime().getTime();

        for (TestRecommendation rec : recs) {
            // Excluded codes are skipped before insertion, so they never reach today's stored
            // rows.
            if (excludedCodes != null && excludedCodes.contains(rec.getCode())) continue;
            DailyQuest row = new DailyQuest();
            row.setDate(today);
            row.setCode(rec.getCode());
            // The reason is stored as the enum ordinal, so reordering ReasonType would change the
            // meaning of rows already saved.
            row.setReason(rec.getReasonType() != null
                ? rec.getReasonType().ordinal()
                : TestRecommendation.ReasonType.EXTENSION.ordinal());
            row.setCategoryId(rec.getCategoryId());
            row.setCategoryIdType(rec.getCategoryIdType());
            row.setCompleted(false);
            row.setCompletedAt(0L);
            row.setTestId(0);
            dao.insert(row);
        }
        // Rows are reloaded from the database so the returned list matches what later calls of the
        // same day will read.
        return dao.loadAllToday();
    }

    private TestRecommendation buildRecommendationFromRow(DailyQuest row) {
        if (row.getCode() == null) return null;
        QuestionSet qs = ContentLoader.getQuestionSetDescriptorFromCode(row.getCode());
        if (qs == null) return null;
        // Any stored reason other than CORRECTION gets the extension text.
        int reasonText = (row.getReason() == TestRecommendation.ReasonType.CORRECTION.ordinal())
            ? R.string.t_recommendation_reason_correction_short
            : R.string.t_recommendation_reason_extension;
        TestRecommendation rec = new TestRecommendation(
            qs.getName(),
            qs.getCategory(),
            row.getCategoryId(),
            row.getCategoryIdType(),
            qs.getCode(),
            QUESTION_COUNT,
            qs.getDescription(),
            AppLib.getContext().getString(reasonText),
            false,
            qs.getPaidCode() != null && !qs.getPaidCode().equals("")
        );
        // The stored ordinal is mapped back through values(); an ordinal outside the enum's range
        // throws ArrayIndexOutOfBoundsException.
        rec.setReasonType(TestRecommendation.ReasonType.values()[row.getReason()]);
        return rec;
    }
}
