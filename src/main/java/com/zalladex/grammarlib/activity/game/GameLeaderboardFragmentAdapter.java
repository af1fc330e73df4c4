/*
 * Binds each leaderboard entry to a row showing the nickname, level, play duration and points,
 * with an icon chosen by rank position. A row passed in by the list is reused. Otherwise the
 * adapter creates a LinearLayout and inflates the item layout into it.
 */
package com.zalladex.grammarlib.activity.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.GameLeaderboard;

import java.util.List;

public class GameLeaderboardFragmentAdapter extends ArrayAdapter<GameLeaderboard> {
    /**
     * The item layout id, kept because getView inflates it itself instead of relying on
     * ArrayAdapter's default view creation.
     */
    int resource;
    String response;
    Context context;

    public GameLeaderboardFragmentAdapter(Context context, int resource, List<GameLeaderboard> items, GameLeaderboardFragment outterClass) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameLeaderboard gameLeaderboard = getItem(position);

        LinearLayout gameLeaderboardView;
        // New rows wrap the inflated item inside an extra LinearLayout. Recycled rows are cast
        // back to LinearLayout, so they must be views this adapter created.
        if (convertView == null) {
            gameLeaderboardView = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
            vi.inflate(resource, gameLeaderboardView, true);
        } else {
            gameLeaderboardView = (LinearLayout) convertView;
        }

        TextView tvNickName = (TextView) gameLeaderboardView.findViewById(R.id.TextViewNickName);
        tvNickName.setTypeface(AppLib.typefaceCondensedMedium);
        tvNickName.setText(gameLeaderboard.getNickname());

        TextView tvLevel = (TextView) gameLeaderboardView.findViewById(R.id.TextViewLevelVal);
        tvLevel.setTypeface(AppLib.typefaceLite);
        tvLevel.setText(String.valueOf(gameLeaderboard.getLevel())+"");

        TextView tvDuration = (TextView) gameLeaderboardView.findViewById(R.id.TextViewDuration);
        tvDuration.setTypeface(AppLib.typefaceLite);
        // The stored millisecond time is turned into display text by
        // Helper.getTimeDurationAsString.
        tvDuration.setText(Helper.getTimeDurationAsString(gameLeaderboard.getTimeMS(),"MS"));

        TextView tvPoints = (TextView) gameLeaderboardView.findViewById(R.id.TextViewTotalPointsVal);
        tvPoints.setTypeface(AppLib.typefaceCondensedMedium);
        tvPoints.setText(String.valueOf(gameLeaderboard.getPoints())+"");

        ImageView imgViewMedal = (ImageView) gameLeaderboardView.findViewById(R.id.ImageViewMedal);
        // Position 0 gets the cup, 1 and 2 the medals, 3 the flag, and every later row a star.
        // Each branch sets the icon visible and replaces the image, so a recycled row never keeps
        // the previous entry's icon.
        switch (position) {
            case 0 :
                imgViewMedal.setVisibility(View.VISIBLE);
                imgViewMedal.setImageResource(R.drawable.champ_cup);
                break;
            case 1:
                imgViewMedal.setVisibility(View.VISIBLE);
                imgViewMedal.setImageResource(R.drawable.champ_medal_1);
                break;
            case 2:
                imgViewMedal.setVisibility(View.VISIBLE);
                imgViewMedal.setImageResource(R.drawable.champ_medal_2);
                break;
            case 3:
                imgViewMedal.setVisibility(View.VISIBLE);
                imgViewMedal.setImageResource(R.drawable.champ_flag);
                break;
            default:
                imgViewMedal.setVisibility(View.VISIBLE);
                imgViewMedal.setImageResource(R.drawable.champ_star);
                break;
        }

        return gameLeaderboardView;
    }
}
