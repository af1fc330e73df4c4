/*
 * Plays the zoo reward flow through real screens. finishTest() takes one test with a chosen number
 * of wrong answers and opens the result screen, where the earned nuts are counted. Once six nuts
 * are collected, the test opens the zoo and taps a premium animal, which only leads to the buy
 * dialog, and then a free animal, which is paid for. The zoo is then rebuilt with the full product
 * owned. Checks read visibility, texts and the drawable resource each image was made from.
 * ZooManager and ProdManager state carries over between the steps.
 */
package com.zalladex.grammarlib.activity.zoo;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalladex.grammarlib.AppTest;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.DialogBuy;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.activity.test.TestBaseActivity;
import com.zalladex.grammarlib.activity.test.TestFinishedActivity;
import com.zalladex.grammarlib.activity.test.TestSelectActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.ZooManager;
import com.zalladex.grammarlib.config.enums.EnumAnimals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The zoo job: finished tests earn nuts by their grade, 6 nuts take in an animal of the user's
 * choice, and the premium animals stay caged without the full product.
 */
public class ZooTest extends AppTest {

    /**
     * The answer buttons in order: index i is the button for answer number i + 1, matching the
     * 1-based correct index read in finishTest().
     */
    private static final int[] ANSWER_BUTTONS = {R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4,
            R.id.Button5, R.id.Button6, R.id.Button7, R.id.Button8};

    @Test
    public void nutsFromGradesTakeInAFreeAnimalWhilePremiumAnimalsStayCaged() throws Exception {
        // an A on the first test of the day: 2 + 1 nuts; a B (84 %): 1 nut; another A: 2 nuts
        TestFinishedActivity finished = finishTest(0);
        // The first result screen already shows the nut count, but the zoo button stays hidden at
        // 3 nuts.
        assertEquals("3", text(finished, R.id.TextViewNutsCount));
        assertEquals(View.GONE, finished.findViewById(R.id.ImageViewOpenZoo).getVisibility());
        finished = finishTest(2);
        assertEquals("4", text(finished, R.id.TextViewNutsCount));
        finished = finishTest(0);
        assertEquals("6", text(finished, R.id.TextViewNutsCount));

        // At 6 nuts the result screen offers the zoo, and tapping it starts the zoo list.
        click(finished.findViewById(R.id.ImageViewOpenZoo));
        Intent zooIntent = shadowOf(finished).getNextStartedActivity();
        assertEquals(ZooListActivity.class.getName(), zooIntent.getComponent().getClassName());
        ZooListActivity zoo = Robolectric.buildActivity(ZooListActivity.class, zooIntent).setup().get();
        assertEquals("6", text(zoo, R.id.TextViewNutsCount));
        // Collected nuts are drawn as filled nut images, starting from the first slot.
        assertEquals(R.drawable.nut, imageOf(zoo, R.id.Nut1));
        assertEquals(View.VISIBLE, zoo.findViewById(R.id.ZooAnimalUnlock).getVisibility());

        // the owl (premium) sits in a cage: tapping it offers the full product, no nuts are spent
        assertEquals(View.VISIBLE, zoo.findViewById(R.id.imageAnimalBottomLock1).getVisibility());
        click(zoo.findViewById(R.id.imageAnimalBottom1));
        DialogFragment premium = shownDialog(zoo, "tag_dialog_ok");
        assertEquals(zoo.getString(R.string.t_animal_premium_message), text(premium.getView(), R.id.TextViewHeader));
        // The dialog history is cleared, so the latest dialog afterwards can only be the one
        // opened by the Ok button.
        ShadowDialog.reset();
        click(premium.getView().findViewById(R.id.ButtonOk));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogBuy);
        ShadowDialog.getLatestDialog().dismiss();
        // Refusing the purchase leaves the six nuts untouched.
        assertEquals(6, ZooManager.getInstance().getCollectedNuts());

        // the alpaca (free) is taken in for 6 nuts
        assertEquals(R.drawable.zoo_alpaca_gr, imageOf(zoo, R.id.imageAnimalTop1));
        click(zoo.findViewById(R.id.imageAnimalTop1));
        // The free animal asks first. Yes spends the nuts, and the extra idle lets the reward
        // dialog appear.
        click(shownDialog(zoo, "tag_dialog_yes_no").getView().findViewById(R.id.ButtonYes));
        idle();
        DialogFragment reward = shownDialog(zoo, "tag_dialog_zoo_animal_reward");
        assertEquals(EnumAnimals.ALPACA, reward.getArguments().getSerializable("animal_object"));
        assertEquals(R.drawable.zoo_alpaca, imageOf(zoo, R.id.imageAnimalTop1));
        assertEquals("0", text(zoo, R.id.TextViewNutsCount));
        // All six nuts were spent, so the last slot shows the grey image and the unlock hint is
        // gone.
        assertEquals(R.drawable.nut_grey, imageOf(zoo, R.id.Nut6));
        assertEquals(View.GONE, zoo.findViewById(R.id.ZooAnimalUnlock).getVisibility());
        assertEquals(List.of(EnumAnimals.ALPACA), ZooManager.getInstance().getCollectedAnimals());

        // with the full product the premium animals leave their cages
        ProdManager.storeOwnedProduct(ProdManager.ITEM_PCKG_1);
        ZooListActivity fullZoo = Robolectric.buildActivity(ZooListActivity.class).setup().get();
        assertEquals(View.GONE, fullZoo.findViewById(R.id.imageAnimalBottomLock1).getVisibility());
        assertEquals(R.drawable.zoo_alpaca, imageOf(fullZoo, R.id.imageAnimalTop1));
    }

    /**
     * Takes the first test of the first topic from its selection screen, answering wrongly as
     * many times as given, and opens the result screen it leads to.
     */
    private static TestFinishedActivity finishTest(int errors) throws Exception {
        // The first category from ContentLoader is passed in, so each run takes the same first
        // test of the same topic.
        Intent selectIntent = new Intent(RuntimeEnvironment.getApplication(), TestSelectActivity.class)
                .putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, ContentLoader.getQuestionCategoryDescriptor().get(0));
        TestSelectActivity select = Robolectric.buildActivity(TestSelectActivity.class, selectIntent).setup().get();
        ListView sets = select.findViewById(R.id.ListViewQuestionSets);
        idle();
        // The click passes a real row view and the adapter's item id, since the selection screen
        // may read either.
        sets.performItemClick(sets.getAdapter().getView(0, null, sets), 0, sets.getItemIdAtPosition(0));
        Intent testIntent = shadowOf(select).getNextStartedActivity();
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class, testIntent).setup();
        TestActivity test = controller.get();
        // The private correctAnswerIndex of TestBaseActivity is read by reflection. This lets the
        // test pick right or wrong answers on purpose.
        Field correct = TestBaseActivity.class.getDeclaredField("correctAnswerIndex");
        correct.setAccessible(true);
        // Steps go on until the test activity finishes after its last question. The first errors
        // steps are answered wrongly.
        for (int step = 0; !test.isFinishing(); step++) {
            idle();
            int right = correct.getInt(test);
            // A wrong answer is right % 2 + 1, which always differs from right: 1 gives 2, 2 gives
            // 1, 3 gives 2. The 1-based number is then turned into an array index.
            click(test.findViewById(ANSWER_BUTTONS[(step < errors ? right % 2 + 1 : right) - 1]));
            click(test.findViewById(R.id.ImgNext));
        }
        Intent result = shadowOf(test).getNextStartedActivity();
        // The finished test activity is torn down, so the next finishTest() starts from a fresh
        // one.
        controller.pause().stop().destroy();
        assertEquals(TestFinishedActivity.class.getName(), result.getComponent().getClassName());
        return Robolectric.buildActivity(TestFinishedActivity.class, result).setup().get();
    }

    private static DialogFragment shownDialog(FragmentActivity activity, String tag) {
        idle();
        // The dialog fragment is found by its tag after idling, once the pending fragment
        // transaction has been committed.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private static int imageOf(FragmentActivity activity, int id) {
        // This returns the resource id that the view's drawable was created from, so images
        // compare directly with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks after the screens' click guards have passed. */
    private static void click(View view) {
        // Idling a second before each tap lets delayed posts and the screens' time-based click
        // guards pass.
        idle();
        assertNotNull(view);
        view.performClick();
    }

    private static void idle() {
        // Unlike a plain idle, this moves looper time forward one second and runs the tasks that
        // come due in it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
