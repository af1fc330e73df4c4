/*
 * Shows one game's levels as a grid of tiles, three to a row, and marks each tile open or locked
 * from the user's saved progress. A level tapped from the grid or started with the play button
 * opens the test screen. onCreate reads the Game from the intent, builds the grid and, when Rive
 * is available, the mascot. Every onResume calls loadData, which refreshes the tiles and buttons
 * and then consumes the static pendingOutcome. That outcome can show an inline rating prompt and
 * queue a mascot trigger, which is held until the mascot manager reports ready. Clicks closer than
 * 500 ms apart are dropped; the rest are dispatched by view id.
 */
package com.zalladex.grammarlib.activity.game;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.rive.runtime.kotlin.RiveAnimationView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.AppRatingManager;
import com.zalladex.grammarlib.config.AppStoreManager;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LogManager;
import com.zalladex.grammarlib.config.RiveMascotManager;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.Game;
import com.zalladex.grammarlib.model.GameLevel;
import com.zalladex.grammarlib.model.UserGame;
import com.zalladex.grammarlib.model.UserGameLevel;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.Random;

public class GameLevelActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tiles per row. Level i goes to row i / 3, so level 4 lands in the second row as its second
	 * tile.
	 */
	private static final int LEVEL_COLUMNS = 3;
	/**
	 * Delay passed to fireTriggerDelayed for every reaction this screen plays.
	 */
	private static final long MASCOT_REACTION_DELAY = 500L;

	// One-shot outcome of the last played level. It is read and reset to NONE
	// whenever this screen loads its data.
	public enum LevelOutcome { NONE, SUCCESS, FAILED }

	/**
	 * Static, so it is shared by all instances of this screen and outlives any single one. It is
	 * written by reportLevelOutcome and cleared in updateMascotReaction.
	 */
	private static LevelOutcome pendingOutcome = LevelOutcome.NONE;

	private static final String MASCOT_TRIGGER_ALL_DONE = "pohar";
	/**
	 * Idle triggers go to the manager at construction. The success and fail sets are drawn from at
	 * random after an outcome, and the all-done trigger takes precedence over both.
	 */
	private static final String[] MASCOT_IDLE_TRIGGERS = {"tap", "wait", "hi", "smile"};
	private static final String[] MASCOT_SUCCESS_TRIGGERS = {"clap", "like", "jump"};
	private static final String[] MASCOT_FAIL_TRIGGERS = {"notsure", "think", "shy"};

	/**
	 * Only stores the outcome. Nothing changes on screen until the next loadData, on resume or
	 * after a confirmed restart.
	 */
	public static void reportLevelOutcome(LevelOutcome outcome) {
		pendingOutcome = outcome;
	}

	private Game game;
	private UserGame userGame;
	private RelativeLayout[] viewLevel;
	private TextView tLevelPoints;
    private TextView tTotalPoints;
    private TextView tTimePoints;
	private Button bPlay;
	private Button bStartAgain;
	/**
	 * Time of the last accepted click from elapsedRealtime, which is monotonic, so wall-clock
	 * changes cannot break the debounce.
	 */
	private long mLastClickTime = 0;
	private int scrWidth, scrHeight;
	private RiveMascotManager riveMascotManager;
	private RiveAnimationView riveMascot;
	/**
	 * Trigger chosen while the mascot was absent or not yet ready. It is cleared once fired.
	 */
	private String pendingMascotTrigger;

	private RelativeLayout contRating;
	TextView tRating;
	TextView bRatingNo;
	TextView bRatingYes;
	/**
	 * First tap on either rating button sets this and relabels the prompt; the second tap reads it
	 * to decide how the prompt closes.
	 */
	private int ratingDialogUserAnswer = 0; // 0-no answer, 1-yes, 2-no

	private AppRatingManager appRatingManager = AppRatingManager.getInstance();

	private final Random random = new Random();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();
		setContentView(R.layout.activity_game_level);
		getMyActionBar().setDisplayHomeAsUpEnabled(true);

		//screen size
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    scrHeight = metrics.heightPixels;
	    scrWidth = metrics.widthPixels;
	    
	    Bundle extras = getIntent().getExtras();
		// Finishing inside onCreate makes Android go straight to onDestroy, so onResume and
		// loadData never run against views that were not built.
		if (extras == null) {
			LogManager.getInstance().log("Missing bundle in " + this.getClass().getSimpleName());
			finish();
			return;
		}
		
		// A null result from getSerializableSafe is handled like missing extras.
		game = (Game) BundleHelper.getSerializableSafe(extras, Constants.BUNDLE_OBJ_GAME);
		if (game==null) {
			finish();
			return;
		}

		//create view
    	buildView();
		// Runs after buildView, because the mascot stub is part of the same content layout.
		setupMascot();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Reloads on every resume, so returning from a test shows fresh progress and consumes any
	    // outcome reported in the meantime.
	    loadData();
	    if (riveMascotManager != null) riveMascotManager.resume();
	 }

	@Override
	protected void onPause() {
	    super.onPause();
	    if (riveMascotManager != null) riveMascotManager.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (riveMascotManager != null) {
			// Nulling the manager makes later null checks skip it.
			riveMascotManager.destroy();
			riveMascotManager = null;
		}
	}

	private void setupMascot() {
		// Leaves riveMascotManager null, and every use of it checks for null.
		if (!AppLib.isRiveAvailable()) return;
		View contMascot = findViewById(R.id.ContMascot);
		ViewStub viewStubRiveMascot = (ViewStub) findViewById(R.id.ViewStubRiveMascot);
		// The container becomes visible only when both views exist in the layout.
		if (contMascot == null || viewStubRiveMascot == null) return;
		contMascot.setVisibility(View.VISIBLE);
		riveMascot = (RiveAnimationView) viewStubRiveMascot.inflate();
		riveMascotManager = RiveMascotManager.withRandomTriggers(riveMascot, MASCOT_IDLE_TRIGGERS);
		// When the manager becomes ready, a trigger queued by an earlier loadData is fired;
		// onResume normally runs before that point.
		riveMascotManager.setOnReadyListener(new RiveMascotManager.OnReadyListener() {
			@Override
			public void onReady() {
				playPendingMascotTrigger();
			}
		});
		// The ready listener is registered before init runs.
		riveMascotManager.init();
	}

	private void updateMascotReaction(boolean isAllLevelsDone) {
		// Consume the one-shot outcome now, so it cannot leak into another visit.
		LevelOutcome outcome = pendingOutcome;
		pendingOutcome = LevelOutcome.NONE;
		// The rating prompt shows only after a success and only when the manager allows it;
		// onAskShown lets the manager record that it asked.
		if (outcome == LevelOutcome.SUCCESS && appRatingManager.shouldAskForReview(AppRatingManager.RatingTrigger.GAME_SUCCESS)) {
			showRatingDialog();
			appRatingManager.onAskShown();
		}

		String trigger = null;
		// Finishing every level wins over the outcome. A success on the last level plays the
		// all-done trigger, not a random success trigger.
		if (isAllLevelsDone) {
			trigger = MASCOT_TRIGGER_ALL_DONE;
		} else if (outcome == LevelOutcome.SUCCESS) {
			trigger = randomOf(MASCOT_SUCCESS_TRIGGERS);
		} else if (outcome == LevelOutcome.FAILED) {
			trigger = randomOf(MASCOT_FAIL_TRIGGERS);
		}
		// No outcome and unfinished levels means the mascot keeps its idle behavior.
		if (trigger == null) return;
		pendingMascotTrigger = trigger;
		playPendingMascotTrigger();
	}

	private void playPendingMascotTrigger() {
		// The trigger stays queued until a ready manager exists. Without Rive it simply remains
		// pending.
		if (pendingMascotTrigger == null || riveMascotManager == null || !riveMascotManager.isReady()) return;
		riveMascotManager.fireTriggerDelayed(pendingMascotTrigger, MASCOT_REACTION_DELAY);
		pendingMascotTrigger = null;
	}

	private String randomOf(String[] items) {
		// nextInt(length) returns 0 to length - 1, so any non-empty array gives a valid index.
		return items[random.nextInt(items.length)];
	}

    private void buildView() {
        // One slot per level, filled by viewLevelFunc and indexed by level position in loadData.
        viewLevel = new RelativeLayout[game.getLevels().size()];

        TextView t = (TextView) findViewById(R.id.TextViewTotalPointsLabel);
        t.setTypeface(AppLib.typefaceNormal);

        tTotalPoints = (TextView) findViewById(R.id.TextViewTotalPoints);
        tTotalPoints.setTypeface(AppLib.typefaceBold);

        //points
        t = (TextView) findViewById(R.id.TextViewTimePointsLabel);
        t.setTypeface(AppLib.typefaceLite);

        tTimePoints = (TextView) findViewById(R.id.TextViewTimePoints);
        tTimePoints.setTypeface(AppLib.typefaceBold);

        bPlay = (Button) findViewById(R.id.ButtonPlayNextLevel);
        bPlay.setTypeface(AppLib.typefaceBold);
        bPlay.setOnClickListener(this);

        bStartAgain = (Button) findViewById(R.id.ButtonStartAgain);
        bStartAgain.setTypeface(AppLib.typefaceBold);
        bStartAgain.setOnClickListener(this);

        t = (TextView) findViewById(R.id.TextViewNextMode);
        t.setTypeface(AppLib.typefaceNormal);

        SwitchCompat sMode = findViewById(R.id.SwitchGameManualNext);
        sMode.setChecked(getPrefManager().isGameManualNext());
        // The toggle writes the preference at once; there is no save step.
        sMode.setOnCheckedChangeListener((v, b) -> {
            getPrefManager().setGameManualNext(b);
        });

        tLevelPoints = findViewById(R.id.TextViewLevelPoints);
        tLevelPoints.setTypeface(AppLib.typefaceBold);

        //points
        t = findViewById(R.id.TextViewLevelPointsLabel);
        t.setTypeface(AppLib.typefaceLite);

        // getDimension returns pixels as a float, which is truncated here.
        int rowHeight = (int) getResources().getDimension(R.dimen.game_level_height);

        RelativeLayout contLevelItems = (RelativeLayout) findViewById(R.id.ContLevelItems);
        LinearLayout layoutRow = null;
        int lastRowId = 0;
        int rowId;

        for (int i = 0; i < game.getLevels().size(); i++) {

            // Row ids are index plus 100: 100, 103, 106 and so on. Tile ids come from
            // viewLevelFunc as 1 to n.
            if (i % LEVEL_COLUMNS == 0) {   // new row
                rowId = i + 100;
                layoutRow = new LinearLayout(this);
                layoutRow.setId(rowId);
                RelativeLayout.LayoutParams layoutParamsF = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight);
                // The first row has no BELOW rule and sits at the top. Each later row is placed
                // below the previous row id, which is always at least 100.
                if (lastRowId > 0) layoutParamsF.addRule(RelativeLayout.BELOW, lastRowId);
                layoutRow.setLayoutParams(layoutParamsF);
                layoutRow.setOrientation(LinearLayout.HORIZONTAL);
                contLevelItems.addView(layoutRow);
                lastRowId = rowId;
            }
            // level item
            layoutRow.addView(viewLevelFunc(i));
        }
    }

	private void showRatingDialog() {
		// These views already exist in the layout and stay hidden until a rating prompt is shown.
		contRating = (RelativeLayout) findViewById(R.id.ContRating);
		contRating.setVisibility(View.VISIBLE);

		tRating = (TextView) findViewById(R.id.TextViewRating);
		tRating.setTypeface(AppLib.typefaceLite);
		// The app name is substituted into the format string.
		tRating.setText(String.format(getString(R.string.t_rating_enjoying_app), getString(R.string.app_name)));

		bRatingNo = (TextView) findViewById(R.id.ButtonRatingNo);
		bRatingNo.setOnClickListener(this);
		bRatingNo.setTypeface(AppLib.typefaceBold);

		bRatingYes = (TextView) findViewById(R.id.ButtonRatingYes);
		bRatingYes.setOnClickListener(this);
		bRatingYes.setTypeface(AppLib.typefaceBold);
	}

	private View viewLevelFunc(int i) {

	    // inflate level item view
    	viewLevel[i] = (RelativeLayout)getLayoutInflater().inflate(R.layout.activity_game_level_item, null);
		viewLevel[i].setId(i+1);
		// Width 0 with weight 1 splits a row equally among its tiles. A last row of two tiles
		// gives each tile half the width.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		// set level index to tag
		RelativeLayout contLevel = (RelativeLayout)(viewLevel[i].findViewById(R.id.ContLevel));
		// The index stored in the tag is read back in onClick. The listener is on the inner
		// ContLevel, which is why onClick matches that id and not the tile id.
		contLevel.setTag(i);

		// set Listener to parent view
		contLevel.setOnClickListener(this);
		viewLevel[i].setLayoutParams(layoutParams);

		return viewLevel[i];
    }

	
	private void loadData() {
		// get user level data
		userGame = new UserGame(game.getId());
		userGame.loadGame();

		tTotalPoints.setText(String.valueOf(userGame.getTotalPoints()));
		tTimePoints.setText(String.valueOf(userGame.getTimePoints()));
	    tLevelPoints.setText(String.valueOf(userGame.getLevelPoints()));
	    
	    // set lock on tag image
	    int nextLevelIndex = userGame.getNextOpenLevelIndex();
		for (int i=0; i<game.getLevels().size();i++) {

			// A tile is open when its index is at most the next open index. A next index of 2
			// opens levels 0, 1 and 2 and locks the rest.
			boolean open = nextLevelIndex >= i;
	    		
	    	// get level data
	    	GameLevel level = game.getLevels().get(i);
	    	UserGameLevel userGameLevel = userGame.getUserGameLevel(level.getId());
	    	
	    	ImageView image = (ImageView)(viewLevel[i].findViewById(R.id.ImageViewLevelIcon));
			TextView tTileName = (TextView)(viewLevel[i].findViewById(R.id.TextViewLevelName));
			TextView tTilePoints = (TextView)(viewLevel[i].findViewById(R.id.TextViewTotalPoints));

			if (open) {
		    	// set data to view
		    	tTileName.setTypeface(AppLib.typefaceNormal);
		    	tTileName.setText(level.getName());
		    	
		    	// A played level shows its points and a check icon. An open level with no record
		    	// has its icon and points cleared, since resource 0 clears the image.
		    	if (userGameLevel!=null) {
		    		tTilePoints.setTypeface(AppLib.typefaceBold);
		    		tTilePoints.setText(String.valueOf(userGameLevel.getTotalPoints()) + " " + getString(R.string.t_points_5));
		    		image.setImageResource(R.drawable.yes);
		    	} else {
		    		image.setImageResource(0);
		    		tTilePoints.setText("");
		    	}
			} else {
				image.setImageResource((R.drawable.champ_lock));
	    		tTileName.setText("");
	    		tTilePoints.setText("");
			}
	    }
		
		// Completion is judged by count alone: as many user level records as game levels.
		boolean hasAllLevels = game.getLevels().size() == userGame.getLevels().size();
		if (hasAllLevels) {

			bStartAgain.setVisibility(View.VISIBLE);
			bPlay.setVisibility(View.GONE);
		} else {
			bStartAgain.setVisibility(View.GONE);
			bPlay.setVisibility(View.VISIBLE);
		}

		// Runs last, so the completion flag from this load decides the reaction.
		updateMascotReaction(hasAllLevels);
	}
	
	@Override
	public void onClick(View v) {
		// to avoid double click
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        
		if (v.getId()==R.id.ContLevel) {
			// Checks the lock again on tap, so a locked tile shows a toast instead of starting the
			// test.
			int levelIndex = (Integer) v.getTag();
			if (levelIndex <= userGame.getNextOpenLevelIndex()) {
				// go to test
				Intent intent = new Intent(this, GameTestActivity.class);
				intent.putExtra(Constants.BUNDLE_OBJ_GAME, game);	// game
				intent.putExtra(Constants.BUNDLE_GAME_LEVEL_ID, levelIndex);	// level index
				// NO_HISTORY keeps the test screen off the back stack once the user leaves it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivityWithAnim(intent);
			} else {
				// level is locked
				ToastHandler.showToast(this, getString(R.string.msg_level_locked), Toast.LENGTH_SHORT);
			}
		} else if (v.getId() == R.id.ButtonPlayNextLevel) {

			// Plays the next open level directly. This button is hidden once all levels are done.
			int nextLevelIndex = userGame.getNextOpenLevelIndex();

			Intent intent = new Intent(this, GameTestActivity.class);
			intent.putExtra(Constants.BUNDLE_OBJ_GAME, game);	// game
			intent.putExtra(Constants.BUNDLE_GAME_LEVEL_ID, nextLevelIndex);	// level index
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivityWithAnim(intent);
		}

		else if (v.getId() == R.id.ButtonStartAgain) {
			startAgain();
		}

		// dialog
		else if (v.getId()==R.id.ButtonRatingNo) {
			// After the first answer, a second tap closes the prompt. With answer No, this button
			// stores RATE_US_NO and the other opens feedback; with answer Yes, this stores
			// RATE_US_LATER and the other opens the store.
			if (ratingDialogUserAnswer == AppRatingManager.RATING_DIALOG_USER_ANSWER_ENJOYING_NO) {
				contRating.setVisibility(View.GONE);
				getPrefManager().setRateUs(Constants.RATE_US_NO);
			}
			else if (ratingDialogUserAnswer==AppRatingManager.RATING_DIALOG_USER_ANSWER_ENJOYING_YES) {
				contRating.setVisibility(View.GONE);
				getPrefManager().setRateUs(Constants.RATE_US_LATER);
			}
			else {
				ratingDialogUserAnswer = AppRatingManager.RATING_DIALOG_USER_ANSWER_ENJOYING_NO;
				bRatingNo.setText(R.string.t_no_thanks);
				bRatingYes.setText(R.string.t_yes_sure);
				tRating.setText(R.string.t_rating_give_feedback);
			}
		}
		else if (v.getId()==R.id.ButtonRatingYes) {
			if (ratingDialogUserAnswer == AppRatingManager.RATING_DIALOG_USER_ANSWER_ENJOYING_NO) {
				contRating.setVisibility(View.GONE);
				// feedback dialog
				showFeedbackDialog();
				getPrefManager().setRateUs(Constants.RATE_US_YES);
			}
			else if (ratingDialogUserAnswer==AppRatingManager.RATING_DIALOG_USER_ANSWER_ENJOYING_YES) {
				contRating.setVisibility(View.GONE);
				AppStoreManager.openAppStore(this, getPackageName());
				getPrefManager().setRateUs(Constants.RATE_US_YES);
			}
			else {
				ratingDialogUserAnswer = AppRatingManager.RATING_DIALOG_USER_ANSWER_ENJOYING_YES;
				bRatingNo.setText(R.string.t_no_thanks);
				bRatingYes.setText(R.string.t_yes_sure);
				tRating.setText(R.string.t_rating_give_rating);
			}
		}
	}

    
    private void startAgain () {
		// message
		AlertDialog.Builder alertDialogBuider = Helper.getAlertDialogBuider(this);

		alertDialogBuider.setMessage(this.getString(R.string.dialog_game_start_again));
		alertDialogBuider.setPositiveButton(this.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Resets the stored progress, then reloads. pendingOutcome was already cleared,
				// and after a reset the all-done reaction does not apply.
				UserGame.gameStartAgain(game.getId());
				loadData();
				dialog.dismiss();
			}
		});
		alertDialogBuider.setNegativeButton(this.getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialogBuider.create();
		alertDialogBuider.show();
	}
}
