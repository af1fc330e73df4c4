/*
 * Shows the result dialog after a level is finished: a title with the level's position, the total,
 * time and level points, and, when nuts were awarded, up to three animated nut icons plus a
 * short-lived reward message. The arguments supply the Game, the UserGameLevel and the award
 * count; if either object is missing, the dialog dismisses itself without building anything.
 * Button clicks reach OnButtonClickListener as true for the next level and false for close, and
 * dismissal reaches OnDismissListener. The inherited size adjustment runs on start and again on
 * every configuration change.
 */
package com.zalladex.grammarlib.activity.game;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.AbstractDialogFragment;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.enums.EnumSound;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.lib.SoundPoolPlayer;
import com.zalladex.grammarlib.model.Game;
import com.zalladex.grammarlib.model.UserGameLevel;

public class DialogGameLevelCompleted extends AbstractDialogFragment implements View.OnClickListener {

    //region Member Variables
    private Game game;
    private UserGameLevel gameLevel;
    /**
     * onClick calls this without a null check, so it has to be set before the user can press a
     * button.
     */
    private OnButtonClickListener listener;
    private OnDismissListener dismissListener;
    private Context context;
    /**
     * The number of nuts awarded for the level; it decides whether the reward section is shown and
     * how many icons animate.
     */
    private int nutsAwarded;
    //endregion

    //region Listeners
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
    //endregion

    //region Lifecycle callbacks
    @Override
    public void onStart() {
        super.onStart();
        // Runs here because the dialog window exists by onStart; it is repeated on configuration
        // change because the available size can change.
        adjustDialogSizeToContent();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustDialogSizeToContent();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View vw = inflater.inflate(R.layout.dialog_game_level_completed, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Bundle args = getArguments();
        game = (Game) BundleHelper.getSerializableSafe(args, Constants.BUNDLE_OBJ_GAME);
        gameLevel = (UserGameLevel) BundleHelper.getSerializableSafe(args, Constants.BUNDLE_USR_GAME_LEVEL);
        // The award count uses a plain string key; it defaults to 0 when absent, which hides the
        // reward section.
        nutsAwarded = args.getInt("nuts_awarded", 0);
        // Both objects are needed by buildView, so if either is missing the dialog closes and
        // buildView is skipped.
        if (game == null || gameLevel == null) {
            dismissAllowingStateLoss();
            return vw;
        }

        buildView(vw);
        return vw;
    }
    //endregion

    @SuppressLint("SetTextI18n")
    public void buildView(View vw) {
        TextView tvLevelCompleted = (TextView) vw.findViewById(R.id.TextViewLevelCompleted);
        tvLevelCompleted.setTypeface(AppLib.typefaceCondensedBlack);

        Button bNextLevel = (Button) vw.findViewById(R.id.ButtonNextLevel);
        bNextLevel.setTypeface(AppLib.typefaceBold);
        // Only the next-level button is wired to onClick in this method.
        bNextLevel.setOnClickListener(this);

        // Same numbering as the level dialog: index 0 of 4 levels gives "1/4" in the title.
        String gameLevelCurrentIndex = String.valueOf(game.getLevelIndex() + 1);
        String gameLevelTotal = String.valueOf(game.getLevels().size());
        String gameLevelIndex = gameLevelCurrentIndex + "/" + gameLevelTotal;

        String title = String.format(getString(R.string.game_dialog_level_completed), gameLevelIndex);
        tvLevelCompleted.setText(title);

        TextView tvTotalPointsLabel = vw.findViewById(R.id.TextViewTotalPointsLabel);
        tvTotalPointsLabel.setTypeface(AppLib.typefaceLite);

        TextView tvTotalPoints = (TextView) vw.findViewById(R.id.TextViewTotalPoints);
        tvTotalPoints.setTypeface(AppLib.typefaceBold);
        tvTotalPoints.setText(String.valueOf(gameLevel.getTotalPoints())+"");

        TextView tvTimePointsLabel = vw.findViewById(R.id.TextViewTimePointsLabel);
        tvTimePointsLabel.setTypeface(AppLib.typefaceLite);

        TextView tvTimePoints = (TextView) vw.findViewById(R.id.TextViewTimePoints);
        tvTimePoints.setTypeface(AppLib.typefaceLite);
        tvTimePoints.setText(String.valueOf(gameLevel.getTimePoints())+"");

        TextView tvLevelPoints = (TextView) vw.findViewById(R.id.TextViewLevelPoints);
        tvLevelPoints.setTypeface(AppLib.typefaceLite);

        TextView tvLevelPointsLabel = vw.findViewById(R.id.TextViewLevelPointsLabel);
        tvLevelPointsLabel.setTypeface(AppLib.typefaceLite);
        tvLevelPoints.setText(String.valueOf(gameLevel.getLevelPoints())+"");

        // Nuts
        View contNutsReward = vw.findViewById(R.id.ContNutsReward);
        // If the inflated layout has no reward container, the whole nut section is skipped.
        if (contNutsReward == null) return;

        if (nutsAwarded > 0) {
            contNutsReward.setVisibility(View.VISIBLE);
            // The icon animation and the message animation start together; the icons are staggered
            // by delays, while the message runs its own animation resource.
            showNutsWithAnimation(vw);
            showNutsRewardMessage(vw);
        } else {
            contNutsReward.setVisibility(View.GONE);
        }
    }

    private void showNutsRewardMessage(View vw) {
        TextView tMsg = vw.findViewById(R.id.TextViewNutsRewardMsg);
        if (tMsg == null) return;

        Resources resources = getResources();
        // The count selects the plural form and also fills its placeholder; for example 2 gives
        // the plural text for 2, which then becomes "+ " followed by that text.
        String nutsContent = resources.getQuantityString(R.plurals.t_nuts_count, nutsAwarded, nutsAwarded);
        String rewardAmount = "+ " + nutsContent;
        String message = String.format(getString(R.string.t_game_level_nut_reward), rewardAmount);

        tMsg.setTypeface(AppLib.typefaceBold);
        tMsg.setText(message);

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.nuts_reward_msg);
        // The message is visible only while the animation runs: it is shown on start, and on end
        // the animation is cleared and the view set to GONE so it doesn't linger.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tMsg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tMsg.clearAnimation();
                tMsg.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        tMsg.startAnimation(anim);




    }

    private void showNutsWithAnimation(View vw) {
        ImageView ivNut1 = vw.findViewById(R.id.ImageViewNut1);
        ImageView ivNut2 = vw.findViewById(R.id.ImageViewNut2);
        ImageView ivNut3 = vw.findViewById(R.id.ImageViewNut3);

        ImageView[] nuts = {ivNut1, ivNut2, ivNut3};

        // Animate each image view with a short delay
        int nutsToShow = Math.min(nutsAwarded, 3);
        for (int i = 0; i < nutsToShow; i++) {
            prepareAndAnimateNut(nuts[i], i);
        }
    }

    private void prepareAndAnimateNut(final ImageView nut, final int index) {
        // A layout without this icon is skipped, not treated as an error.
        if (nut == null) return;

        nut.setVisibility(View.VISIBLE);
        // These starting values match the animators' start values, so the icon doesn't flash at
        // full size before its delayed animation begins.
        nut.setAlpha(0f); // Start with invisible
        nut.setScaleX(0f);
        nut.setScaleY(0f);
        nut.setTranslationY(-100f); // Start above its position

        // Delay each animation
        nut.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateNut(nut);
            }
        }, 300 + (index * 300)); // Initial delay + index * 300ms
    }

    private void animateNut(ImageView nut) {
        // The collect sound plays once per nut, and only when app sounds are enabled in
        // preferences.
        if (PrefManager.getInstance().isAppSoundsEnabled())
            SoundPoolPlayer.getInstance().playSound(EnumSound.NUT_COLLECT, false);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(nut, "scaleX", 0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(nut, "scaleY", 0f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(nut, "alpha", 0f, 1f);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(nut, "translationY", -100f, 0f);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(nut, "rotation", -180f, 0f);

        // Add overshoot interpolator for scale animations
        scaleX.setInterpolator(new OvershootInterpolator(1.5f));
        scaleY.setInterpolator(new OvershootInterpolator(1.5f));

        // Add bounce effect for translation
        translationY.setInterpolator(new BounceInterpolator());

        // All five properties run together for 800 ms, so each nut settles 800 ms after it starts;
        // the third settles at about 1700 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, alpha, translationY, rotation);
        animatorSet.setDuration(800);
        animatorSet.start();
    }

    @Override
    public void onClick(View vw) {
        // The boolean tells the listener which action was chosen: true for the next level, false
        // for close.
        if (vw.getId() == R.id.ButtonNextLevel) {
            listener.OnButtonClick(true);
        } else if (vw.getId() == R.id.ButtonClose) {
            listener.OnButtonClick(false);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called after the base handling, and only when a listener was set.
        if (dismissListener != null) dismissListener.onDialogDismissed();
    }

    public interface OnDismissListener {
        void onDialogDismissed();
    }

    public interface OnButtonClickListener {
        void OnButtonClick(boolean isNextLevel);
    }
}
