/*
 * Drives an inline two-step rating prompt inside a given container view. The first tap on yes or
 * no records the choice in answer and rewrites the question and button texts; the second tap hides
 * the panel, acts on the pair of choices and stores the outcome through PrefManager. show must run
 * before taps are handled, since it attaches the click listeners and resets answer.
 */
package com.zalladex.grammarlib.activity.common;

import android.view.View;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.AppRatingManager;
import com.zalladex.grammarlib.config.AppStoreManager;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.PrefManager;

public class RatingPanelController implements View.OnClickListener {
    private final BaseActivity activity;
    private final View container;
    private final TextView tRating;
    private final TextView bYes;
    private final TextView bNo;
    /**
     * 0 before any tap, 1 after a first yes (store prompt), 2 after a first no (feedback prompt).
     */
    private int answer = 0;

    public RatingPanelController(BaseActivity activity, View container) {
        this.activity = activity;
        this.container = container;
        tRating = container.findViewById(R.id.TextViewRating);
        bYes = container.findViewById(R.id.ButtonRatingYes);
        bNo = container.findViewById(R.id.ButtonRatingNo);
    }

    // may show the panel if it's a good moment
    public boolean maybeShow(AppRatingManager.RatingTrigger trigger) {
        // Whether to ask is decided by AppRatingManager; on false the panel is left as it is.
        if (!AppRatingManager.getInstance().shouldAskForReview(trigger))
            return false;

        show();
        return true;
    }

    public void show() {
        // Reports the ask to the manager on every show, before anything becomes visible.
        AppRatingManager.getInstance().onAskShown();

        // reset values
        answer = 0;
        container.setVisibility(View.VISIBLE);

        tRating.setTypeface(AppLib.typefaceCondensedMedium);
        tRating.setText(String.format(activity.getString(R.string.t_rating_enjoying_app), activity.getString(R.string.app_name)));
        bYes.setTypeface(AppLib.typefaceBold);
        bNo.setTypeface(AppLib.typefaceBold);

        bYes.setOnClickListener(this);
        bNo.setOnClickListener(this);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ButtonRatingYes) {
            onYes();
        } else if (id == R.id.ButtonRatingNo) {
            onNo();
        }
    }

    private void onYes() {
        // Second yes: after a first no it opens the feedback dialog, after a first yes the store
        // page for this package; both record RATE_US_YES.
        if (answer == 2) {
            hide();
            activity.showFeedbackDialog();
            PrefManager.getInstance().setRateUs(Constants.RATE_US_YES);
        } else if (answer == 1) {
            hide();
            AppStoreManager.openAppStore(activity, activity.getPackageName());
            PrefManager.getInstance().setRateUs(Constants.RATE_US_YES);
        } else {
            answer = 1;
            bNo.setText(R.string.t_no_thanks);
            bYes.setText(R.string.t_yes_sure);
            tRating.setText(R.string.t_rating_give_rating);
        }
    }

    private void onNo() {
        // Second no: after a first no it records RATE_US_NO, after a first yes it records
        // RATE_US_LATER.
        if (answer == 2) {
            hide();
            PrefManager.getInstance().setRateUs(Constants.RATE_US_NO);
        } else if (answer == 1) {
            hide();
            PrefManager.getInstance().setRateUs(Constants.RATE_US_LATER);
        } else {
            answer = 2;
            bNo.setText(R.string.t_no_thanks);
            bYes.setText(R.string.t_yes_sure);
            tRating.setText(R.string.t_rating_give_feedback);
        }
    }
}
