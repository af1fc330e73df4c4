/*
 * Builds the launcher menu at runtime, one button per screen, per game and per placement-test
 * class, then wires the topic search, runs the start-up work and handles the launch extras. Fixed
 * entries go through addEntry, which opens a prepared Intent. Games and placement tests get their
 * own listeners because they check a purchase or build a test first. Typing in the search box
 * swaps the menu for a result list, and clearing it brings the menu back; handleExtras runs both
 * on creation and when a new Intent reaches the running activity.
 */
package com.zalladex.grammarlib.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.NotificationEventReceiver;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.account.AccountLoginActivity;
import com.zalladex.grammarlib.activity.apps.AppsActivity;
import com.zalladex.grammarlib.activity.dialog.DialogAboutApp;
import com.zalladex.grammarlib.activity.dialog.DialogAppInfo;
import com.zalladex.grammarlib.activity.game.GameLevelActivity;
import com.zalladex.grammarlib.activity.parentconnect.ParentConnectActivity;
import com.zalladex.grammarlib.activity.quest.DailyQuestActivity;
import com.zalladex.grammarlib.activity.search.SearchCursorAdapter;
import com.zalladex.grammarlib.activity.stats.StatsTabsContainerActivity;
import com.zalladex.grammarlib.activity.streak.StreakActivity;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.activity.test.TestDescriptorActivity;
import com.zalladex.grammarlib.activity.test.TestDescriptorActivityWithTabs;
import com.zalladex.grammarlib.activity.testplan.TestPlanActivity;
import com.zalladex.grammarlib.activity.zoo.ZooListActivity;
import com.zalladex.grammarlib.config.AppInfoManager;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LicenceManager;
import com.zalladex.grammarlib.config.LogManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.PurchaseManager;
import com.zalladex.grammarlib.config.enums.EnumAppInfo;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.config.firebase.FirebaseConfigManager;
import com.zalladex.grammarlib.db.DBUpgradeData;
import com.zalladex.grammarlib.db.SearchDAO;
import com.zalladex.grammarlib.model.Game;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestAggrInfo;
import com.zalladex.grammarlib.model.TestClass;
import com.zalladex.grammarlib.model.TestFactory;

import java.io.IOException;
import java.util.List;

/**
 * The launcher: a main menu with an entry for each screen that nothing else opens, the topic
 * search, the first-run dialog, and the start-up work of the app.
 */
public class MainActivity extends BaseActivity {

    private LinearLayout contMenu;
    private ListView searchResults;
    /**
     * Created by the first non-blank search and reused afterwards; null until then.
     */
    private SearchCursorAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();

        // Must be found before any addButton call, since every generated button adds itself to
        // this container in call order.
        contMenu = findViewById(R.id.ContMenu);
        addEntry(R.string.menu_tests, new Intent(this, TestDescriptorActivityWithTabs.class).putExtra(Constants.BUNDLE_PICKED_OPTION, false));
        addEntry(R.string.menu_learn, new Intent(this, TestDescriptorActivity.class).putExtra(Constants.BUNDLE_PICKED_OPTION, true));
        addEntry(R.string.menu_daily_quest, DailyQuestActivity.createIntent(this, DailyQuestActivity.SOURCE_HOME));
        addEntry(R.string.menu_study_plan, new Intent(this, TestPlanActivity.class));
        addEntry(R.string.menu_stats, new Intent(this, StatsTabsContainerActivity.class));
        addEntry(R.string.menu_streak, new Intent(this, StreakActivity.class));
        addEntry(R.string.menu_zoo, new Intent(this, ZooListActivity.class));
        for (final Game game : ContentLoader.getGames()) {
            addButton(game.getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The game screen opens only when checkProductAndOpenCart returns false;
                    // otherwise that call has already taken the user to the cart.
                    if (!checkProductAndOpenCart(game.getPaidCode()))
                        startActivityWithAnim(new Intent(MainActivity.this, GameLevelActivity.class).putExtra(Constants.BUNDLE_OBJ_GAME, game));
                }
            });
        }
        // One placement-test button per test class, its title made by inserting the class name
        // into menu_placement_test.
        for (final TestClass testClass : ContentLoader.getTestClass()) {
            addButton(getString(R.string.menu_placement_test, testClass.getName()), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPlacementTest(testClass);
                }
            });
        }
        addEntry(R.string.menu_parent_connect, new Intent(this, ParentConnectActivity.class));
        addEntry(R.string.menu_account, new Intent(this, AccountLoginActivity.class));
        addEntry(R.string.menu_apps, new Intent(this, AppsActivity.class));
        addButton(getString(R.string.menu_about), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogAboutApp().show(getSupportFragmentManager(), "tag_dialog_about");
            }
        });

        // Search runs after the menu exists, because search toggles contMenu's visibility; extras
        // are handled after startUp, and the app-info dialog comes last.
        initSearch();
        startUp();
        handleExtras(getIntent());
        showAppInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras of an Intent delivered to the already running activity get the same handling as
        // those at creation.
        handleExtras(intent);
    }

    private void addEntry(int title, final Intent intent) {
        addButton(getString(title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityWithAnim(intent);
            }
        });
    }

    private void addButton(String title, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(title);
        button.setOnClickListener(listener);
        contMenu.addView(button);
    }

    /** The start-up work the app leaves to its first screen. */
    private void startUp() {
        // The launch is timestamped and counted first. The database data upgrade then runs before
        // descriptors are preloaded, and the notification alarm is scheduled last.
        getPrefManager().setAppLastLaunchDateTime();
        getPrefManager().addLaunchedCount();
        new DBUpgradeData().executeDataUpgrade();
        ContentLoader.preloadDescriptors();
        TestAggrInfo.fetchLastAggrInfoFromServer();
        FirebaseConfigManager.getInstance();
        LicenceManager.getInstance().checkLicenceInNeighbourApps();
        PurchaseManager.getInstance().storeQueuedPurchases();
        NotificationEventReceiver.setupAlarm(this);
    }

    private void handleExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null)
            return;
        // getBoolean gives false when the extra is absent, so the upsell shows only when the
        // sender set the flag.
        if (extras.getBoolean(Constants.BUNDLE_WITH_PROMO))
            showUpSell("", true);
        String recommendedCode = extras.getString(Constants.BUNDLE_QS_CODE_LAUNCHED);
        // A code present in the extras is only written to the log.
        if (recommendedCode != null)
            LogManager.getInstance().log("Recommended test launched from notification: " + recommendedCode);
    }

    private void showAppInfo() {
        // Null means no dialog is due. Otherwise the dialog gets the enum as its argument and is
        // recorded as shown right after show is called.
        EnumAppInfo appInfo = AppInfoManager.getInstance().getAppInfoDialog();
        if (appInfo == null)
            return;
        DialogAppInfo dialog = new DialogAppInfo();
        Bundle args = new Bundle();
        args.putSerializable(Constants.BUNDLE_ENUM_APP_INFO, appInfo);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "tag_dialog_app_info");
        AppInfoManager.getInstance().setAppInfoShown(appInfo);
    }

    private void startPlacementTest(TestClass testClass) {
        Test test;
        try {
            // Builds a ten-question placement test from all of the class's question-set codes; a
            // read failure is logged, and the click then does nothing.
            test = new TestFactory(EnumTestType.PLACEMENT).createTest(testClass, testClass.getQuestionSetCodes(), 10, false);
        } catch (IOException e) {
            LogManager.getInstance().logException(e);
            return;
        }
        // A test that could not be built leaves the user on the menu without any message.
        if (test == null)
            return;
        Intent intent = new Intent(this, TestActivity.class);
        intent.putExtra(Constants.BUNDLE_OBJ_TEST, test);
        // TestActivity receives the calling class's name under the plain key "class".
        intent.putExtra("class", MainActivity.class.toString());
        startActivityWithAnim(intent);
    }

    private void initSearch() {
        searchResults = findViewById(R.id.ListViewSearch);
        SearchView searchView = findViewById(R.id.SearchView);
        // Submitting and every typed change run the same search, so the results follow the text as
        // it is entered.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return search(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return search(newText);
            }
        });
    }

    private boolean search(String query) {
        // A null, empty or whitespace-only query counts as no search: the results hide, the menu
        // returns, and nothing is sent to the database.
        boolean searching = query != null && query.trim().length() > 0;
        searchResults.setVisibility(searching ? View.VISIBLE : View.GONE);
        contMenu.setVisibility(searching ? View.GONE : View.VISIBLE);
        if (searching) {
            Cursor cursor = new SearchDAO().search(query.trim());
            if (searchAdapter == null) {
                // The full-product flag is read once, when the first search creates the adapter;
                // later searches only swap its cursor.
                searchAdapter = new SearchCursorAdapter(this, cursor, ProdManager.hasFullProduct());
                searchResults.setAdapter(searchAdapter);
            } else {
                searchAdapter.changeCursor(cursor);
            }
        }
        // Always true, so the SearchView treats every query event as handled.
        return true;
    }
}
