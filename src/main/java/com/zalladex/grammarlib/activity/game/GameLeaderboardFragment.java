/*
 * Shows a game's leaderboard as a scrollable list loaded from the server, either for all time or
 * for the last 30 days. onCreateView reads the game id and a header flag from the arguments,
 * creates the REST client, builds the views and loads the all-time period. The two filter labels
 * reload the list with their own period. Each successful response is parsed by Gson into an array,
 * wrapped as a list and given to a new adapter.
 */
package com.zalladex.grammarlib.activity.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.lib.HttpHelper;
import com.zalladex.grammarlib.model.GameLeaderboard;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.GameLeaderboardRestClient;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

public class GameLeaderboardFragment extends Fragment {
    private int gameId;
    private GameLeaderboardRestClient restClient;
    private ListView listView;
    private List<GameLeaderboard> list;
    private View vw;
    private CircularProgressIndicator progressBar;
    /**
     * The period values are passed unchanged to getLeaderboard: 0 for all time, 30 for the last 30
     * days.
     */
    private static final int ALL_TIME = 0;
    private static final int LAST_30_DAYS = 30;
    private GameLeaderboardFragmentAdapter adapter;
    // hide header
    private boolean hideHeader = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vw = inflater.inflate(R.layout.fragment_game_leaderboard, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the game id stays 0 and the header stays visible.
            gameId = bundle.getInt(Constants.BUNDLE_GAME_ID, 0);
            hideHeader = bundle.getBoolean(Constants.BUNDLE_LEADERBOARD_HIDE_HEADER, false);
        }

        // The client has to exist before loadData runs, because loadData registers its listener on
        // it.
        restClient = new GameLeaderboardRestClient(getActivity());
        buildView();
        loadData(ALL_TIME);
        return vw;
    }

    private void buildView() {
        progressBar = (CircularProgressIndicator) vw.findViewById(R.id.ProgressBarGameLeaderboard);
        listView = (ListView) vw.findViewById(R.id.ListViewGameLeaderboard);
        listView.setFocusable(false);
        // On touch down the parent is asked not to intercept, so a scrolling parent doesn't take
        // over the gesture; on touch up control is handed back.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Return touch control to parent view after scrolling
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // The event is passed to the list's own handling before it is consumed, so the
                // list still scrolls even though the listener returns true.
                view.onTouchEvent(motionEvent);
                return true;
            }
        });

        TextView tvGameLeaderboardHeader = (TextView) vw.findViewById(R.id.TextViewGameLeaderboardHeader);
        tvGameLeaderboardHeader.setTypeface(AppLib.typefaceBold);
        if (hideHeader) {
            tvGameLeaderboardHeader.setVisibility(View.GONE);
        }

        // Filter
        TextView tvAllTime = vw.findViewById(R.id.TextViewAllTime);
        tvAllTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(ALL_TIME);
            }
        });
        TextView tvLast30Days = vw.findViewById(R.id.TextViewLast30Days);
        tvLast30Days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(LAST_30_DAYS);
            }
        });
    }

    private void loadData(int period) {
        progressBar.setVisibility(View.VISIBLE);
        if (HttpHelper.isConnected(getActivity()))
        {
            // A new listener is set on every load, so the client reports each response to the
            // listener of the latest request.
            restClient.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
                @Override
                public void onResponse(boolean success, String content, Response response) {
                    // The progress indicator is hidden on any response, whether it succeeded or
                    // failed.
                    progressBar.setVisibility(View.GONE);
                    if (success) {
                        try {
                            GameLeaderboard[] gameLeaderboardArr = new Gson().fromJson(content, GameLeaderboard[].class);
                            // A null activity means the fragment was detached while the request
                            // ran, so the list is left alone.
                            if (gameLeaderboardArr != null && getActivity() != null) {
                                // Arrays.asList returns a fixed-size list backed by the parsed
                                // array.
                                list = Arrays.asList(gameLeaderboardArr);
                                loadList();
                            }
                        } catch (Exception e) {
                            // Parse errors are recorded in Crashlytics, and the current list stays
                            // as it was.
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Error while retrieving leaderboard." + e.toString()));
                        }
                    }
                }
            });
            restClient.getLeaderboard(gameId, period);
        } else ToastHandler.showToast(getActivity(), getString(R.string.msg_no_net), Toast.LENGTH_SHORT);
    }

    private void loadList() {
        // A fresh adapter is created on each load, so switching periods replaces all rows.
        adapter = new GameLeaderboardFragmentAdapter(AppLib.getContext(), R.layout.fragment_game_leaderboard_item, list, GameLeaderboardFragment.this);
        listView.setAdapter(adapter);
        listView.setClickable(false);
    }
}
