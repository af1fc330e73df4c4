/*
 * Shows a title-less dialog that announces either the next game level or a game-over message.
 * onCreateView reads a Game and a dialog type from the fragment arguments. If the game is missing,
 * the dialog dismisses itself and returns the bare layout. Otherwise it binds the two text views
 * and fills them according to the type. Dismissal is passed on to an optional listener after the
 * base class has handled it.
 */
package com.zalladex.grammarlib.activity.game;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.AbstractDialogFragment;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.model.Game;

public class DialogGameLevel extends AbstractDialogFragment {

    //region Member Variables
    private Game game;
    /**
     * Compared with the GameTestActivity type constants; any other value leaves both text views
     * with the text from the layout.
     */
    private int dialogType;
    /**
     * Optional; when null, dismissal notifies nobody.
     */
    private DialogInterface.OnDismissListener dismissListener;

    TextView tvLevelNext;
    TextView tvLevelNextDetail;
    //endregion

    //region Listeners
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) dismissListener.onDismiss(dialog);
    }
    //endregion

    //region Lifecycle callbacks
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View vw = inflater.inflate(R.layout.dialog_game_level, container, false);

        // requestFeature has to run before the window's content is set, which is why it is done
        // here while the view is still being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout draw its own background instead of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Bundle args = getArguments();
        game = (Game) BundleHelper.getSerializableSafe(args, Constants.BUNDLE_OBJ_GAME);
        // Reads 0 when the key is absent, which matches neither type branch below.
        dialogType = args.getInt(Constants.BUNDLE_DIALOG_GAME_LEVEL_TYPE);
        if (game == null) {
            // The state-loss variant avoids an exception if the host has already saved its state
            // at this point.
            dismissAllowingStateLoss();
            return vw;
        }

        // Must run before the build methods, because they write into the text views bound here.
        buildView(vw);
        if (dialogType == GameTestActivity.DIALOG_TYPE_NEW) {
            buildGameLevelNew();
        } else if (dialogType == GameTestActivity.DIALOG_TYPE_FAILED) {
            buildGameLevelFailed();
        }

        return vw;
    }
    //endregion

    private void buildView(View vw) {
        tvLevelNext = (TextView) vw.findViewById(R.id.TextViewLevelNext);
        tvLevelNext.setTypeface(AppLib.typefaceCondensedBlack);

        tvLevelNextDetail = vw.findViewById(R.id.TextViewLevelNextDetail);
        tvLevelNextDetail.setTypeface(AppLib.typefaceBold);
    }

    private void buildGameLevelNew() {

        // The level index is zero-based, so index 2 of a 5-level game gives "3/5".
        String gameLevelCurrentIndex = String.valueOf(game.getLevelIndex() + 1);
        String gameLevelTotal = String.valueOf(game.getLevels().size());
        String gameLevelIndex = gameLevelCurrentIndex + "/" + gameLevelTotal;

        // The "current/total" text is inserted into the placeholder of the level-number string
        // resource.
        String remainingLevels = String.format(getString(R.string.dialog_level_number), gameLevelIndex);

        tvLevelNext.setText(game.getCurrentLevel().getName());
        tvLevelNextDetail.setText(remainingLevels);
    }

    private void buildGameLevelFailed() {
        tvLevelNext.setText(getString(R.string.t_game_over));
        tvLevelNextDetail.setText(getString(R.string.t_game_over_desc));

    }
}
