/*
 * Checks the daily quest screen against stored state. Results and plans are created through the
 * model classes, and the activity is awaited until loading ends before its cards' pagers, ribbons,
 * checks and buttons are read. answer stands in for finishing a test: it runs a Test object
 * through and stores it without opening TestActivity. Pausing and then resuming the controller
 * makes the screen show the new state. The public static helpers are shared with other tests;
 * PreferencesTest imports answer.
 */
package com.zalladex.grammarlib.activity.quest;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppTest;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.DialogBuy;
import com.zalladex.grammarlib.activity.results.ResultsDetailActivity;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.model.Question;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestFactory;
import com.zalladex.grammarlib.model.TestPlan;

import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily quest: today's cards from the plans and the stored results, and the manual picker. */
public class DailyQuestTest extends AppTest {

    @org.junit.Test
    public void todaysCardsComeFromThePlanAndTheResultsAndATestCompletesACard() throws Exception {
        // a weak result in art1 (6 of 10: D) and a plan with ten1 due today
        answer(new TestFactory(EnumTestType.EXAM).createTest(
                ContentLoader.getQuestionCategoryDescriptor().get(0), Arrays.asList("art1"), 10, false), 6);
        // The plan built here gives the plan card exactly one item.
        TestPlan plan = new TestPlan();
        plan.initFromTestResult("Tenses", 2, Arrays.asList("ten1"));
        plan.create();

        ActivityController<DailyQuestActivity> controller = start();
        DailyQuestActivity activity = controller.get();
        View planCard = activity.findViewById(R.id.CardPlan);
        assertEquals("Present simple and continuous", text(planCard, R.id.TextViewTitle));
        // A single plan item, so its counter reads 1/1.
        assertEquals("1/1", text(planCard, R.id.TextViewPagerCounter));
        // recommended: the weak spot art1, then plu1, next in the class's step order
        View recCard = activity.findViewById(R.id.CardRecommended);
        // Two recommended items; the first is the weak result, so it carries the weak-spot ribbon.
        assertEquals("1/2", text(recCard, R.id.TextViewPagerCounter));
        assertEquals("Articles: a, an, the", text(recCard, R.id.TextViewTitle));
        assertEquals("Weak spot", text(recCard, R.id.TextViewRibbon));

        recCard.findViewById(R.id.ButtonStartTest).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());
        // The started intent carries the whole Test object, so the test can be finished here
        // without TestActivity.
        Test test = (Test) started.getSerializableExtra(Constants.BUNDLE_OBJ_TEST);
        // Ten questions, so answering all ten right completes this card.
        assertEquals(10, test.getQuestionCount());
        answer(test, 10);

        // back from the test: the card moves on to the next open slot, the done one is checked
        controller.pause().resume();
        assertEquals("2/2", text(recCard, R.id.TextViewPagerCounter));
        assertEquals("Plural nouns", text(recCard, R.id.TextViewTitle));
        // The new slot is not done yet, so it has no check mark.
        assertEquals(View.GONE, recCard.findViewById(R.id.ImageViewCheck).getVisibility());
        recCard.findViewById(R.id.ImageViewPagerPrev).performClick();
        assertEquals("Articles: a, an, the", text(recCard, R.id.TextViewTitle));
        assertEquals(View.VISIBLE, recCard.findViewById(R.id.ImageViewCheck).getVisibility());
        // Clicking a done card opens its stored result rather than a new test.
        recCard.findViewById(R.id.CardContent).performClick();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultsDetailActivity.class.getName(), result.getComponent().getClassName());
        // The result screen receives the id of the test just stored.
        assertEquals(test.getUserTest().getTestId(), result.getIntExtra(Constants.BUNDLE_TEST_ID, 0));
    }

    @org.junit.Test
    public void withNothingToDoThePickerSeedsTodayFromTheChosenClassAndTopic() throws Exception {
        ActivityController<DailyQuestActivity> controller = start();
        DailyQuestActivity activity = controller.get();
        // With no results and no plan, the screen shows the empty text and hides the recommended
        // card.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.TextViewEmpty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.CardRecommended).getVisibility());
        activity.findViewById(R.id.ButtonChooseGrade).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DailyQuestPickerWizardActivity.class.getName(), intent.getComponent().getClassName());

        DailyQuestPickerWizardActivity picker = Robolectric.buildActivity(DailyQuestPickerWizardActivity.class, intent)
                .setup().get();
        View stepper = picker.findViewById(R.id.StepperLayout);
        ListView classes = stepView(picker, stepper, 0).findViewById(R.id.ListView);
        // Two classes; the click passes 1 as both position and id.
        assertEquals(2, classes.getCount());
        classes.performItemClick(null, 1, 1); // Elementary: ten1, ten2, pre1, cmp1
        click(stepper, "Next");

        ListView topics = stepView(picker, stepper, 1).findViewById(R.id.ListView);
        // Four topics of the class follow a first entry that starts from the class's beginning.
        assertEquals(5, topics.getCount());
        assertTrue(text(topics.getAdapter().getView(0, null, topics), R.id.TextViewName)
                .startsWith("Start from the beginning"));
        // the paid set opens the cart instead of being picked
        ShadowDialog.reset();
        // Position 4 is the paid set, so clicking it opens the cart and picks nothing.
        topics.performItemClick(null, 4, 4);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogBuy);
        topics.performItemClick(null, 2, 2); // ten2
        click(stepper, "Complete");
        assertTrue(picker.isFinishing());
        // Completing the wizard stores the picked class id and finishes the wizard.
        assertEquals(2, PrefManager.getInstance().getDailyQuestPickedClassId());

        // today now runs along the class's step order from the picked topic
        controller.pause().resume();
        View recCard = activity.findViewById(R.id.CardRecommended);
        assertEquals(View.GONE, activity.findViewById(R.id.TextViewEmpty).getVisibility());
        // Three cards follow from the picked topic, the first being Past simple.
        assertEquals("1/3", text(recCard, R.id.TextViewPagerCounter));
        assertEquals("Past simple", text(recCard, R.id.TextViewTitle));
        recCard.findViewById(R.id.ImageViewPagerPrev).performClick();
        assertEquals("Comparatives and superlatives", text(recCard, R.id.TextViewTitle));
        // This card shows the purchase button in place of its start buttons.
        assertEquals(View.VISIBLE, recCard.findViewById(R.id.ButtonPurchase).getVisibility());
        assertEquals(View.GONE, recCard.findViewById(R.id.LinearLayoutButtons).getVisibility());
    }

    /**
     * Builds the activity with the home-source intent, then waits until the loading indicator is
     * gone, since the cards are filled asynchronously.
     */
    private ActivityController<DailyQuestActivity> start() throws Exception {
        ActivityController<DailyQuestActivity> controller = Robolectric.buildActivity(DailyQuestActivity.class,
                DailyQuestActivity.createIntent(RuntimeEnvironment.getApplication(), DailyQuestActivity.SOURCE_HOME)).setup();
        DailyQuestActivity activity = controller.get();
        assertTrue(waitFor(() -> activity.findViewById(R.id.LoadingProgress).getVisibility() == View.GONE));
        return controller;
    }

    /** Runs the test through with the first rightAnswers answers right and the rest wrong, and stores it. */
    public static void answer(Test test, int rightAnswers) {
        test.start();
        int step = 0;
        do {
            Question q = test.getCurrentQuestion();
            // step counts questions already answered, so the first rightAnswers are right; a value
            // above the question count makes all answers right, and 0 makes all wrong.
            boolean right = step++ < rightAnswers;
            // Options are numbered from 1, and a wrong answer takes the next option, wrapping at
            // the end: with 4 options, correct 4 gives 1 and correct 2 gives 3.
            int answer = right ? q.getCorrect() : q.getCorrect() % q.getOptions().size() + 1;
            test.recordAnswer(answer, right);
        } while (test.loadNextQuestion());
        test.stop(true);
    }

    /** The view of a wizard step (the stepper tags each step's fragment). */
    public static View stepView(FragmentActivity activity, View stepper, int position) {
        // The step's fragment must already exist, otherwise findFragmentByTag returns null and
        // getView throws.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("stepper:" + stepper.getId() + ":" + position).getView();
    }

    /** Clicks the stepper's button with that text. */
    public static void click(View stepper, String label) {
        // Moves the Robolectric clock a second forward before each click, so consecutive clicks
        // lie at least a second apart on the app's clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Button button = findButton(stepper, label);
        assertTrue(label, button != null);
        button.performClick();
        // Runs the posted step change before the caller inspects the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first in child order and returns the first Button whose text equals label, or
     * null when none does.
     */
    private static Button findButton(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText()))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i), label);
                if (b != null)
                    return b;
            }
        return null;
    }

    /**
     * Throws if the view is missing or is not a TextView.
     */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
