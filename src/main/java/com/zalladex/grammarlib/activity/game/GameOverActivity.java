/*
 * Shows the end-of-game result screen for one Game. It shows the total, time and level points read
 * from a loaded UserGame, plays a mascot animation (Rive when available, a static image
 * otherwise), and after a short delay plays a fireworks sound and launches confetti. It also lets
 * the player post the score to an online leaderboard. onCreate reads the Game from the intent
 * extras and finishes at once without it. The leaderboard fragment is added in onStart on a fresh
 * creation, and again after a successful post, but fragment transactions are committed only
 * between onStart and onStop. onClick asks for a nickname when the user has none; submitResult
 * then sends a GameLeaderboardRequest and shows a progress bar until the response callback
 * restores or replaces the score text.
 */
package com.zalladex.grammarlib.activity.game;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.rive.runtime.kotlin.RiveAnimationView;

import com.github.jinatonic.confetti.CommonConfetti;
import com.github.jinatonic.confetti.ConfettiSource;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LogManager;
import com.zalladex.grammarlib.config.RiveMascotManager;
import com.zalladex.grammarlib.config.enums.EnumSound;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.HttpHelper;
import com.zalladex.grammarlib.lib.SoundPoolPlayer;
import com.zalladex.grammarlib.model.Game;
import com.zalladex.grammarlib.model.User;
import com.zalladex.grammarlib.model.UserGame;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.GameLeaderboardRestClient;
import com.zalladex.grammarlib.net.msg.GameLeaderboardRequest;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.Locale;

import okhttp3.Response;

public class GameOverActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Delay in milliseconds between buildView posting the celebration runnable and the fireworks
     * sound and confetti starting.
     */
    static final int ANIM_CONFETTI_DELAY = 1000;

    /**
     * Mascot timings in milliseconds, used once the Rive animation is ready: the cup trigger fires
     * 2600 ms after the first clap, and the clap repeats every 3500 ms with 8000 ms as the start
     * value.
     */
    private static final long MASCOT_CUP_DELAY = 2600;
    private static final long MASCOT_CLAP_LOOP_START = 8000;
    private static final long MASCOT_CLAP_LOOP_INTERVAL = 3500;
    private static final String MASCOT_TRIGGER_CUP = "pohar";
    private static final String MASCOT_TRIGGER_CLAP = "clap";

    /**
     * Both stay null when Rive is unavailable or the stub is absent, which is why every lifecycle
     * method null-checks the manager.
     */
    private RiveAnimationView riveMascot;
    private RiveMascotManager riveMascotManager;

    private Game game;
    private UserGame userGame;
    private SoundPoolPlayer player;
    private TextView tPostVal;
    Button bPostResult;
    private TextView tCongrats;
    private ProgressBar pbPost;

    /**
     * Elapsed-realtime stamp of the last accepted click, used by onClick to drop clicks that
     * follow within 500 ms.
     */
    private long mLastClickTime = 0;

    /**
     * isActivityActive is true only between onStart and onStop. leaderboardPending is set only
     * when onCreate has no saved state, so a recreated activity does not add a fresh fragment in
     * onStart.
     */
    private boolean isActivityActive = false;
    private boolean leaderboardPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_game_over);
        getMyActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no game to show, so the activity logs, finishes and returns
        // before any view code touches null fields.
        if (extras == null) {
            LogManager.getInstance().log("Missing bundle in " + this.getClass().getSimpleName());
            this.finish();
            return;
        }

        // A missing or unreadable game object also ends the activity.
        game = (Game) BundleHelper.getSerializableSafe(extras, Constants.BUNDLE_OBJ_GAME);
        if (game == null) {
            this.finish();
            return;
        }

        // UserGame is keyed by the game id, and loadGame must run before buildView and
        // buildViewPostResult because both read its points.
        userGame = new UserGame(game.getId());
        userGame.loadGame();
        player = SoundPoolPlayer.getInstance();
        buildView();
        buildViewPostResult();
        // The leaderboard is only queued here, because fragmentGameLeaderboard commits nothing
        // until onStart has set isActivityActive.
        if (savedInstanceState == null) leaderboardPending = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (riveMascotManager != null) riveMascotManager.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (riveMascotManager != null) riveMascotManager.pause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityActive = true;
        // The flag is cleared first so that later onStart calls, after returning from the
        // background, do not replace the fragment again.
        if (leaderboardPending) {
            leaderboardPending = false;
            fragmentGameLeaderboard();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityActive = false;
    }

    private void setupMascot() {
        // Without Rive only the static mascot image is shown, and riveMascotManager stays null.
        if (!AppLib.isRiveAvailable()) {
            ImageView mascotImage = (ImageView) findViewById(R.id.ImageViewMascot);
            if (mascotImage != null) mascotImage.setVisibility(View.VISIBLE);
            return;
        }

        ViewStub stub = (ViewStub) findViewById(R.id.ViewStubRiveMascot);
        if (stub == null) return;
        // A ViewStub can be inflated only once, and setupMascot runs once, from buildView in
        // onCreate.
        riveMascot = (RiveAnimationView) stub.inflate();

        View background = findViewById(R.id.ImageViewMascotBackground);
        if (background != null) background.setVisibility(View.VISIBLE);

        riveMascotManager = RiveMascotManager.withoutRandomTriggers(riveMascot);
        // The ready callback fires one clap at once, schedules the cup after MASCOT_CUP_DELAY and
        // starts the repeating clap. It is registered before init() is called.
        riveMascotManager.setOnReadyListener(new RiveMascotManager.OnReadyListener() {
            @Override
            public void onReady() {
                riveMascotManager.fireTrigger(MASCOT_TRIGGER_CLAP);
                riveMascotManager.fireTriggerDelayed(MASCOT_TRIGGER_CUP, MASCOT_CUP_DELAY);
                riveMascotManager.startRepeatingTrigger(MASCOT_TRIGGER_CLAP, MASCOT_CLAP_LOOP_INTERVAL, MASCOT_CLAP_LOOP_START);
            }
        });
        riveMascotManager.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is released and nulled so that no later lifecycle call reaches a destroyed
        // manager.
        if (riveMascotManager != null) {
            riveMascotManager.destroy();
            riveMascotManager = null;
        }
    }

    private void buildView() {
        TextView tOver = (TextView) findViewById(R.id.TextViewGameOver);
        tOver.setTypeface(AppLib.typefaceBold);

        setupMascot();

        TextView tTotalPointsLabel = (TextView) findViewById(R.id.TextViewTotalPointsLabel);
        tTotalPointsLabel.setTypeface(AppLib.typefaceLite);

        TextView totalPoints = (TextView) findViewById(R.id.TextViewTotalPoints);
        totalPoints.setTypeface(AppLib.typefaceBold);
        totalPoints.setText(String.valueOf(userGame.getTotalPoints()));

        TextView tPointsLabel = (TextView) findViewById(R.id.TextViewTimePointsLabel);
        tPointsLabel.setTypeface(AppLib.typefaceLite);

        TextView tPoints = (TextView) findViewById(R.id.TextViewTimePoints);
        tPoints.setTypeface(AppLib.typefaceLite);
        tPoints.setText(String.valueOf(userGame.getTimePoints()));

        TextView lPoints = (TextView) findViewById(R.id.TextViewLevelPoints);
        lPoints.setTypeface(AppLib.typefaceLite);
        TextView tLevelPointsLabel = (TextView) findViewById(R.id.TextViewLevelPointsLabel);
        tLevelPointsLabel.setTypeface(AppLib.typefaceLite);
        lPoints.setText(String.valueOf(userGame.getLevelPoints()));

        // The no-argument Handler posts to the looper of the calling thread, which is the main
        // thread in onCreate. The sound honours the app sound preference, but the confetti always
        // runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getPrefManager().isAppSoundsEnabled()) {
                    player.playSound(EnumSound.FIREWORKS, false);
                }
                addConfettiEfect();
            }
        }, ANIM_CONFETTI_DELAY);
    }

    private void buildViewPostResult() {
        TextView tLeaderboardHeader = (TextView) findViewById(R.id.TextViewPostResultLeaderboardHeader);
        tLeaderboardHeader.setTypeface(AppLib.typefaceBold);
        TextView tLeaderboardHeaderDesc = (TextView) findViewById(R.id.TextViewPostResultLeaderboardHeaderDesc);
        tLeaderboardHeaderDesc.setTypeface(AppLib.typefaceLite);

        bPostResult = (Button) findViewById(R.id.ButtonPostResultLeaderboard);
        bPostResult.setTypeface(AppLib.typefaceBold);
        bPostResult.setOnClickListener(this);
        // The button starts hidden and is shown only if a connection exists at build time. onClick
        // checks again because connectivity can change before the tap.
        bPostResult.setVisibility(View.INVISIBLE);
        if (HttpHelper.isConnected(this)) {
            bPostResult.setVisibility(View.VISIBLE);
        }

        tPostVal = (TextView) findViewById(R.id.TextViewPostResultLeaderboardVal);
        tPostVal.setTypeface(AppLib.typefaceBold);
        // Before any post, this text shows the total points with a points label. A successful post
        // replaces it with the leaderboard place.
        tPostVal.setText(userGame.getTotalPoints() + " " + getString(R.string.t_points_5));
        tPostVal.setVisibility(View.VISIBLE);

        pbPost = (ProgressBar) findViewById(R.id.ProgressBarPost);

        tCongrats = (TextView) findViewById(R.id.TextViewPostResultLeaderboardCongrats);
        tCongrats.setTypeface(AppLib.typefaceLite);
    }

    @Override
    public void onClick(View v) {
        // For example, accepted clicks at 10000 ms and 10300 ms differ by 300, which is under 500,
        // so the second click is ignored. The stamp moves only for accepted clicks.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (v.getId() == R.id.ButtonPostResultLeaderboard) {
            if (HttpHelper.isConnected(this)) {
                User user = AppLib.getUser_2();
                // A user with no nickname gets the dialog, which posts by itself once a valid name
                // is entered. Otherwise the score is posted at once with an empty comment.
                if (user.getNick() == null) {
                    dialogEnterNickname();
                    return;
                }
                submitResult(user.getNick(), "");
            } else {
                ToastHandler.showToast(this, getString(R.string.msg_no_net), Toast.LENGTH_SHORT);

            }
        }
    }

    private void submitResult(String nick, String comment) {
        GameLeaderboardRestClient postResult = new GameLeaderboardRestClient(this);
        // The listener is set before postResult is called.
        postResult.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean isOk, String data, Response response) {
                if (isOk) {
                    // The response body is shown as the place, so a body of "3" becomes "3. "
                    // followed by the place string. The leaderboard fragment is then rebuilt for
                    // the same game.
                    tPostVal.setText(data + ". " + getString(R.string.t_post_result_place));
                    tPostVal.setVisibility(View.VISIBLE);
                    pbPost.setVisibility(View.GONE);
                    tCongrats.setVisibility(View.VISIBLE);
                    fragmentGameLeaderboard();
                } else {
                    // On failure the pre-post state comes back: the points text, a visible button
                    // for retrying, and a network error toast.
                    tPostVal.setText(userGame.getTotalPoints() + " " + getString(R.string.t_points_5));
                    tPostVal.setVisibility(View.VISIBLE);
                    pbPost.setVisibility(View.GONE);
                    bPostResult.setVisibility(View.VISIBLE);
                    ToastHandler.showToast(GameOverActivity.this, getString(R.string.msg_error_network), Toast.LENGTH_SHORT);
                }
            }
        });


        // The Android ID is sent as the request's device identifier, and the country is taken from
        // the default locale.
        String uniqueID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The level is sent one above the game's level index, so index 0 is sent as 1.
        postResult.postResult(new GameLeaderboardRequest(
            game.getId(),
            nick,
            userGame.getTotalPoints(),
            Locale.getDefault().getCountry(),
            comment,
            uniqueID,
            game.getLevelIndex() + 1,
            userGame.getTotalTime()));
        // The loading state is set after the request has been handed to the client. The response
        // listener later hides the progress bar again.
        pbPost.setVisibility(View.VISIBLE);
        tPostVal.setVisibility(View.INVISIBLE);
        bPostResult.setVisibility(View.INVISIBLE);
    }

    public Game getGameObj() {
        return game;
    }

    private void dialogEnterNickname() {
        AlertDialog.Builder alertDialogBuilder = Helper.getAlertDialogBuider(this);
        alertDialogBuilder.setTitle(getString(R.string.dialog_title_nickname));
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setHint(getString(R.string.text_enter_nickname));
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        input.setTypeface(AppLib.typefaceLite);
        LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not density-scaled units, so the visible inset varies with
        // screen density.
        margin.setMargins(30, 0, 30, 0);
        input.setLayoutParams(margin);

        TextView tNote = new TextView(this);
        tNote.setText(R.string.t_change_name_in_settings);
        tNote.setTypeface(AppLib.typefaceLite);
        tNote.setLayoutParams(margin);
        ll.addView(input);
        ll.addView(tNote);
        alertDialogBuilder.setView(ll);

        alertDialogBuilder.setPositiveButton(getString(R.string.b_continue), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String nick = input.getText().toString();
                // Names shorter than 3 characters only produce a toast. The positive button still
                // dismisses the dialog, so the player must tap the post button again.
                if (nick.length() < 3) {
                    ToastHandler.showToast(GameOverActivity.this, getString(R.string.err_nickname), Toast.LENGTH_SHORT);
                    return;
                }
                User user = AppLib.getUser_2();
                // The nickname is persisted before submitting, so later taps skip the dialog
                // because getNick is no longer null.
                user.setNick(nick);
                user.persist();
                submitResult(nick, "");
            }
        });
        alertDialogBuilder.show();
    }

    private void fragmentGameLeaderboard() {
        // The fragment gets the game id as an argument. When the activity is not between onStart
        // and onStop, the fragment is built but never committed.
        GameLeaderboardFragment fragment = new GameLeaderboardFragment();
        Bundle b = new Bundle();
        b.putInt(Constants.BUNDLE_GAME_ID, game.getId());
        fragment.setArguments(b);
        if (isActivityActive) {
            getSupportFragmentManager().beginTransaction().replace(R.id.FragmentGameLeaderboard, fragment).commit();
        }
    }

    private void addConfettiEfect() {
        int[] colors = {
            Helper.getColor(this, R.color.game_confetti_1_1),
            Helper.getColor(this, R.color.game_confetti_1_2),
            Helper.getColor(this, R.color.game_confetti_1_3)
        };

        ViewGroup viewGroup = (RelativeLayout) findViewById(R.id.ContMain);

        ConfettiSource confettiSource = new ConfettiSource(0, 0);

        // The explosion starts at the top-left corner of the ContMain container and uses the three
        // confetti colours.
        CommonConfetti confettiExplosion = CommonConfetti.explosion(viewGroup, 0, 0, colors);

        // Velocities come from dimension resources as pixel offsets, so they scale with screen
        // density.
        final int DEFAULT_VELOCITY_SLOW = getResources().getDimensionPixelOffset(R.dimen.default_velocity_slow);
        final int DEFAULT_VELOCITY_NORMAL = getResources().getDimensionPixelOffset(R.dimen.default_velocity_normal);
        final int DEFAULT_VELOCITY_FAST = getResources().getDimensionPixelOffset(R.dimen.default_velocity_fast);

        // Each velocity and acceleration pair is a base value and a deviation. Confetti is bounded
        // to the full screen and each piece lives for 5000 ms.
        confettiExplosion.getConfettiManager()
            .setVelocityX(DEFAULT_VELOCITY_FAST, DEFAULT_VELOCITY_NORMAL)
            .setAccelerationX(-DEFAULT_VELOCITY_NORMAL, DEFAULT_VELOCITY_SLOW)
            .setTargetVelocityX(0, DEFAULT_VELOCITY_SLOW / 2)
            .setVelocityY(DEFAULT_VELOCITY_NORMAL, DEFAULT_VELOCITY_SLOW)
            .setBound(new Rect(0, 0, Helper.getScreenWidth(), Helper.getScreenHeight()))
            .setTTL(5000);
        // New confetti is emitted for 4000 ms, and pieces emitted near the end can stay visible
        // for up to 5000 ms more.
        confettiExplosion.stream(4000);
    }

}
