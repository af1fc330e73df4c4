/*
 * Runs a level-based quiz game on the shared test screen. Each level builds a seven-question test
 * from the current level's codes, and each wrong answer costs a life. Control passes through a
 * chain of dialogs. A timed "new level" dialog loads the questions when it closes. When the level
 * ends, stop() shows a failed dialog that leads to an optional streak opt-in and then closes the
 * screen. Otherwise it shows a completed dialog that leads to an optional milestone celebration
 * and the next level, or, when the game is over, hands off to the game-over screen. Each delayed
 * step first checks the inherited finishedBackgroundTask flag and the activity's finishing and
 * destroyed state.
 */
package com.zalladex.grammarlib.activity.game;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.streak.StreakMilestoneDialogHelper;
import com.zalladex.grammarlib.activity.streak.StreakOptInFlow;
import com.zalladex.grammarlib.activity.test.TestBaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LogManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.StreakManager;
import com.zalladex.grammarlib.config.ZooManager;
import com.zalladex.grammarlib.config.enums.EnumSound;
import com.zalladex.grammarlib.config.enums.EnumStreakBadge;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.model.Game;
import com.zalladex.grammarlib.model.TestFactory;
import com.zalladex.grammarlib.model.UserGameLevel;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Overrides answerHandler so wrong answers cost lives, and stop to decide what follows the end of
 * a level's test.
 */
public class GameTestActivity extends TestBaseActivity implements View.OnClickListener {

    /**
     * Sent to DialogGameLevel under BUNDLE_DIALOG_GAME_LEVEL_TYPE: showDialogLevelNew sends NEW
     * and showDialogLevelFailed sends FAILED.
     */
    public static final int DIALOG_TYPE_NEW = 1;
    public static final int DIALOG_TYPE_FAILED = 2;

    private static final int NUMBER_OF_QUESTIONS = 7;
    /**
     * All timings are milliseconds used with Handler.postDelayed or passed to the base activity.
     */
    private static final int DIALOG_SHOW_TIME_LEVEL_NEW = 2000;
    private static final int DIALOG_SHOW_TIME_LEVEL_FAILED = 2000;
    /**
     * Pause before the next question; with manual "next" enabled the shorter MANUAL_ANIM_DELAY of
     * 500 is passed to the base activity instead.
     */
    private static final int DELAY_LOAD_NEXT_QUESTION = 1000;
    private static final int MANUAL_ANIM_DELAY = 500;
    private static final int DIALOG_DELAY_BEFORE_SHOW = 500;

    private Game game;
    private ImageView[] imgLives;
    private ZooManager zooManager = ZooManager.getInstance();
    /**
     * Stays true once any level is completed in this run, so a later loss is still reported as
     * SUCCESS and the streak opt-in may be offered.
     */
    private boolean completedLevelThisGame = false;
    /**
     * Set by updateStreak and cleared in afterLevelCompletedChain before the celebration runs, so
     * each badge is shown once.
     */
    private EnumStreakBadge pendingMilestoneBadge;  // new milestone badge to celebrate after level dialog
    /**
     * Null until the opt-in flow starts; kept so permission results and onResume can be forwarded
     * to it.
     */
    private StreakOptInFlow streakOptInFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean manual = PrefManager.getInstance().isGameManualNext();
        // The base activity is set up before the intent is read, with the delay and manual flag
        // chosen from preferences.
        super.onCreate(savedInstanceState, manual ? MANUAL_ANIM_DELAY : DELAY_LOAD_NEXT_QUESTION, manual);

        Bundle b = getIntent().getExtras();
        // Without extras there is no game to play, so the screen logs the problem and closes.
        if (b==null) {
            LogManager.getInstance().log("Missing bundle in " + this.getClass().getSimpleName());
            finish();
            return;
        }

        game = (Game)BundleHelper.getSerializableSafe(b, Constants.BUNDLE_OBJ_GAME);
        // Defaults to level id 0 when the extra is absent.
        int levelId = getIntent().getIntExtra(Constants.BUNDLE_GAME_LEVEL_ID, 0);
        if (game==null) {
            finish();
            return;
        }

        // The game must point at its level before the dialog is scheduled, because dismissing that
        // dialog reads game.getCurrentLevel().
        game.start(levelId);
        showDialogLevelNew(DIALOG_DELAY_BEFORE_SHOW, DIALOG_SHOW_TIME_LEVEL_NEW);
    }

    private void loadNextLevel() {
        TestFactory testFactory = new TestFactory(EnumTestType.GAME);

        try {
            // The level's codes are copied into a new ArrayList before being handed to the
            // factory, which builds a test of NUMBER_OF_QUESTIONS items.
            setTest(testFactory.createTest(game.getCurrentLevel().getName(), new ArrayList<>(game.getCurrentLevel().getCodes()), NUMBER_OF_QUESTIONS));
        } catch (IOException e) {
            // On a load error only a toast is shown and no test is started.
            ToastHandler.showToast(this, getString(R.string.msg_error_loading_questions), Toast.LENGTH_SHORT);
            return;
        }

        // The test is started before its first question is loaded.
        getTest().start();
        loadQuestion(false);
    }

    /**
     * Shows the "new level" dialog after delay ms and closes it on its own after closeAfterDelay
     * ms. Dismissing it, by timer or by the user, loads the questions for game's current level, so
     * game must already point at the level to play.
     */
    protected void showDialogLevelNew(final int delay, final int closeAfterDelay) {
        final DialogGameLevel dialog = new DialogGameLevel();
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.BUNDLE_OBJ_GAME, game);
        bundle.putInt(Constants.BUNDLE_DIALOG_GAME_LEVEL_TYPE, DIALOG_TYPE_NEW);
        dialog.setArguments(bundle);

        // Both the show step and the auto-close step go through this one handler, so the dismiss
        // listener can cancel the pending close.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Showing a fragment after its state is saved throws IllegalStateException, so the
                // dialog is skipped in that case and when the screen is closing.
                if (!finishedBackgroundTask && !isFinishing() && !isDestroyed() && !getSupportFragmentManager().isStateSaved()) {
                    dialog.show(getSupportFragmentManager(), "tag_dialog_game_level");
                }
            }
            }, delay
        );

        // The close delay counts from scheduling, not from showing: with delay 500 and
        // closeAfterDelay 2000 the dialog is visible for about 1500 ms.
        final Runnable runnable = new Runnable() {
            public void run() {
                if (dialog != null && dialog.isVisible() && !finishedBackgroundTask) {
                    dialog.dismissAllowingStateLoss();
                }
            }
        };

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {    // on dismiss
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cancels the timed close so a dismiss by the user leaves no pending runnable.
                handler.removeCallbacks(runnable);
                if (!isFinishing() && !isDestroyed()) {
                    loadNextLevel();
                }
            }
        });
        handler.postDelayed(runnable, closeAfterDelay);
    }

    /**
     * Shows the level-completed dialog after delay ms with the saved level record and the nuts
     * earned. Either button only dismisses it, and the dismissal continues through
     * afterLevelCompletedChain.
     */
    protected void showDialogLevelCompleted(int delay, UserGameLevel userGameLevel, int nutsAwarded) {
        final DialogGameLevelCompleted dialog = new DialogGameLevelCompleted();
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.BUNDLE_OBJ_GAME, game);
        bundle.putSerializable(Constants.BUNDLE_USR_GAME_LEVEL, userGameLevel);
        // A literal key, not a Constants entry, carries the nut count to the dialog.
        bundle.putInt("nuts_awarded", nutsAwarded);
        dialog.setArguments(bundle);

        dialog.setOnButtonClickListener(new DialogGameLevelCompleted.OnButtonClickListener() {
            @Override
            public void OnButtonClick(boolean next) {
                if (!finishedBackgroundTask && !isFinishing() && !isDestroyed()) {
                    dialog.dismissAllowingStateLoss();
                }
            }
        });
        dialog.setOnDismissListener(new DialogGameLevelCompleted.OnDismissListener() {
            @Override
            public void onDialogDismissed() {
                if (!isFinishing() && !isDestroyed()) {
                    afterLevelCompletedChain();
                }
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same guard as the new-level dialog: no show once state is saved or the screen is
                // closing.
                if (!finishedBackgroundTask && !isFinishing() && !isDestroyed() && !getSupportFragmentManager().isStateSaved()) {
                    dialog.show(getSupportFragmentManager(), "tag_dialog_game_level_completed");
                }
            }
        }, delay);
    }

    /**
     * Called after the level-completed dialog is dismissed.
     * Shows milestone celebration first (if needed), then loads next level.
     */
    private void afterLevelCompletedChain() {
        if (isFinishing() || isDestroyed()) return;
        if (pendingMilestoneBadge != null) {
            // Copied to a local and cleared first, so another dismissal cannot replay the
            // celebration.
            EnumStreakBadge badge = pendingMilestoneBadge;
            pendingMilestoneBadge = null;
            StreakMilestoneDialogHelper.show(this, badge, new Runnable() {
                @Override
                public void run() {
                    continueToNextLevel();
                }
            });
        } else {
            continueToNextLevel();
        }
    }

    private void continueToNextLevel() {
        if (!isFinishing() && !isDestroyed()) {
            // The level is advanced before the new-level dialog, whose dismissal loads
            // game.getCurrentLevel().
            game.nextLevel();
            showDialogLevelNew(DIALOG_DELAY_BEFORE_SHOW, DIALOG_SHOW_TIME_LEVEL_NEW);
        }
    }

    /**
     * Awards streak points for test completion.
     * Called after a level is completed.
     */
    private void updateStreak() {
        StreakManager streakManager = StreakManager.getInstance();
        // Users who have not opted in get no points, toast or badge.
        if (streakManager.hasOptedIn()) {
            // Award points for test completion
            streakManager.awardTestPoints();

            StreakManager.StreakTestResult result = streakManager.completeTest();
            // A new badge waits in pendingMilestoneBadge until the level dialog closes; other
            // state changes get an immediate toast.
            if (result.success && result.isStateChange) {
                if (result.newBadge != null) {
                    pendingMilestoneBadge = result.newBadge;
                } else {
                    ToastHandler.showToast(this, result.message, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Awards 3 nuts plus any pending bonus nut offer when the zoo is enabled.
     *
     * @return total nuts awarded
     */
    private int awardZooNutsForLevel() {
        // While the zoo is disabled this returns 0 and consumeBonusNutOffer is not called.
        if (!zooManager.isZooEnabled()) return 0;

        final int baseNuts = ZooManager.NUTS_PER_GAME_LEVEL;
        int bonus = zooManager.consumeBonusNutOffer();
        // The total is the fixed per-level amount plus whatever bonus the pending offer yields,
        // and it is added to the collection in one call.
        int totalNuts = baseNuts + bonus;
        zooManager.addCollectedNuts(totalNuts);
        return totalNuts;
    }

    /**
     * Shows the failed-level dialog with the same timed show and auto-close pattern as
     * showDialogLevelNew. Its dismissal leads to the streak opt-in offer and then closes the
     * screen.
     */
    protected void showDialogLevelFailed(int delay, int closeAfterDelay) {
        final DialogGameLevel dialog = new DialogGameLevel();
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.BUNDLE_OBJ_GAME, game);
        bundle.putInt(Constants.BUNDLE_DIALOG_GAME_LEVEL_TYPE, DIALOG_TYPE_FAILED);
        dialog.setArguments(bundle);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!finishedBackgroundTask && !isFinishing() && !isDestroyed() && !getSupportFragmentManager().isStateSaved()) {
                                        dialog.show(getSupportFragmentManager(), "tag_dialog_game_level");
                                    }
                                }
                            }, delay
        );

        final Runnable runnable = new Runnable() {
            public void run() {
                if (dialog != null && dialog.isVisible() && !finishedBackgroundTask) {
                    dialog.dismissAllowingStateLoss();
                }
            }
        };

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {    // on dismiss
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                handler.removeCallbacks(runnable);
                if (!isFinishing() && !isDestroyed()) {
                    offerStreakOptInThenFinish();
                }
            }
        });
        handler.postDelayed(runnable, closeAfterDelay);
    }

    /**
     * Shows streak opt-in flow if user completed a level and it should be offered.
     */
    private void offerStreakOptInThenFinish() {
        // The opt-in is offered only if at least one level was completed in this run.
        if (completedLevelThisGame && StreakOptInFlow.shouldOffer()) {
            streakOptInFlow = new StreakOptInFlow(this);
            // The screen closes only from the flow's completion callback, so it stays open while
            // the user decides.
            streakOptInFlow.start(true, StreakOptInFlow.RewardType.MILESTONE, new Runnable() {
                @Override
                public void run() {
                    finishAfterGameEndDelayed();
                }
            });
        } else {
            finishAfterGameEndDelayed();
        }
    }

    private void finishAfterGameEndDelayed() {
        if (!isFinishing() && !isDestroyed()) {
            // A 200 ms pause runs before the animated finish.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishWithAnim();
                }
            }, 200);
        }
    }

    @Override
    public void stop() {
        getTest().stop(false);

        EnumSound sounds = null;

        // A wrong final answer ends the run: the outcome is reported and the failed dialog shows
        // at once, with delay 0.
        if (!isLastAnswerCorrect) {
            sounds = EnumSound.GAME_OVER;

            // Report level outcome
            GameLevelActivity.reportLevelOutcome(
                    completedLevelThisGame ? GameLevelActivity.LevelOutcome.SUCCESS
                                           : GameLevelActivity.LevelOutcome.FAILED);

            showDialogLevelFailed(0, DIALOG_SHOW_TIME_LEVEL_FAILED);
        } else {
            // After a correct finish, a game that is over goes to GameOverActivity with the game,
            // and finish() removes this screen from the back stack.
            if (game.isGameOver()) {
                sounds = EnumSound.GAME_OVER;
                completedLevelThisGame = true;

                // Persist user level record
                game.persistUserLevel(getTest().getUserTest().getDuration());

                // Award nuts
                awardZooNutsForLevel();

                // Streak: award points and complete test
                updateStreak();

                Intent i = new Intent(this, GameOverActivity.class);
                i.putExtra(Constants.BUNDLE_OBJ_GAME, game);
                startActivityWithAnim(i);
                finish();
            } else {
                sounds = EnumSound.LEVEL_COMPLETE;
                completedLevelThisGame = true;
                // The saved record and the nuts earned are passed to the completed dialog;
                // updateStreak runs before the dialog so any badge is pending when it closes.
                UserGameLevel userGameLevel = game.persistUserLevel(getTest().getUserTest().getDuration());
                int nutsAwarded = awardZooNutsForLevel();

                // Streak: award points and complete test
                updateStreak();

                showDialogLevelCompleted(DIALOG_DELAY_BEFORE_SHOW, userGameLevel, nutsAwarded);
            }
        }

        // The chosen sound plays only when app sounds are enabled.
        if (sounds!=null && getPrefManager().isAppSoundsEnabled()) {
                player.playSound(sounds, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Passes the quit-game confirmation text to the base class's back handling.
        super.onBackPressed(getString(R.string.dialog_quit_game_txt));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results matter only while the opt-in flow exists.
        if (streakOptInFlow != null) {
            streakOptInFlow.onRequestPermissionsResult(requestCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (streakOptInFlow != null) {
            streakOptInFlow.onResume();
        }
    }

    @Override
    protected boolean answerHandler(boolean answer) {
        // A wrong answer takes one life; false is returned only when lives fall to zero or below,
        // e.g. a wrong answer at 1 life leaves 0 and returns false, while one at 3 lives leaves 2
        // and returns true.
        if (!answer) {
            game.subLives(1);
            if (game.getLives() <= 0) {
                return false;
            }
        }
        return true;
    }
}
