/*
 * Runs the app's test flows end to end in Robolectric by following started intents from screen to
 * screen. Each screen is built from the intent the previous one started, through open or
 * startedTest. answerAll reads the test screen's correct-answer index for each question and clicks
 * either it or a shifted wrong one. It collects the questions shown so the tests can check their
 * sets, counts and order. Content comes from ContentLoader's categories, and the full product is
 * stored through ProdManager partway through a test where a flow needs it.
 */
package com.zalladex.grammarlib.activity.test;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zalladex.grammarlib.AppTest;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.DialogBuy;
import com.zalladex.grammarlib.activity.learn.LearnMainActivity;
import com.zalladex.grammarlib.activity.learn.LearnSelectActivity;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.activity.placement.PlacementTestFinishedActivity;
import com.zalladex.grammarlib.activity.results.ResultsDetailActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.db.UserTestDAO;
import com.zalladex.grammarlib.model.Question;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.UserTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taking a test, its result, the errors tab, the placement test, learning a topic, the search and
 * the rating panel, each driven from the screens a user goes through.
 */
public class TestJobsTest extends AppTest {

    /**
     * Answer button ids by position. answerAll indexes this with a 1-based answer, so answer 1 is
     * Button1 and at most eight options can be answered.
     */
    private static final int[] ANSWER_BUTTONS = {R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4,
            R.id.Button5, R.id.Button6, R.id.Button7, R.id.Button8};

    @Test
    public void pickATopicTakeATestAndSeeItsGradeAndAnswers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMenu(main, "Tests");
        TestDescriptorActivityWithTabs tabs = open(main, TestDescriptorActivityWithTabs.class);
        tapRow(listOf(tabs, TestDescriptorFragmentTopicsView.class), 1);  // Verb tenses
        TestSelectActivity select = open(tabs, TestSelectActivity.class);
        tapRow(select.findViewById(R.id.ListViewQuestionSets), 0);      // Present simple and continuous

        List<Question> shown = new ArrayList<>();
        // Steps 0, 1 and 2 are answered wrongly, which gives the 3 errors checked below.
        Intent result = answerAll(startedTest(select), Set.of(0, 1, 2), shown);
        // 20 questions by default, as many as the set has
        assertEquals(12, shown.size());
        for (Question q : shown)
            assertEquals("ten1", q.getQuestionSetCode());

        // 3 errors of 12 is 75 %, a C ("Good") in the grades of the English app
        assertEquals(TestFinishedActivity.class.getName(), result.getComponent().getClassName());
        TestFinishedActivity finished = Robolectric.buildActivity(TestFinishedActivity.class, result).setup().get();
        assertEquals("Good", text(finished, R.id.TextViewTestResult));
        assertEquals(R.drawable.grade_c, shadowOf(((ImageView) finished.findViewById(R.id.ImageGrade)).getDrawable()).getCreatedFromResId());
        assertEquals("75% correct", text(finished, R.id.TextViewCorrectPercent));
        assertEquals("3", text(finished, R.id.TextViewErrorCnt));

        // Reading the stored result back shows that the result screen's numbers were saved, not
        // only shown.
        List<UserTest> stored = new UserTestDAO().loadAll(0);
        assertEquals(1, stored.size());
        assertEquals("Present simple and continuous", stored.get(0).getTestName());
        assertEquals(3, stored.get(0).getErrorCount());
        assertEquals(12, stored.get(0).getQuestionCount());

        // Showing the answers finishes the result screen and passes the stored test's id to the
        // detail screen.
        click(finished.findViewById(R.id.ButtonShowTestResult));
        Intent detailIntent = shadowOf(finished).getNextStartedActivity();
        assertEquals(stored.get(0).getTestId(), detailIntent.getIntExtra(Constants.BUNDLE_TEST_ID, 0));
        assertTrue(finished.isFinishing());
        ResultsDetailActivity detail = Robolectric.buildActivity(ResultsDetailActivity.class, detailIntent).setup().get();
        assertEquals("Errors: 3 of 12 questions", text(detail, R.id.TextViewTestErrors));
        ListView answers = detail.findViewById(R.id.ListViewQuestions);
        assertEquals(12, answers.getAdapter().getCount());
        int wrongShown = 0;
        // Every row shows the user's answer, and only wrong rows also show the correct one, so
        // exactly 3 rows do.
        for (int i = 0; i < 12; i++) {
            View row = answers.getAdapter().getView(i, null, answers);
            assertTrue(text(row, R.id.TextViewAnswer).startsWith("Your answer: "));
            if (row.findViewById(R.id.TextViewCorrectAnswer).getVisibility() == View.VISIBLE)
                wrongShown++;
        }
        assertEquals(3, wrongShown);
    }

    @Test
    public void aPaidSetOpensTheCartInsteadOfTheTest() {
        TestSelectActivity select = Robolectric.buildActivity(TestSelectActivity.class, selectIntent(2)).setup().get();
        ListView sets = select.findViewById(R.id.ListViewQuestionSets);
        // Reset before the tap, so getLatestDialog can only be a dialog this tap opened.
        ShadowDialog.reset();
        tapRow(sets, 1);  // Comparatives and superlatives, paid
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogBuy);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No test screen was started for the paid set.
        assertNull(shadowOf(select).getNextStartedActivity());

        tapRow(sets, 0);  // Prepositions, free
        Intent started = shadowOf(select).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theErrorsTabPractisesTheStoredWrongAnswersOnlyWithTheFullProduct() {
        TestSelectActivity select = Robolectric.buildActivity(TestSelectActivity.class, selectIntent(1)).setup().get();
        tapRow(select.findViewById(R.id.ListViewQuestionSets), 0);
        List<Question> firstTest = new ArrayList<>();
        // Steps 2, 5 and 7 are wrong, and the ids of those questions are what the errors test must
        // later offer.
        answerAll(startedTest(select), Set.of(2, 5, 7), firstTest);
        Set<Integer> wrongIds = Set.of(firstTest.get(2).getId(), firstTest.get(5).getId(), firstTest.get(7).getId());

        // With BUNDLE_PICKED_OPTION false the tabbed screen has three pages, the third being My
        // errors.
        Intent tabsIntent = new Intent(RuntimeEnvironment.getApplication(), TestDescriptorActivityWithTabs.class)
                .putExtra(Constants.BUNDLE_PICKED_OPTION, false);
        TestDescriptorActivityWithTabs tabs = Robolectric.buildActivity(TestDescriptorActivityWithTabs.class, tabsIntent).setup().get();
        ViewPager pager = tabs.findViewById(R.id.ViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("My errors", pager.getAdapter().getPageTitle(2).toString());
        pager.setCurrentItem(2);
        ListView errorCategories = listOf(tabs, TestDescriptorFragmentErrorsView.class);

        tapRow(errorCategories, 1);  // Verb tenses, without the full product
        assertNull(shadowOf(tabs).getNextStartedActivity());
        // Climbs the list's parents until one contains the purchase container, which sits outside
        // the list's own branch.
        View errorsTab = (View) errorCategories.getParent();
        while (errorsTab.findViewById(R.id.ContPurchaseFull) == null)
            errorsTab = (View) errorsTab.getParent();
        assertEquals(View.VISIBLE, errorsTab.findViewById(R.id.ContPurchaseFull).getVisibility());
        click(errorsTab.findViewById(R.id.ButtonBuyFull));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogBuy);

        // With the full package owned, the same tap opens the selection screen for the errors.
        ProdManager.storeOwnedProduct(ProdManager.ITEM_PCKG_1);
        tapRow(errorCategories, 1);
        TestSelectActivity errorsSelect = open(tabs, TestSelectActivity.class);
        tapRow(errorsSelect.findViewById(R.id.ListViewQuestionSets), 0);
        List<Question> errorsTest = new ArrayList<>();
        // Every answer is right here. The errors test holds exactly the 3 stored wrong questions,
        // compared by id as a set, so their order is not checked.
        answerAll(startedTest(errorsSelect), Set.of(), errorsTest);
        Set<Integer> practised = new HashSet<>();
        for (Question q : errorsTest)
            practised.add(q.getId());
        assertEquals(3, errorsTest.size());
        assertEquals(wrongIds, practised);
    }

    @Test
    public void aPlacementTestGoesFromEasyToHardAndEndsOnItsOwnResultScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMenu(main, "Placement test: Elementary");
        List<Question> shown = new ArrayList<>();
        // Only step 9, the last of 10, is wrong, giving 90 %.
        Intent result = answerAll(startedTest(main), Set.of(9), shown);
        assertEquals(10, shown.size());
        // No question may come from cmp1, and difficulty must never drop from one question to the
        // next.
        for (int i = 0; i < shown.size(); i++) {
            assertFalse("cmp1 is left out of the placement", "cmp1".equals(shown.get(i).getQuestionSetCode()));
            if (i > 0)
                assertTrue(shown.get(i - 1).getDifficulty() <= shown.get(i).getDifficulty());
        }

        assertEquals(PlacementTestFinishedActivity.class.getName(), result.getComponent().getClassName());
        PlacementTestFinishedActivity finished = Robolectric.buildActivity(PlacementTestFinishedActivity.class, result).setup().get();
        assertEquals("Excellent!", text(finished, R.id.TextViewTestResult));
        assertEquals("Errors: 1 of 10 questions\n(90% correct)", text(finished, R.id.TextViewTestErrors));
        // The placement result is stored like any other test, with its single error.
        assertEquals(1, new UserTestDAO().loadAll(0).get(0).getErrorCount());
        click(finished.findViewById(R.id.ButtonClose));
        assertTrue(finished.isFinishing());
    }

    @Test
    public void learningATopicOpensItsSetAndStartsItsTest() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMenu(main, "Learn");
        TestDescriptorActivity topics = open(main, TestDescriptorActivity.class);
        tapRow(topics.findViewById(R.id.ListViewDescriptor), 1);  // Verb tenses
        Intent learnSelect = shadowOf(topics).getNextStartedActivity();
        assertEquals(LearnSelectActivity.class.getName(), learnSelect.getComponent().getClassName());
        // The group's id 2 confirms that row 1 was Verb tenses.
        QuestionSetGroup group = (QuestionSetGroup) learnSelect.getSerializableExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP);
        assertEquals(2, group.getId());

        // the lessons are hidden content, so the set opens in its no-lesson state
        Intent learnIntent = new Intent(RuntimeEnvironment.getApplication(), LearnMainActivity.class)
                .putExtra(Constants.BUNDLE_OBJ_QUESTION_SET, group.getItems().get(1))
                .putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, group);
        LearnMainActivity learn = Robolectric.buildActivity(LearnMainActivity.class, learnIntent).setup().get();
        assertEquals(View.VISIBLE, learn.findViewById(R.id.ContNoTheory).getVisibility());
        click(learn.findViewById(R.id.ButtonStartTest));
        Intent started = shadowOf(learn).getNextStartedActivity();
        // The started test carries FLAG_ACTIVITY_NO_HISTORY, and the learn screen finishes itself.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        assertTrue(learn.isFinishing());
        List<Question> shown = new ArrayList<>();
        answerAll(Robolectric.buildActivity(TestActivity.class, started).setup(), Set.of(), shown);
        // All 12 questions come from ten2, the set that was opened.
        assertEquals(12, shown.size());
        for (Question q : shown)
            assertEquals("ten2", q.getQuestionSetCode());
    }

    @Test
    public void searchingAWordListsItsSetAndOpensIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((SearchView) main.findViewById(R.id.SearchView)).setQuery("finished", true);
        ListView results = main.findViewById(R.id.ListViewSearch);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("Past simple", text(row, R.id.TextViewLevel1));
        assertEquals("Verb tenses", text(row, R.id.TextViewLevel3));

        // The row opens the selection screen with ten2 in the set-code extra, while the group it
        // passes still lists both of its sets.
        row.performClick();
        Intent tests = shadowOf(main).getNextStartedActivity();
        assertEquals(TestSelectActivity.class.getName(), tests.getComponent().getClassName());
        assertEquals("ten2", tests.getStringExtra(Constants.BUNDLE_QUESTION_SET_CODE));
        assertEquals(2, ((QuestionSetGroup) tests.getSerializableExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP)).getId());
        TestSelectActivity select = Robolectric.buildActivity(TestSelectActivity.class, tests).setup().get();
        assertEquals(2, ((ListView) select.findViewById(R.id.ListViewQuestionSets)).getAdapter().getCount());

        // The row's theory button opens learning for the same set instead.
        row.findViewById(R.id.ButtonOpenTheory).performClick();
        Intent theory = shadowOf(main).getNextStartedActivity();
        assertEquals(LearnSelectActivity.class.getName(), theory.getComponent().getClassName());
        assertEquals("ten2", theory.getStringExtra(Constants.BUNDLE_QUESTION_SET_CODE));
    }

    @Test
    public void ratingYesThenYesOpensTheStorePage() {
        // a store app is installed
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        // Registering an activity with a market-scheme VIEW filter makes the store page
        // resolvable. The second Yes then starts that page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, filter);

        TestFinishedActivity finished = finishedWithRatingPanel();
        click(finished.findViewById(R.id.ButtonRatingYes));
        assertEquals("Would you rate the app in the store?", text(finished, R.id.TextViewRating));
        click(finished.findViewById(R.id.ButtonRatingYes));
        Intent started = shadowOf(finished).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=" + finished.getPackageName(), started.getDataString());
        assertEquals(View.GONE, finished.findViewById(R.id.ContRating).getVisibility());
        // The stored answer makes the rating choice persist beyond this screen.
        assertEquals(Constants.RATE_US_YES, PrefManager.getInstance().getRateUs());
    }

    @Test
    public void ratingNoThenYesOpensTheFeedbackMail() {
        TestFinishedActivity finished = finishedWithRatingPanel();
        // No switches the question to feedback, and Yes then starts a chooser that wraps a mailto
        // SENDTO intent.
        click(finished.findViewById(R.id.ButtonRatingNo));
        assertEquals("Would you tell us what we could do better?", text(finished, R.id.TextViewRating));
        click(finished.findViewById(R.id.ButtonRatingYes));
        Intent chooser = shadowOf(finished).getNextStartedActivity();
        // The mail intent sits inside the chooser's EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Feedback: Grammar", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(View.GONE, finished.findViewById(R.id.ContRating).getVisibility());
    }

    /** The result screen of a well done test after the third launched one, where the panel asks. */
    private TestFinishedActivity finishedWithRatingPanel() {
        // Three launched tests are counted beforehand, so the panel's condition holds when this
        // result screen opens.
        for (int i = 0; i < 3; i++)
            PrefManager.getInstance().addTestsLaunchedCount();
        TestSelectActivity select = Robolectric.buildActivity(TestSelectActivity.class, selectIntent(0)).setup().get();
        tapRow(select.findViewById(R.id.ListViewQuestionSets), 0);
        // Every answer is right, giving the well-done result the panel needs.
        Intent result = answerAll(startedTest(select), Set.of(), new ArrayList<>());
        TestFinishedActivity finished = Robolectric.buildActivity(TestFinishedActivity.class, result).setup().get();
        assertEquals(View.VISIBLE, finished.findViewById(R.id.ContRating).getVisibility());
        assertEquals("Are you enjoying Grammar?", text(finished, R.id.TextViewRating));
        return finished;
    }

    /** The test selection screen of a category, as the topics tab opens it. */
    private static Intent selectIntent(int categoryIndex) {
        return new Intent(RuntimeEnvironment.getApplication(), TestSelectActivity.class)
                .putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, ContentLoader.getQuestionCategoryDescriptor().get(categoryIndex));
    }

    /** The test screen the given screen has just started. */
    private static ActivityController<TestActivity> startedTest(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TestActivity.class, intent).setup();
    }

    /**
     * Answers every question on the test screen, wrongly at the given steps, each followed by the
     * Next button; collects the questions shown and returns the intent of the result screen.
     */
    private static Intent answerAll(ActivityController<TestActivity> controller, Set<Integer> wrongSteps, List<Question> shown) {
        TestActivity activity = controller.get();
        // The count is read once: the loop takes exactly that many steps, then expects the
        // activity to have finished.
        int count = activity.getTest().getQuestionCount();
        for (int step = 0; step < count; step++) {
            Question q = activity.getTest().getCurrentQuestion();
            shown.add(q);
            // correctAnswerIndex is 1-based, as ANSWER_BUTTONS[answer - 1] shows.
            int answer = activity.correctAnswerIndex;
            if (wrongSteps.contains(step))
                answer = answer % q.getOptions().size() + 1;
            click(activity.findViewById(ANSWER_BUTTONS[answer - 1]));
            // The yes/no image confirms the app judged the answer as intended before the test
            // moves on.
            assertEquals(wrongSteps.contains(step) ? R.drawable.no : R.drawable.yes,
                    shadowOf(((ImageView) activity.findViewById(R.id.ImageViewYesNo)).getDrawable()).getCreatedFromResId());
            click(activity.findViewById(R.id.ImgNext));
        }
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getNextStartedActivity();
        // The test activity is destroyed before the result screen is built from the returned
        // intent.
        controller.pause().stop().destroy();
        return result;
    }

    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static ListView listOf(FragmentActivity activity, Class<? extends Fragment> tab) {
        // Idling commits the tabs' fragment transactions, so getFragments holds them.
        shadowOf(getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f))
                return f.getView().findViewById(R.id.ListViewDescriptor);
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static void tapRow(ListView list, int position) {
        // A second of idling lets the list fill and the screen accept the tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performItemClick hands the listener a freshly built row together with its position and
        // item id, as a real tap would.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static void clickMenu(MainActivity main, String title) {
        ViewGroup menu = main.findViewById(R.id.ContMenu);
        for (int i = 0; i < menu.getChildCount(); i++)
            if (title.equals(((Button) menu.getChildAt(i)).getText().toString())) {
                click(menu.getChildAt(i));
                return;
            }
        throw new AssertionError("no menu entry " + title);
    }

    /** Clicks after the screens' click guards have passed. */
    private static void click(View view) {
        // No idle follows the click; the work it posts runs at the next helper's leading idle.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(view);
        view.performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
