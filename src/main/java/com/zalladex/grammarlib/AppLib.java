/*
 * Holds one build's fixed settings and the process-wide objects that every screen reaches through
 * static calls. init stores the Application and must run first, because getContext, getResource,
 * isDarkMode and getEnumScreenSize all read through that stored instance. init also starts
 * Firebase and tries to start the Rive runtime, recording whether that worked. The user and the
 * content provider are created on first request and then shared, while the typefaces are created
 * when the class loads.
 */
package com.zalladex.grammarlib;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.zalladex.grammarlib.config.contentprovider.MyContentProvider;
import com.zalladex.grammarlib.config.enums.EnumAppInfo;
import com.zalladex.grammarlib.config.enums.EnumAppStores;
import com.zalladex.grammarlib.config.enums.EnumApps;
import com.zalladex.grammarlib.config.enums.EnumScreenSize;
import com.zalladex.grammarlib.db.DBHelper;
import com.zalladex.grammarlib.model.User;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.rive.runtime.kotlin.core.Rive;

/**
 * Holds the settings of this build (the English grammar app for Google Play) and hands out the
 * app-wide objects (context, resources, database, current user, content provider, typefaces).
 * It is started by the application class, AppLibApplication. AppLib is not the Application itself
 * because the framework's ContextWrapper has an instance method getUser(), which the static
 * getUser() below could not hide.
 */
public class AppLib {

    private static final String TAG = "AppLib";

    // Build settings
    public static final EnumApps APP_ID = EnumApps.GRAMMAR_EN;
    public static final EnumAppStores APP_STORE = EnumAppStores.GOOGLE_PLAY;
    public static final String APP_PREDEFINED_LNG = "en";
    public static final Locale CONTENT_NUMBER_FORMAT_LOCALE = Locale.US;

    /** Version code of this build (android:versionCode in the manifest). */
    public static final int VERSION_CODE = 1;
    /** The info dialog shown once after installing or updating to a version code. */
    public static final Map<Integer, EnumAppInfo> APP_INFO = new HashMap<>();
    static {
        // Keyed by version code; the entry for 1 matches VERSION_CODE of this build, so this
        // version has FRW as its info dialog.
        APP_INFO.put(1, EnumAppInfo.FRW);
    }

    /** 0 = chosen by language and country (GradeManager). */
    public static final int DEFAULT_GRADING_SYSTEM = 0;

    // Licence: no embedded key, no debug unlock
    public static final String EMBEDED_KEY = null;
    public static final boolean HAS_FULL_ENABLED_FOR_DEBUG = false;
    /** Set while a locked set is opened for once (e.g. after a rewarded video), cleared after the test. */
    public static boolean isTemporarilyUnlocked = false;

    // Test screen and content
    /** The blank in a question sentence that the answer fills in. */
    public static final char QUESTION_CHAR_REPLACE = '?';
    public static final boolean HIDE_CALCULATOR = true;
    public static final boolean HIDE_TEST_PEN = false;
    public static final boolean LOCALIZE_NUMBERS = false;
    public static final boolean SHOW_PRACTICING = false;
    public static final boolean SHOW_QUESTIONSET_LEARN_TEXT = true;
    public static final boolean SHOW_SIMPLE_ANSWER = false;
    /** Empty: theory is not limited to some languages. */
    public static final String[] SHOW_THEORY_FOR_LANGUAGES = new String[]{};
    public static final boolean SURPRESS_ATTACHMENT_DARKENIZATION = false;

    // Contacts and links
    public static final String COMPANY_EMAIL_ADDRESS = "support@example.com";
    public static final String URL_POST_FACEBOOK_WALL = "https://www.example.com/grammar";
    public static final String URL_POST_FACEBOOK_IMAGE = "https://www.example.com/grammar/icon.png";

    // The platform's own fonts
    public static Typeface typefaceNormal = Typeface.create("sans-serif", Typeface.NORMAL);
    public static Typeface typefaceBold = Typeface.create("sans-serif", Typeface.BOLD);
    public static Typeface typefaceLite = Typeface.create("sans-serif-light", Typeface.NORMAL);
    public static Typeface typefaceLiteItalic = Typeface.create("sans-serif-light", Typeface.ITALIC);
    public static Typeface typefaceCondensedLight = Typeface.create("sans-serif-condensed-light", Typeface.NORMAL);
    public static Typeface typefaceCondensedRegular = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    public static Typeface typefaceCondensedMedium = Typeface.create("sans-serif-condensed-medium", Typeface.NORMAL);
    public static Typeface typefaceCondensedBlack = Typeface.create("sans-serif-condensed", Typeface.BOLD);

    /**
     * Null until init runs, so getContext and getResource throw NullPointerException if called
     * before that.
     */
    private static Application application;
    /**
     * Cache used by getUser; every getUser_2 call replaces it.
     */
    private static User user;
    private static MyContentProvider contentProvider;
    /**
     * Stays false when init never ran or when Rive.init threw.
     */
    private static boolean riveAvailable = false;

    /**
     * Called once from AppLibApplication.onCreate().
     */
    static void init(Application app) {
        application = app;

        FirebaseApp.initializeApp(app);

        // The Rive runtime loads a native library; where it cannot start, the screens show
        // their pictures instead of animations.
        try {
            Rive.init(app);
            riveAvailable = true;
        } catch (Throwable e) {
            Log.e(TAG, "Rive runtime not available", e);
            riveAvailable = false;
        }
    }

    public static Context getContext() {
        // Returns the application context rather than an activity, so whoever keeps this context
        // does not keep a screen alive.
        return application.getApplicationContext();
    }

    public static Resources getResource() {
        return application.getResources();
    }

    public static SQLiteOpenHelper getDBInstance() {
        return DBHelper.getInstance();
    }

    /**
     * The current user, loaded once.
     */
    public static User getUser() {
        // Loaded from storage on the first call only; later calls return that same object even
        // after the stored user changes, which is the case getUser_2 covers.
        if (user == null) {
            user = User.loadOrCreate();
        }
        return user;
    }

    /**
     * The current user as last stored (e.g. after a nick or account change), reloaded on each call.
     */
    public static User getUser_2() {
        // Replaces the cached user, so later getUser calls also return this freshly loaded object.
        user = User.loadOrCreate();
        return user;
    }

    public static MyContentProvider getContentProvider() {
        if (contentProvider == null) {
            // Created on first use and then kept for the rest of the process.
            contentProvider = new MyContentProvider();
        }
        return contentProvider;
    }

    public static boolean isRiveAvailable() {
        return riveAvailable;
    }

    /**
     * The grammar app shows its questions as text, not in the math WebViews.
     */
    public static boolean isMathView() {
        return false;
    }

    public static boolean isDarkMode() {
        // uiMode packs several flags; masking keeps only the night bits, so both NIGHT_NO and
        // NIGHT_UNDEFINED give false.
        int nightMode = getResource().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static EnumScreenSize getEnumScreenSize() {
        // screenLayout also packs the long and layout-direction bits; the mask keeps only the size
        // class.
        switch (getResource().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return EnumScreenSize.SMALL;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return EnumScreenSize.LARGE;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return EnumScreenSize.XLARGE;
            default:
                // Both SCREENLAYOUT_SIZE_NORMAL and SCREENLAYOUT_SIZE_UNDEFINED end up here.
                return EnumScreenSize.NORMAL;
        }
    }

    public static void writeLog(String tag, String message) {
        // Written to Logcat at debug level.
        Log.d(tag, message);
    }
}
