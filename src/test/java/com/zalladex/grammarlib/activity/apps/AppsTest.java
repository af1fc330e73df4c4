/*
 * Starts from the main menu. One test opens the apps list and checks a row's name, its store link,
 * and that a reused row shows the right number of flags. The other opens the about dialog and
 * checks the version line and the hidden licence row. menuButton finds a menu entry by its visible
 * title.
 */
package com.zalladex.grammarlib.activity.apps;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalladex.grammarlib.AppTest;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the main menu: our other apps with their store pages, and the about box. */
public class AppsTest extends AppTest {

    @Test
    public void anAppOfTheListOpensItsStorePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        userClick(menuButton(main, main.getString(R.string.menu_apps)));
        // The menu click only records the started intent. AppsActivity is then built from that
        // intent below.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AppsActivity.class.getName(), open.getComponent().getClassName());

        // Registers a store activity that accepts VIEW intents with the market scheme. Resolving
        // the store link then finds a handler in the shadow package manager.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        packages.addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        packages.addIntentFilterForActivity(store, filter);

        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class, open).setup().get();
        ListView list = apps.findViewById(R.id.ListViewApps);
        // Position 1 is the German Grammar entry; the row is built fresh, with no view to reuse.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("German Grammar", ((TextView) row.findViewById(R.id.TextViewAppName)).getText().toString());
        // a row recycled from another app shows this app's flags only
        View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(((ViewGroup) row.findViewById(R.id.ContAppLngFlags)).getChildCount(),
                ((ViewGroup) recycled.findViewById(R.id.ContAppLngFlags)).getChildCount());
        // performItemClick calls the list's item listener with the row, position and id, as a tap
        // would.
        list.performItemClick(row, 1, list.getAdapter().getItemId(1));
        Intent page = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The expected link is the market details URI with the app's package id.
        assertEquals("market://details?id=com.zalladex.grammarde", page.getDataString());
    }

    @Test
    public void aboutShowsTheVersion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        userClick(menuButton(main, main.getString(R.string.menu_about)));
        // userClick has already idled the looper, so the dialog's commit is done and the tag
        // lookup finds it.
        DialogFragment about = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tag_dialog_about");
        assertTrue(about.getDialog().isShowing());
        View view = about.getView();
        assertEquals(main.getString(R.string.app_version) + ": 1.0",
                ((TextView) view.findViewById(R.id.TextViewVersion)).getText().toString());
        // no licence token: no licence row
        assertEquals(View.GONE, view.findViewById(R.id.ContLicense).getVisibility());
    }

    /**
     * contentEquals compares the title with the button's CharSequence text. If no child matches,
     * the AssertionError names the missing title and fails the test.
     */
    private static Button menuButton(MainActivity main, String title) {
        ViewGroup menu = main.findViewById(R.id.ContMenu);
        for (int i = 0; i < menu.getChildCount(); i++)
            if (title.contentEquals(((Button) menu.getChildAt(i)).getText()))
                return (Button) menu.getChildAt(i);
        throw new AssertionError("no menu entry " + title);
    }

}
