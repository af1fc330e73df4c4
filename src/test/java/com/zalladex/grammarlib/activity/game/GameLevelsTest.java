/*
 * Plays the "Grammar run" game through its level map with the local server. Level 1 is won and
 * stored, and a wrong answer in level 2 ends that game. A new game through levels 2 and 3 then
 * finishes, and the score is posted and read back from the leaderboard. Screens are built from the
 * intents they start, and timed dialogs are passed by moving the main looper's clock. The right
 * answer is read from private members of TestBaseActivity by reflection.
 */
package com.zalladex.grammarlib.activity.game;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.AppTest;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.activity.test.TestBaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ZooManager;
import com.zalladex.grammarlib.db.UserGameLevelDAO;
import com.zalladex.grammarlib.model.Game;
import com.zalladex.grammarlib.model.GameLevel;
import com.zalladex.grammarlib.model.UserGameLevel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game job: levels of 7 questions with one life, played from the level map, stored level by
 * level, and the final score posted to the game's leaderboard on the server replacement.
 */
public class GameLevelsTest extends AppTest {

    /**
     * The eight answer buttons in order. An answer number n maps to index n - 1; for example,
     * correctAnswerIndex 1 is Button1.
     */
    private static final int[] ANSWER_BUTTONS = {R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4,
            R.id.Button5, R.id.Button6, R.id.Button7, R.id.Button8};

    @Test
    public void levelsAreStoredAndOpenTheNextALostLifeEndsTheGameAndTheScoreGoesToTheLeaderboard() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // clickMenu matches the button text exactly, so this title must equal the menu entry's
        // label.
        clickMenu(main, "Grammar run");
        Intent mapIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(GameLevelActivity.class.getName(), mapIntent.getComponent().getClassName());
        // The controller is kept so the map can be stopped while a level plays, and restarted
        // later to show the new state.
        ActivityController<GameLevelActivity> mapController = Robolectric.buildActivity(GameLevelActivity.class, mapIntent).setup();
        GameLevelActivity map = mapController.get();
        // The game comes from the intent extras, so level names, codes and ids can be compared
        // with what the screens show and store.
        Game game = (Game) mapIntent.getSerializableExtra(Constants.BUNDLE_OBJ_GAME);
        List<GameLevel> levels = game.getLevels();
        assertEquals(3, levels.size());
        assertEquals("Articles and plurals", text(tile(map, 0), R.id.TextViewLevelName));
        // At the start only level 1 is open. Level 2 shows no name and the lock icon.
        assertLocked(tile(map, 1));

        // level 1 played to the end: stored, 3 nuts, and the game goes on to level 2
        GameTestActivity play = startLevel(map, mapController, R.id.ButtonPlayNextLevel, 0);
        playLevel(play, levels.get(0), -1);
        DialogFragment completed = shownDialog(play, "tag_dialog_game_level_completed");
        assertEquals("Level 1/3 completed!", text(completed.getView(), R.id.TextViewLevelCompleted));
        assertEquals(View.VISIBLE, completed.getView().findViewById(R.id.ContNutsReward).getVisibility());
        // Completing a level writes one UserGameLevel row for that level into the DAO's store.
        List<UserGameLevel> stored = new UserGameLevelDAO().loadAll(game.getId());
        assertEquals(1, stored.size());
        assertEquals(levels.get(0).getId(), stored.get(0).getLevelId());
        // A completed level gives 3 nuts; after all three levels below there are 9.
        assertEquals(3, ZooManager.getInstance().getCollectedNuts());
        // The next-level button keeps the same GameTestActivity, so the following playLevel uses
        // the same play screen.
        click(completed.getView().findViewById(R.id.ButtonNextLevel));

        // a wrong answer in level 2 takes the only life: game over, nothing stored, the screen closes
        playLevel(play, levels.get(1), 2);
        // After 1000 ms the game-over dialog shows. After 2000 ms more the streak offer replaces
        // it.
        idle(1000);
        DialogFragment over = shownDialog(play, "tag_dialog_game_level");
        assertEquals("Game over", text(over.getView(), R.id.TextViewLevelNext));
        idle(2000);
        DialogFragment optIn = shownDialog(play, "tag_dialog_yes_no");  // streak offer after a won level
        // Declining the offer is what lets the play screen finish.
        click(optIn.getView().findViewById(R.id.ButtonNo));
        idle(500);
        assertTrue(play.isFinishing());
        // A lost life starts no game-over screen. The store still holds only level 1's row.
        assertNull(shadowOf(play).getNextStartedActivity());
        assertEquals(1, new UserGameLevelDAO().loadAll(game.getId()).size());

        // back on the map after a won level: the rating panel asks once, level 2 is open, level 3 still locked
        mapController.restart().resume();
        assertEquals(View.VISIBLE, map.findViewById(R.id.ContRating).getVisibility());
        assertEquals(1, PrefManager.getInstance().getRatingAskCount());
        assertEquals("Present and places", text(tile(map, 1), R.id.TextViewLevelName));
        // Level 2 is open but not won, so its points text is empty.
        assertEquals("", text(tile(map, 1), R.id.TextViewTotalPoints));
        assertLocked(tile(map, 2));
        // A locked tile starts nothing when tapped.
        click(tile(map, 2));
        assertNull(shadowOf(map).getNextStartedActivity());

        // levels 2 and 3: the last one ends the game on the game over screen
        play = startLevel(map, mapController, R.id.ButtonPlayNextLevel, 1);
        playLevel(play, levels.get(1), -1);
        click(shownDialog(play, "tag_dialog_game_level_completed").getView().findViewById(R.id.ButtonNextLevel));
        playLevel(play, levels.get(2), -1);
        // After the last level, the play screen finishes and starts GameOverActivity instead of
        // showing the completed dialog.
        assertTrue(play.isFinishing());
        Intent overIntent = shadowOf(play).getNextStartedActivity();
        assertEquals(GameOverActivity.class.getName(), overIntent.getComponent().getClassName());
        stored = new UserGameLevelDAO().loadAll(game.getId());
        assertEquals(3, stored.size());
        // 3 nuts for each of 3 levels gives 9.
        assertEquals(9, ZooManager.getInstance().getCollectedNuts());
        // The sum of the stored points of all levels must appear both on the game-over screen and
        // in the leaderboard row.
        int total = 0;
        for (UserGameLevel level : stored)
            total += level.getTotalPoints();

        // post the score under a new name; the leaderboard then lists it from the server
        GameOverActivity gameOver = Robolectric.buildActivity(GameOverActivity.class, overIntent).setup().get();
        assertEquals(String.valueOf(total), text(gameOver.findViewById(android.R.id.content), R.id.TextViewTotalPoints));
        assertEquals("300", text(gameOver.findViewById(android.R.id.content), R.id.TextViewLevelPoints));
        // The leaderboard fragment loads from the server, so the test waits for its adapter. The
        // server starts each test empty, so the list holds no rows.
        assertTrue(waitFor(() -> leaderboard(gameOver).getAdapter() != null));
        assertEquals(0, leaderboard(gameOver).getAdapter().getCount());
        // Clears earlier dialogs, so getLatestDialog returns the name dialog opened by the post
        // button.
        ShadowDialog.reset();
        click(gameOver.findViewById(R.id.ButtonPostResultLeaderboard));
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name field has no id to look up, so the dialog's view tree is searched for the first
        // EditText.
        findEditText(nameDialog.getWindow().getDecorView()).setText("Robin");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView place = gameOver.findViewById(R.id.TextViewPostResultLeaderboardVal);
        // The post reply is the place text. On an empty board the score comes first, giving "1.
        // place".
        assertTrue(waitFor(() -> place.getText().toString().equals("1. place")));
        // Posting under a name also stores it as the user's nick.
        assertEquals("Robin", AppLib.getUser_2().getNick());
        // The board reloads after the post, so the test waits until it holds exactly the one
        // posted row.
        assertTrue(waitFor(() -> leaderboard(gameOver).getAdapter() != null && leaderboard(gameOver).getAdapter().getCount() == 1));
        ListView list = leaderboard(gameOver);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Robin", text(row, R.id.TextViewNickName));
        assertEquals(String.valueOf(total), text(row, R.id.TextViewTotalPointsVal));
        // The row's level value is 3, the last level reached.
        assertEquals("3", text(row, R.id.TextViewLevelVal));

        // every level done: the map offers to start again
        mapController.restart().resume();
        assertEquals(View.VISIBLE, map.findViewById(R.id.ButtonStartAgain).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.ButtonPlayNextLevel).getVisibility());
        // The third tile shows its stored points followed by " points"; for example, 120 gives
        // "120 points".
        assertEquals(stored.get(2).getTotalPoints() + " points", text(tile(map, 2), R.id.TextViewTotalPoints));
    }

    /** Clicks a view of the map that starts a level and opens the game screen it starts. */
    private static GameTestActivity startLevel(GameLevelActivity map, ActivityController<GameLevelActivity> mapController,
                                               int viewId, int levelIndex) {
        // click waits 1000 ms of looper time first. The started intent is then taken from the
        // map's shadow.
        click(map.findViewById(viewId));
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(GameTestActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(levelIndex, intent.getIntExtra(Constants.BUNDLE_GAME_LEVEL_ID, -1));
        // FLAG_ACTIVITY_NO_HISTORY keeps the game screen out of the back stack once it is left.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        // Pauses and stops the map as Android would when a new screen covers it. The later
        // restart() calls need it stopped.
        mapController.pause().stop();
        // The play screen is built from the captured intent, so it gets the level index extra.
        return Robolectric.buildActivity(GameTestActivity.class, intent).setup().get();
    }

    /**
     * Waits for the level's dialog to show and close itself, then answers the level's 7 questions
     * right, or wrongly at the given step (and stops there).
     */
    private static void playLevel(GameTestActivity play, GameLevel level, int wrongStep) throws Exception {
        // 600 ms lets the intro dialog show; 2000 ms more lets it close itself, which the null
        // check confirms.
        idle(600);
        DialogFragment intro = shownDialog(play, "tag_dialog_game_level");
        assertEquals(level.getName(), text(intro.getView(), R.id.TextViewLevelNext));
        idle(2000);
        assertNull(play.getSupportFragmentManager().findFragmentByTag("tag_dialog_game_level"));
        // getTest is private in TestBaseActivity and is called by reflection. The full name avoids
        // a clash with org.junit.Test.
        com.zalladex.grammarlib.model.Test test = (com.zalladex.grammarlib.model.Test) call(play, "getTest");
        assertEquals(7, test.getQuestionCount());
        assertEquals(7, ((ProgressBar) play.findViewById(R.id.ProgressBar)).getMax());
        for (int step = 0; step < 7; step++) {
            // Each question gets 1000 ms of looper time to appear before it is answered.
            idle(1000);
            // Every question must come from one of the level's question set codes.
            assertTrue(level.getCodes().contains(test.getCurrentQuestion().getQuestionSetCode()));
            int right = (Integer) field(play, "correctAnswerIndex");
            // On the wrong step, right % 2 + 1 always picks a different button, and always button
            // 1 or 2. For example, right 1 gives 2, right 2 gives 1, right 3 gives 2, right 4
            // gives 1.
            play.findViewById(ANSWER_BUTTONS[(step == wrongStep ? right % 2 + 1 : right) - 1]).performClick();
            if (step == wrongStep)
                return;
        }
        // After the seventh answer, 1600 ms lets the level's end appear: the completed dialog or
        // the game-over screen.
        idle(1600);
    }

    private static DialogFragment shownDialog(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A missing dialog fails with its tag in the message, instead of a later
        // NullPointerException.
        assertNotNull("no dialog " + tag, dialog);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private static ListView leaderboard(GameOverActivity gameOver) {
        // Idles first so pending fragment work and reply callbacks have run before the list is
        // looked up.
        shadowOf(getMainLooper()).idle();
        return gameOver.getSupportFragmentManager().findFragmentById(R.id.FragmentGameLeaderboard)
                .getView().findViewById(R.id.ListViewGameLeaderboard);
    }

    /** The level's tile (ContLevel, tagged with the level index). */
    private static View tile(GameLevelActivity map, int levelIndex) {
        // The level index is boxed to an Integer and compared with each view's tag by equals.
        return map.findViewById(R.id.ContLevelItems).findViewWithTag(levelIndex);
    }

    private static void assertLocked(View tile) {
        // A locked tile is known by an empty name and an icon created from champ_lock.
        assertEquals("", text(tile, R.id.TextViewLevelName));
        assertEquals(R.drawable.champ_lock,
                shadowOf(((ImageView) tile.findViewById(R.id.ImageViewLevelIcon)).getDrawable()).getCreatedFromResId());
    }

    private static EditText findEditText(View view) {
        // Depth-first search that returns the first EditText found, or null when the tree has
        // none.
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static Object call(TestBaseActivity activity, String method) throws Exception {
        // Only methods and fields declared in TestBaseActivity itself are found, not those of its
        // subclasses.
        Method m = TestBaseActivity.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(activity);
    }

    private static Object field(TestBaseActivity activity, String name) throws Exception {
        Field f = TestBaseActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(activity);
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
        // Waits 1000 ms of looper time so click guards pass and pending dialogs show. Unlike
        // userClick, it does not idle after the click.
        idle(1000);
        assertNotNull(view);
        view.performClick();
    }

    private static void idle(long ms) {
        // idleFor moves the looper clock forward and runs every task due in that time, so timed
        // dialogs show and close without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
