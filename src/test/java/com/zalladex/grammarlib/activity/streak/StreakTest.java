package com.zalladex.grammarlib.activity.streak;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalladex.grammarlib.AppTest;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.activity.test.TestFinishedActivity;
import com.zalladex.grammarlib.activity.test.TestSelectActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.db.StreakDAO;
import com.zalladex.grammarlib.model.StreakData;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily streak: opting in after a test, a test a day, a missed day covered by a freeze, the end
 * of a streak, and the streak leaderboard.
 * <p>
 * Days pass on the device's clock: the streak's classes (config, db) read the clock Robolectric
 * emulates, whose wall time and monotonic time move together as real time does, which is what
 * the streak's clock-tamper check accepts. The device clock starts at the host's time, the time
 * the server replacement sends in its Date header when the opt-in asks for it.
 */
@Config(instrumentedPackages = {"com.zalladex.grammarlib.config", "com.zalladex.grammarlib.db"})
public class StreakTest extends AppTest {

    @Before
    public void deviceClockAtHostTime() {
        // half a second into the second: the server's time (whole seconds) tells apart from the device's
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() / 1000 * 1000 + 500);
        // notifications allowed, so the opt-in asks for no permission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS);
    }

    @Test
    public void aTestADayKeepsTheStreakAndAMissedDayTakesAFreeze() throws Exception {
        // day 1: leaving the first result screen offers the streak; yes counts today
        ActivityController<TestFinishedActivity> finished = finishATest();
        finished.get().onBackPressed();
        click(dialog(finished.get(), "tag_dialog_yes_no"), R.id.ButtonYes);
        DialogFragment milestone = dialog(finished.get(), "milestone_dialog");
        assertEquals("1 day streak!", ((TextView) milestone.getDialog().findViewById(R.id.TextViewHeader)).getText().toString());
        click(milestone, R.id.ButtonOk);
        assertTrue(finished.get().isFinishing());
        // the opt-in checked the device clock against the server's time
        assertTrue(waitFor(() -> new StreakDAO().load().getLastKnownServerTimeUtc() % 1000 == 0));
        close(finished);

        // day 2: the next day's test makes it a two-day streak
        nextDays(1);
        close(finishATest());
        assertEquals("Streak: 2 days", ShadowToast.getTextOfLatestToast());
        StreakActivity streak = openStreak();
        assertEquals("Day 2 – next milestone: day 3", text(streak, R.id.StreakStatus));
        assertEquals("\u2714 Today's test is done.", text(streak, R.id.StreakTestStatus));
        assertEquals("0", text(streak, R.id.TextViewFreezeCount));
        // the map: the day-1 dino is unlocked to dig, the day-3 one still locked
        assertEquals(R.drawable.digdino, nodeImage(streak, 0));
        assertEquals(R.drawable.streak_node_locked, nodeImage(streak, 1));

        // day 3: the 3-day milestone unlocks the next node and earns a freeze
        nextDays(1);
        close(finishATest());
        streak = openStreak();
        assertEquals(R.drawable.digdino, nodeImage(streak, 1));
        assertEquals("1", text(streak, R.id.TextViewFreezeCount));

        // day 4 missed: on day 5 the freeze covers it and the streak goes on
        nextDays(2);
        streak = openStreak();
        assertEquals("A streak freeze was used to keep your streak.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(streak, R.id.TextViewFreezeCount));
        assertEquals("Day 4 – next milestone: day 7", text(streak, R.id.StreakStatus));
        close(finishATest());
        assertEquals("Streak: 4 days", ShadowToast.getTextOfLatestToast());

        // days 6 and 7 missed with no freeze left: the streak ends, back to its start button
        nextDays(3);
        streak = openStreak();
        assertEquals(View.VISIBLE, streak.findViewById(R.id.StreakInitialContainer).getVisibility());
        assertEquals("Your streak has ended. You reached the 3-day milestone.", text(streak, R.id.StreakInitialMessage));
    }

    @Test
    public void theStreakLeaderboardListsThePostedResult() throws Exception {
        // opted in on the streak screen, then a test counts the first day: 10 points and 25 for the badge
        StreakActivity streak = openStreak();
        click(streak.findViewById(R.id.ButtonStreakStart));
        click(dialog(streak, "tag_dialog_ok"), R.id.ButtonOk);
        close(finishATest());

        streak = openStreak();
        click(streak.findViewById(R.id.ButtonHall));
        View hall = streak.findViewById(R.id.ContHall);
        assertTrue(waitFor(() -> hall.findViewById(R.id.ProgressBarStreakLeaderboard).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, hall.findViewById(R.id.TextEmpty).getVisibility());
        Button submit = hall.findViewById(R.id.ButtonSubmitStreak);
        assertEquals("Submit 35 points", submit.getText().toString());

        click(submit);
        DialogFragment enterName = dialog(streak, "tag_dialog_enter_user_info");
        // an empty name is refused, also when OK is pressed again
        EditText name = enterName.getDialog().findViewById(R.id.EditTextName);
        name.setText("");
        click(enterName, R.id.ButtonOK);
        click(enterName, R.id.ButtonOK);
        assertTrue(enterName.getDialog().isShowing());
        assertEquals("", name.getText().toString());
        name.setText("Dino");
        // a submit that fails leaves the button to submit again
        AbstractRestClientOKHttp.serverUrl = server.getBaseUrl() + "missing/";
        click(enterName, R.id.ButtonOK);
        assertTrue(waitFor(() -> submit.getVisibility() == View.VISIBLE));
        assertEquals("Submit 35 points", submit.getText().toString());
        assertTrue(submit.isEnabled());
        AbstractRestClientOKHttp.serverUrl = server.getBaseUrl();
        click(submit);
        assertTrue(waitFor(() -> hall.findViewById(R.id.ContStreakLeaderboardList).getVisibility() == View.VISIBLE));
        ViewGroup list = hall.findViewById(R.id.ContStreakLeaderboardList);
        assertEquals(1, list.getChildCount());
        assertEquals("1", text(list.getChildAt(0), R.id.TextRank));
        assertEquals("Dino", text(list.getChildAt(0), R.id.TextNick));
        assertEquals("35", text(list.getChildAt(0), R.id.TextPoints));
        assertEquals("1", text(hall, R.id.TextHeaderRank));
        assertEquals("Dino", text(hall, R.id.TextHeaderNickname));
        assertEquals("35", text(hall, R.id.TextHeaderPoints));
        assertFalse(submit.isEnabled());
    }

    @Test
    public void theFinalBadgeDialogClosedBeforeItsConfettiLeavesNothingPending() {
        StreakDAO dao = new StreakDAO();
        dao.optIn(TimeZone.getDefault().getID());
        StreakData data = dao.load();
        data.setBadgesBits(~0);
        dao.insertOrUpdate(data);
        ActivityController<StreakActivity> streak = Robolectric.buildActivity(StreakActivity.class).setup();
        dialog(streak.get(), "tag_dialog_ok");
        close(streak);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Days pass on the device's clock (wall and monotonic time alike), to nine in the morning of that day. */
    private static void nextDays(int days) {
        Calendar morning = Calendar.getInstance();
        morning.setTimeInMillis(ShadowSystem.currentTimeMillis());
        morning.add(Calendar.DAY_OF_MONTH, days);
        morning.set(Calendar.HOUR_OF_DAY, 9);
        ShadowSystemClock.advanceBy(Duration.ofMillis(morning.getTimeInMillis() - ShadowSystem.currentTimeMillis()));
        shadowOf(getMainLooper()).idle();
    }

    /** A test taken from its topic's list, every question answered with the first button, up to its result screen. */
    private static ActivityController<TestFinishedActivity> finishATest() {
        Intent selectIntent = new Intent(RuntimeEnvironment.getApplication(), TestSelectActivity.class)
                .putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, ContentLoader.getQuestionCategoryDescriptor().get(0));
        ActivityController<TestSelectActivity> select = Robolectric.buildActivity(TestSelectActivity.class, selectIntent).setup();
        ListView sets = select.get().findViewById(R.id.ListViewQuestionSets);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        sets.performItemClick(sets.getAdapter().getView(0, null, sets), 0, sets.getItemIdAtPosition(0));
        Intent testIntent = shadowOf(select.get()).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), testIntent.getComponent().getClassName());
        close(select);

        ActivityController<TestActivity> test = Robolectric.buildActivity(TestActivity.class, testIntent).setup();
        for (int i = 0; i < 100 && !test.get().isFinishing(); i++) {
            click(test.get().findViewById(R.id.Button1));
            click(test.get().findViewById(R.id.ImgNext));
        }
        assertTrue(test.get().isFinishing());
        Intent result = shadowOf(test.get()).getNextStartedActivity();
        assertEquals(TestFinishedActivity.class.getName(), result.getComponent().getClassName());
        close(test);
        return Robolectric.buildActivity(TestFinishedActivity.class, result).setup();
    }

    /** The streak screen, opened from the main menu's entry. */
    private static StreakActivity openStreak() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup menu = main.get().findViewById(R.id.ContMenu);
        View entry = null;
        for (int i = 0; i < menu.getChildCount(); i++)
            if ("Streak".equals(((Button) menu.getChildAt(i)).getText().toString()))
                entry = menu.getChildAt(i);
        click(entry);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(StreakActivity.class.getName(), intent.getComponent().getClassName());
        close(main);
        return Robolectric.buildActivity(StreakActivity.class, intent).setup().get();
    }

    /** The drawable of a map node (the map's FrameLayout holds the map view, then the nodes' views). */
    private static int nodeImage(StreakActivity streak, int node) {
        FrameLayout map = (FrameLayout) ((ViewGroup) streak.findViewById(R.id.MapContainer)).getChildAt(0);
        int seen = 0;
        for (int i = 1; i < map.getChildCount(); i++)
            if (map.getChildAt(i) instanceof ImageView && map.getChildAt(i).isClickable() && seen++ == node)
                return shadowOf(((ImageView) map.getChildAt(i)).getDrawable()).getCreatedFromResId();
        throw new AssertionError("no map node " + node);
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private static void click(DialogFragment dialog, int id) {
        click(dialog.getDialog().findViewById(id));
    }

    /** Clicks after the screens' click guards have passed. */
    private static void click(View view) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(view);
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void close(ActivityController<? extends Activity> controller) {
        controller.pause().stop().destroy();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
