/*
 * Keeps app settings and app state in one private SharedPreferences file, reached through a single
 * lazily created instance of PrefManager. Each getter reads through pref and falls back to a
 * per-key default when the key is absent. Each setter writes through the one shared editor, and
 * all but addCollectedAnimal commit synchronously. Structured values such as the user, products,
 * purchases, activation key, parents and result data are stored as Gson JSON strings. Some readers
 * also accept a non-JSON string passed to ObjectSerializer, chosen by the first character.
 * Counters, purchases, shown app info and collected animals are read-modify-write, and
 * getDefaultValue makes two recommendation defaults depend on whether an activation key is stored.
 */
package com.zalladex.grammarlib.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.enums.EnumAnimals;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.lib.ObjectSerializer;
import com.zalladex.grammarlib.model.ActivationKey;
import com.zalladex.grammarlib.model.ConnectedParent;
import com.zalladex.grammarlib.model.Product;
import com.zalladex.grammarlib.model.Purchase;
import com.zalladex.grammarlib.model.User;
import com.zalladex.grammarlib.net.msg.TestResultAggrErrFirstInfoResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class is not final and its constructor is protected, so a subclass can reuse pref and editor
 * directly.
 */
public class PrefManager {
    /**
     * Singleton stuff.
     */
    private static PrefManager instance;
    /**
     * Preference reader.
     */
    protected SharedPreferences pref;
    /**
     * Preference editor.
     */
    protected SharedPreferences.Editor editor;
    /**
     * Preference file name to store values.
     */
    public final static String PREF_FILENAME = "MainPref";
    /**
     * Last time the app was launched.
     */
    public static final String KEY_APP_LAST_LAUNCH_DATETIME = "app_last_launch";
    /**
     * Returned by getAppLastLaunchDateTime when setAppLastLaunchDateTime has never run, so a zero
     * means no launch time was recorded.
     */
    private final static long KEY_APP_LAST_LAUNCH_DATETIME_VAL = 0;
    /**
     * Store rate us status.
     */
    public final static String KEY_RATE_US2 = "rate_us2";
    /**
     * Boolean key that getRateUs consults only when KEY_RATE_US2 holds Constants.RATE_US_UNRATED
     * or is absent; nothing in this class writes it.
     */
    public static final String KEY_RATE_US = "rate_us";

    private final static String KEY_UPDATE_VERSION = "update_version";
    public final static String KEY_LAST_GP_PROD_CHECK = "last_gp_prod_check";
    public static final String KEY_LAUNCHED_COUNT = "launched_count";
    public static final String KEY_USE_ACTIVATION_KEY_AS_SETTINGS_PASSWORD = "use_activation_key_as_settings_password";

    public static final String KEY_APP_SOUNDS_ENABLED = "app_sounds";
    /**
     * Sounds count as on until the user stores false.
     */
    private static final boolean KEY_APP_SOUNDS_ENABLED_VAL = true;
    private final static long KEY_LAST_GP_PROD_CHECK_VAL = 0;
    /**
     * Paid product SKUs stored as JSON.
     */
    public final static String KEY_PAID_PROD = "is_paid";
    /**
     * An empty default makes getPaidProductSKUs return null when nothing was ever stored.
     */
    private final static String KEY_PAID_PROD_VAL = "";
    /**
     * App products.
     */
    public static final String KEY_PROD = "products";
    /**
     * An empty default makes getProducts return null when the key is missing, while hasProductsSet
     * checks presence separately.
     */
    private final static String KEY_PROD_VAL = "";
    /**
     * Popup and ads settings.
     */
    public static final String KEY_SHOW_POPUP_NOW = "show_popup";
    public static final String KEY_SHOW_ADS_NOW = "show_ads";
    private static final String KEY_ADS_ENABLED_FULL = "ads_enabled_full";
    public static final String KEY_PC_CHILD_PROFILE_CLOUD_SYNC_ENABLED = "child_profile_sync_enabled";
    /**
     * The popup setting is kept as an int rather than a boolean, with 0 when unset.
     */
    private final static int KEY_SHOW_POPUP_NOW_VAL = 0;
    private final static boolean KEY_SHOW_ADS_NOW_VAL = false;
    private final static boolean KEY_ADS_ENABLED_FULL_VAL = false;
    /**
     * Last launched guesser game settings.
     */
    public static final String KEY_GAME_MANUAL_NEXT = "game_manual_next";
    public static final String KEY_QUESTION_DELAY = "question_delay2";
    /**
     * Public so other code can compare against the value getQuestionDelay returns when no delay
     * was stored.
     */
    public static final int KEY_QUESTION_DELAY_VAL = 100000;
    private static final String KEY_QUESTION_COUNT = "question_count";
    /**
     * Preferred language to show data in app.
     */
    public static final String KEY_APP_LANGUAGE = "app_language";
    /**
     * An empty string is both this default and what setAppLanguage stores to clear the choice, so
     * isSetAppLanguage, not this value, tells whether a language was ever stored.
     */
    public static final String KEY_APP_LANGUAGE_VAL = "";

    public final static String KEY_APP_ACTIVATION_KEY = "activation_key";
    /**
     * An empty default lets getActivationKey treat a missing key as no activation key and return
     * null.
     */
    public final static String KEY_APP_ACTIVATION_KEY_VAL = "";

    /**
     * Stored as a plain string with no JSON wrapping; getLicenceToken returns null when unset.
     */
    private final static String KEY_LICENCE_TOKEN = "licence_token";

    /**
     * Plain int counter, incremented by addShowRatingCounter and reset to 0 by
     * clearShowRatingCounter.
     */
    private final static String KEY_SHOW_RATING_COUNTER = "show_rating_counter";

    // result last submission tstmp
    private final static String KEY_LAST_TEST_AGGR_ERR_FIRST_INFO_TSTMP = "last_aggr_err_first_info_tstmp";
    /**
     * Holds a JSON array of TestResultAggrErrFirstInfoResponse; getLastTestAggrErrFirstInfoData
     * turns it into a map keyed by each item's code.
     */
    private final static String KEY_LAST_TEST_AGGR_ERR_FIRST_INFO_DATA = "last_aggr_err_first_info_data";

    /**
     * Holds a JSON int array written from an ArrayList<Integer> by setDataUpgrade and read back as
     * int[].
     */
    public final static String KEY_UPGRADE_DATA_TARGET_VERSION = "upgrade_data_target_version";

    private static final String KEY_CONNECTED_PARENT = "connected_parent";
    /**
     * getGradingSystem returns -1 when this key is absent, so -1 marks an unset grading system.
     */
    private static final String KEY_GRADING_SYSTEM = "grading_system";
    private static final String KEY_NOT_SHOW_REWARDED_VIDEO_DIALOG = "not_show_rewarded_video_dialog";
    // user preferences
    private static final String KEY_USER = "user";

    /**
     * Preference to store products which are already paid.
     */
    private final static String KEY_PURCHASES = "purchases";

    /*
        Promo JSON, promo json start time or date
    */
    private final static String KEY_PROMO_JSON = "promo_json";
    private final static String KEY_PROMO_START_TSTMP = "promo_json_start_tstmp";

    public static final String KEY_NOTIFICATION_TIMER_HOUR = "notification_timer_hour";
    public static final String KEY_NOTIFICATION_TIMER_MINUTE = "notification_timer_minute";
    public static final String KEY_NOTIFICATION_TESTPLAN_TODAY_TESTS_ENABLED = "notification_testplan_today_tests";
    private static final boolean KEY_NOTIFICATION_TESTPLAN_TODAY_TESTS_ENABLED_VAL = true;
    public static final String KEY_TESTS_LAUNCHED_COUNT = "launched_test_count";
    private final static int KEY_TESTS_LAUNCHED_COUNT_VAL = 0;

    /**
     * Holds a string set of EnumAnimals index values written as decimal text.
     */
    private static final String KEY_ZOO_COLLECTED_ANIMALS = "zoo_collected_animals";
    public static final String KEY_ZOO_NUTS_COLLECTED = "zoo_nuts_collected";
    public static final int KEY_ZOO_NUTS_COLLECTED_DEFAULT_VAL = 0;
    public static final String KEY_ZOO_ANIMAL_UNLOCKS_TODAY = "zoo_animal_unlocks_today";
    public static final String KEY_ZOO_ANIMAL_LAST_UNLOCK_DATE = "zoo_animal_unlock_date";
    public static final String KEY_APP_INFO_SHOWN = "app_info_shown";
    public static final String KEY_FRW_SHOWN_LANGUAGE_CHANGED = "frw_shown_language_changed";
    public static final String KEY_ZOO_ENABLED = "app_zoo";
    private static final boolean KEY_ZOO_ENABLED_DEFAULT_VAL = true;
    public static final String KEY_HIDE_COMPLETED_PLANS_ENABLED = "hide_completed_plans";

    public static final String KEY_STREAK_NOTIFICATION_REMINDER_HOUR = "streak_notification_reminder_hour";
    public static final String KEY_STREAK_NOTIFICATION_REMINDER_MINUTE = "streak_notification_reminder_minute";
    private static final String KEY_STREAK_COMPLETION_DIALOG_SHOWN = "streak_completion_dialog_shown";
    public static final String KEY_STREAK_OPTIN_PROMPT_SHOWN = "streak_optin_prompt_shown";
    public static final String KEY_ZOO_STREAK_NOTIFICATIONS = "streak_notifications";
    private static final boolean KEY_ZOO_STREAK_NOTIFICATIONS_DEFAULT_VAL = true;
    public static final String KEY_TEST_TIMER_ENABLED = "app_test_timer";
    private static final boolean KEY_TEST_TIMER_ENABLED_DEFAULT_VAL = true;

    public final static String KEY_GRADING_METHOD = "grading_method";
    public static final String KEY_ZOO_BONUS_NUT_OFFER_DATE = "zoo_bonus_nut_offer_date";
    public static final String KEY_RATING_LAST_ASK_UTC = "rating_last_ask_utc";
    public static final String KEY_RATING_ASK_COUNT = "rating_ask_count";
    private static final String KEY_DISMISSED_TIMEZONE_PROMPT = "dismissed_timezone_prompt";

    public static final String KEY_LAST_TEST_COUNT_NOTIFICATION_PERMISSION_ASKED = "last_test_count_notification_permission_asked";

    public static final String KEY_LAST_TEST_DATE = "last_first_test_date";
    public static final String REQUEST_NOTIFICATION_PERMISSION_SHOWN = "request_perm_notification_shown";
    public static final String KEY_RECOMMENDATION_POPUP_ENABLED = "recommendation_popup_enabled";
    public static final String KEY_RECOMMENDATION_NOTIFICATION_ENABLED = "recommendation_notification_enabled";
    /**
     * Selector passed to getDefaultValue; both selectors currently produce the same default.
     */
    private static final int PARAM_RECOMMENDATION_POPUP = 1;
    private static final int PARAM_RECOMMENDATION_NOTIFICATION = 2;

    /**
     * getDailyQuestPickedClassId returns 0 when this key is absent.
     */
    private static final String PREF_DAILY_QUEST_PICKED_CLASS_ID = "daily_quest_picked_class_id";

    /** Integer cap on how many recommendations fit on one daily quest (1..3). */
    public static final String PREF_DAILY_QUEST_MAX_RECOMMENDATIONS = "daily_quest_max_recommendations";
    /**
     * Serves both as the default and as the upper bound of the clamp in
     * getDailyQuestMaxRecommendations.
     */
    private static final int DAILY_QUEST_MAX_RECOMMENDATIONS_DEFAULT = 3;

    /** Whether the daily quest notification prompt was already shown. */
    public static final String KEY_DAILY_QUEST_NOTIF_PROMPT_SHOWN =
            "daily_quest_notif_prompt_shown";

    /**
     * Opens the preference file through AppLib.getContext(), so that context must already be
     * available before the first getInstance call.
     */
    protected PrefManager() {
        pref = AppLib.getContext().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        // One editor is created here and reused by every setter, so a put made by one method is
        // still pending on the same editor until the next commit or apply from any method.
        editor = pref.edit();
    }

    /**
     * Retrieve singleton instance.
     *
     * @return
     */
    public static PrefManager getInstance() {
        // The instance is created on the first call and every later call returns that same object,
        // so all callers share one editor.
        if (instance == null) {
            instance = new PrefManager();
        }

        return instance;
    }

    /**
     * Retrieve preference.
     * @return
     */
    public SharedPreferences getReader() {
        return pref;
    }

    /**
     * Set rate us status.
     *
     * @param status
     */
    public void setRateUs(int status) {
        // commit writes synchronously; this method ignores its boolean result, as the other
        // setters do.
        editor.putInt(KEY_RATE_US2, status);
        editor.commit();
    }

    /**
     * Retrieve rating status.
     * @return
     */
    public int getRateUs() {
        // Example: with no int stored the result starts as RATE_US_UNRATED; if the boolean
        // KEY_RATE_US is true it becomes RATE_US_YES, otherwise it stays unrated. Any other stored
        // int is returned as is, and the boolean is not consulted.
        int result = pref.getInt(KEY_RATE_US2, Constants.RATE_US_UNRATED);
        if (result == Constants.RATE_US_UNRATED) {
            if (pref.getBoolean(KEY_RATE_US, false))
                result = Constants.RATE_US_YES;
        }
        return result;
    }

    public long getRatingLastAskUtc() {
        // Returns 0 when no ask time was ever stored.
        return pref.getLong(KEY_RATING_LAST_ASK_UTC, 0);
    }

    public void setRatingLastAskUtc(long utcMillis) {
        editor.putLong(KEY_RATING_LAST_ASK_UTC, utcMillis);
        editor.commit();
    }

    public int getRatingAskCount() {
        return pref.getInt(KEY_RATING_ASK_COUNT, 0);
    }

    public void addRatingAskCount() {
        // Read-modify-write through getRatingAskCount, so a stored 2 becomes 3; an unset count
        // becomes 1.
        int total = getRatingAskCount() + 1;
        editor.putInt(KEY_RATING_ASK_COUNT, total);
        editor.commit();
    }

    public boolean isDailyQuestNotifPromptShown() {
        // False until setDailyQuestNotifPromptShown stores a value.
        return pref.getBoolean(KEY_DAILY_QUEST_NOTIF_PROMPT_SHOWN, false);
    }

    public void setDailyQuestNotifPromptShown(boolean shown) {
        editor.putBoolean(KEY_DAILY_QUEST_NOTIF_PROMPT_SHOWN, shown);
        editor.commit();
    }

    public void setUpdateVersion(int version) {
            editor.putInt(KEY_UPDATE_VERSION, version);
            editor.commit();
    }

    public int getUpdateVersion() {
        // Returns 0 when no update version was stored.
        return pref.getInt(KEY_UPDATE_VERSION, 0);
    }

    /**
     * Retrieve paid product SKUs.
     * @return
     */
    public ArrayList<String> getPaidProductSKUs() {
        String productStr = pref.getString(KEY_PAID_PROD, KEY_PAID_PROD_VAL);
        // An empty string, which is also the default for a missing key, yields null before charAt
        // is reached, so charAt(0) below never sees an empty string.
        if (productStr.length() < 1)
            return null;

        ArrayList<String> skuList = null;

        // A leading '{' or '[' is taken as JSON and parsed by Gson into ArrayList<String>, for
        // example ["a","b"] gives a two-item list. Any other first character sends the whole
        // string to ObjectSerializer.deserialize.
        if (productStr.charAt(0) == '{' || productStr.charAt(0) == '[') {
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            try {
                skuList = new Gson().fromJson(productStr, type);
            } catch (JsonParseException e) {
                e.printStackTrace();
                // A parse failure in either branch gives null, so callers cannot tell unreadable
                // data from a missing key.
                skuList = null;
            }
        } else {
            try {
                skuList = (ArrayList<String>) ObjectSerializer.deserialize(productStr);
            } catch (Exception e) {
                e.printStackTrace();
                skuList = null;
            }
        }
        return skuList;
    }

    /**
     * Set paid product SKUs, stored as JSON.
     * @param skuList
     */
    public void setPaidProductSKUs(List<String> skuList) {
        // The list is always written as JSON, so values stored by this setter take the Gson branch
        // of getPaidProductSKUs.
        String jsonStr = new Gson().toJson(skuList);
        if (jsonStr != null) {
            editor.putString(KEY_PAID_PROD, jsonStr);
            editor.commit();
        }
    }

    /**
     * Commit pending preference changes.
     */
    public void setDefault() {
        // Stores no value itself; it only commits whatever puts are pending on the shared editor.
        editor.commit();
    }

    /**
     * Retrieve last successful app product check.
     * @return
     */
    public long getLastGPProductCheck() {
        // Returns 0 when no check was recorded.
        return pref.getLong(KEY_LAST_GP_PROD_CHECK, KEY_LAST_GP_PROD_CHECK_VAL);
    }

    /**
     * Set last successful app product check.
     */
    public void setLastGPProductCheck() {
        // Records the current wall-clock time in milliseconds rather than taking a value from the
        // caller.
        editor.putLong(KEY_LAST_GP_PROD_CHECK, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Retrieve count of activity launch.
     * @return
     */
    public int getLaunchedCount() {
        // Returns 0 when no launch was counted yet.
        return pref.getInt(KEY_LAUNCHED_COUNT, 0);
    }

    /**
     * Add activity launch count.
     */
    public void addLaunchedCount() {
        // Read-modify-write through getLaunchedCount; the first call stores 1.
        int count = getLaunchedCount() + 1;
        editor.putInt(KEY_LAUNCHED_COUNT, count);
        editor.commit();
    }

    /**
     * Retrieve count of test launch.
     * @return
     */
    public int getTestsLaunchedCount() {
        // Returns KEY_TESTS_LAUNCHED_COUNT_VAL, which is 0, when unset.
        return pref.getInt(KEY_TESTS_LAUNCHED_COUNT, KEY_TESTS_LAUNCHED_COUNT_VAL);
    }

    /**
     * Add test launch count.
     */
    public void addTestsLaunchedCount() {
        // Read-modify-write through getTestsLaunchedCount; a stored 4 becomes 5.
        int count = getTestsLaunchedCount() + 1;
        editor.putInt(KEY_TESTS_LAUNCHED_COUNT, count);
        editor.commit();
    }

    /**
     * Retrieve whether popup Ads is enabled now.
     * @return
     */
    public int getShowPopupNow() {
        // Returns KEY_SHOW_POPUP_NOW_VAL, which is 0, when unset; callers interpret the int.
        return pref.getInt(KEY_SHOW_POPUP_NOW, KEY_SHOW_POPUP_NOW_VAL);
    }

    /**
     * Set whether popup Ads is enabled now.
     * @param val
     */
    public void setShowPopupNow(int val) {
        editor.putInt(KEY_SHOW_POPUP_NOW, val);
        editor.commit();
    }

    /**
     * Retrieve whether full Ads is enabled now.
     * @return
     */
    public boolean isAdEnabledFull() {
        // False when unset, per KEY_ADS_ENABLED_FULL_VAL.
        return pref.getBoolean(KEY_ADS_ENABLED_FULL, KEY_ADS_ENABLED_FULL_VAL);
    }

    /**
     * Set whether full Ads is enabled now.
     * @param isEnabled
     */
    public void setAdEnabledFull(boolean isEnabled) {
        editor.putBoolean(KEY_ADS_ENABLED_FULL, isEnabled);
        editor.commit();
    }


    /**
     * Retrieve user preferences.
     * @return
     */
    public User getUser() {
        // A missing key returns null. Gson parsing here is not wrapped in a try block, so
        // malformed JSON throws to the caller instead of giving null.
        String userInfo = pref.getString(KEY_USER, null);
        if (null == userInfo) return null;

        return new Gson().fromJson(userInfo, User.class);
    }

    /**
     * Set user preferences
     * @param user
     */
    public void setUser(User user) {
        // The user object is written as Gson JSON, the format getUser expects.
        String userInfo = new Gson().toJson(user);
        if (userInfo != null) {
            editor.putString(KEY_USER, userInfo);
            editor.commit();
        }
    }

    public boolean isNotificationTestPlanTodayTestsEnabled() {
        // Defaults to true through KEY_NOTIFICATION_TESTPLAN_TODAY_TESTS_ENABLED_VAL.
        return pref.getBoolean(KEY_NOTIFICATION_TESTPLAN_TODAY_TESTS_ENABLED, KEY_NOTIFICATION_TESTPLAN_TODAY_TESTS_ENABLED_VAL);
    }

    public void setNotificationTestPlanTodayTestsEnabled(boolean isEnabled) {
        editor.putBoolean(KEY_NOTIFICATION_TESTPLAN_TODAY_TESTS_ENABLED, isEnabled);
        editor.commit();
    }

    /**
     * Retrieve delay for guesser game.
     * @return
     */
    public int getQuestionDelay() {
        // Falls back to KEY_QUESTION_DELAY_VAL when the user never stored a delay.
        int delay = pref.getInt(KEY_QUESTION_DELAY, KEY_QUESTION_DELAY_VAL);
        return delay;
    }

    /**
     * Set questions delay for guesser game.
     * @param delayMilis
     */
    public void setQuestionDelay(int delayMilis) {
        editor.putInt(KEY_QUESTION_DELAY, delayMilis);
        editor.commit();
    }

    /**
     * Retrieve whether next question in guesser game is manually triggered, or automatically run.
     * @return
     */
    public boolean isGameManualNext() {
        // Defaults to false, so the next question runs without a manual trigger unless true was
        // stored.
        return pref.getBoolean(KEY_GAME_MANUAL_NEXT, false);
    }

    /**
     * Set whether manually go next for guesser game.
     * @param isManual
     */
    public void setGameManualNext(boolean isManual) {
        editor.putBoolean(KEY_GAME_MANUAL_NEXT, isManual);
        editor.commit();
    }

    /**
     * Retrieve questions count for guesser game.
     * @return
     */
    public int getQuestionCountMode() {
        // Returns 1 when no count mode was stored; the value is passed through without range
        // checks.
        return pref.getInt(KEY_QUESTION_COUNT, 1);
    }

    /**
     * Set questions count in guesser game
     *
     * @param count
     */
    public void setQuestionCountMode(int count) {
        editor.putInt(KEY_QUESTION_COUNT, count);
        editor.commit();
    }

    /**
     * Retrieve whether app language has been set by user.
     *
     * @return
     */
    public boolean isSetAppLanguage() {
        // Checks key presence only, so after setAppLanguage("") this returns true while
        // getAppLanguage returns an empty string.
        return pref.contains(KEY_APP_LANGUAGE);
    }

    /**
     * Retrieve preferred app language or blank.
     */
    public String getAppLanguage() {
        // Returns an empty string both when unset and when cleared.
        return pref.getString(KEY_APP_LANGUAGE, KEY_APP_LANGUAGE_VAL);
    }

    /**
     * Set preferred app language.
     * @param language blank to clear the value
     */
    public void setAppLanguage(String language) {
        editor.putString(KEY_APP_LANGUAGE, language);
        editor.commit();
    }

    public void setLicenceToken(String licence_token) {
        editor.putString(KEY_LICENCE_TOKEN, licence_token);
        editor.commit();
    }

    public String getLicenceToken() {
        // Returns null when no token was stored.
        String result = pref.getString(KEY_LICENCE_TOKEN, null);
        return result;
    }

    public ActivationKey getActivationKey() {
        ActivationKey result = null;
        String activationKeyStr = pref.getString(KEY_APP_ACTIVATION_KEY, KEY_APP_ACTIVATION_KEY_VAL);
        // An empty or missing value returns null before the first character is inspected.
        if (activationKeyStr.length() < 1)
            return null;

        // Same first-character dispatch as getProducts: '{' or '[' goes to Gson as an
        // ActivationKey. In this branch a JsonParseException is not caught and propagates; only
        // IOException from ObjectSerializer is caught and turned into null.
        if (activationKeyStr.charAt(0) == '{' || activationKeyStr.charAt(0) == '[') {
            Type type = new TypeToken<ActivationKey>() {
            }.getType();
            result = new Gson().fromJson(activationKeyStr, type);
        } else {
            try {
                result = (ActivationKey) ObjectSerializer.deserialize(activationKeyStr);
            } catch (IOException e) {
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }

    public void setActivationKey(ActivationKey activationKey) {
        Gson gson = new Gson();
        // A null activationKey stays null here and reaches putString as null.
        String strVal = null;
        if (activationKey != null)
            strVal = gson.toJson(activationKey);

        // Per the Android Editor contract, putString with null removes the key, so
        // setActivationKey(null) makes getActivationKey return null and turns the recommendation
        // defaults back on.
        editor.putString(KEY_APP_ACTIVATION_KEY, strVal);
        editor.commit();
    }

    public boolean hasProductsSet() {
        // True whenever the key exists, even if its content cannot be parsed by getProducts.
        return pref.contains(KEY_PROD);
    }

    /**
     * Retrieve product list.
     *
     * @return
     */
    public ArrayList<Product> getProducts() {
        String productsStr = pref.getString(KEY_PROD, KEY_PROD_VAL);
        // An empty or missing value returns null, so charAt(0) below always has a character to
        // read.
        if (productsStr.length() < 1)
            return null;

        ArrayList<Product> products = null;

        // A leading '{' or '[' is parsed by Gson into ArrayList<Product>; any other string goes to
        // ObjectSerializer.deserialize. In both branches a caught failure yields null.
        if (productsStr.charAt(0) == '{' || productsStr.charAt(0) == '[') {
            Type type = new TypeToken<ArrayList<Product>>(){}.getType();
            try {
                products = new Gson().fromJson(productsStr, type);
            } catch (JsonParseException e) {
                e.printStackTrace();
                products = null;
            }
        } else {
            try {
                products = (ArrayList<Product>) ObjectSerializer.deserialize(productsStr);
            } catch (IOException e) {
                e.printStackTrace();
                products = null;
            }
        }
        return products;
    }

    /**
     * Save app products list.
     * @param products
     */
    public boolean setProducts(List<Product> products) {
        // The result is true once JSON was produced and commit was called; the outcome of commit
        // itself is not reflected.
        boolean result = false;
        String jsonResult = new Gson().toJson(products);
        if (jsonResult != null) {
            editor.putString(KEY_PROD, jsonResult);
            editor.commit();
            result = true;
        }
        return result;
    }

    public long getAppLastLaunchDateTime() {
        // Returns 0 before the first setAppLastLaunchDateTime call.
        return pref.getLong(KEY_APP_LAST_LAUNCH_DATETIME, KEY_APP_LAST_LAUNCH_DATETIME_VAL);
    }

    public void setAppLastLaunchDateTime() {
        // Stores the current time in milliseconds; callers cannot pass a specific time.
        editor.putLong(KEY_APP_LAST_LAUNCH_DATETIME, System.currentTimeMillis());
        editor.commit();
    }

    public long getLastTestAggrErrFirstInfoTstmp() {
        // Returns 0L when no timestamp was recorded.
        return pref.getLong(KEY_LAST_TEST_AGGR_ERR_FIRST_INFO_TSTMP, 0L);
    }

    public void setLastTestAggrErrFirstInfoTstmp() {
        // Stores the current time, not the time the data was received; it is kept separately from
        // the data stored by setLastTestAggrErrFirstInfoData.
        editor.putLong(KEY_LAST_TEST_AGGR_ERR_FIRST_INFO_TSTMP, System.currentTimeMillis());
        editor.commit();
    }

    public Map<String, TestResultAggrErrFirstInfoResponse> getLastTestAggrErrFirstInfoData() {
        Map<String, TestResultAggrErrFirstInfoResponse> result = null;

        String dataString = pref.getString(KEY_LAST_TEST_AGGR_ERR_FIRST_INFO_DATA, null);
        // A missing key returns null rather than an empty map.
        if (dataString == null)
            return result;

        Gson gson = new Gson();
        // The stored string must be a JSON array of TestResultAggrErrFirstInfoResponse; Gson parse
        // errors are not caught here.
        TestResultAggrErrFirstInfoResponse[] data = gson.fromJson(dataString, TestResultAggrErrFirstInfoResponse[].class);
        if (data == null)
            return result;

        result = new HashMap<>();

        // Items are keyed by getCode(), so duplicate codes keep only the later item. For example,
        // two items with code "A" leave one entry holding the second.
        for (int i = 0; i < data.length; i++) {
            TestResultAggrErrFirstInfoResponse aData = data[i];
            result.put(aData.getCode(), aData);
        }

        return result;
    }

    public void setLastTestAggrErrFirstInfoData(String json) {
        // The raw string is stored without validation; the getter expects a JSON array in the
        // shape it parses.
        editor.putString(KEY_LAST_TEST_AGGR_ERR_FIRST_INFO_DATA, json);
        editor.commit();
    }

    public boolean isAppSoundsEnabled() {
        // Sounds default to on through KEY_APP_SOUNDS_ENABLED_VAL.
        return pref.getBoolean(KEY_APP_SOUNDS_ENABLED, KEY_APP_SOUNDS_ENABLED_VAL);
    }

    public void setAppSoundsEnabled(boolean isEnabled) {
        editor.putBoolean(KEY_APP_SOUNDS_ENABLED, isEnabled);
        editor.commit();
    }

    public int[] getDataUpgrade() {
        int[] result = null;

        // A missing key returns null instead of an empty array.
        String jsonResult = pref.getString(KEY_UPGRADE_DATA_TARGET_VERSION, null);
        if (jsonResult == null)
            return result;

        Gson gson = new Gson();
        // Gson reads the stored JSON array, for example [3,5], directly into an int[] of length 2.
        result = gson.fromJson(jsonResult, int[].class);

        return result;
    }

    public void setDataUpgrade(ArrayList<Integer> activatedVersions) {
        // An ArrayList<Integer> such as [3,5] is written as the JSON array text [3,5], which
        // getDataUpgrade reads back as int[].
        String jsonResult = new Gson().toJson(activatedVersions);
        if (jsonResult != null) {
            editor.putString(KEY_UPGRADE_DATA_TARGET_VERSION, jsonResult);
            editor.commit();
        }
    }

    public List<ConnectedParent> getConnectedParents() {
        ArrayList<ConnectedParent> result = null;
        // Returns null when the key is absent; otherwise Gson builds an ArrayList<ConnectedParent>
        // from the stored JSON.
        String jsonResult = pref.getString(KEY_CONNECTED_PARENT, null);
        if (jsonResult != null) {
            Type type = new TypeToken<ArrayList<ConnectedParent>>(){}.getType();
            result = new Gson().fromJson(jsonResult, type);
        }
        return result;
    }

    public void setConnectedParents(List<ConnectedParent> parentEmails) {
        Gson gson = new Gson();
        // The list is stored as JSON in the shape getConnectedParents reads.
        String jsonResult = gson.toJson(parentEmails);
        if (jsonResult != null) {
            editor.putString(KEY_CONNECTED_PARENT, jsonResult);
            editor.commit();
        }
    }

    public boolean isRecommendationPopupEnabled() {
        // The default is evaluated as an argument before getBoolean runs, so getDefaultValue, and
        // with it getActivationKey, runs on every call even when a value is stored.
        return pref.getBoolean(KEY_RECOMMENDATION_POPUP_ENABLED, getDefaultValue(PARAM_RECOMMENDATION_POPUP));
    }

    public void setRecommendationPopupEnabled(boolean isEnabled) {
        editor.putBoolean(KEY_RECOMMENDATION_POPUP_ENABLED, isEnabled);
        editor.commit();
    }

    public boolean isHideCompletedPlansEnabled() {
        // Hides completed plans unless false was stored.
        return pref.getBoolean(KEY_HIDE_COMPLETED_PLANS_ENABLED, true);
    }

    public void setHideCompletedPlansEnabled(boolean isEnabled) {
        editor.putBoolean(KEY_HIDE_COMPLETED_PLANS_ENABLED, isEnabled);
        editor.commit();
    }

    public boolean isRecommendationNotificationEnabled() {
        // Uses the same activation-dependent default as the popup setting, through
        // PARAM_RECOMMENDATION_NOTIFICATION.
        return pref.getBoolean(KEY_RECOMMENDATION_NOTIFICATION_ENABLED, getDefaultValue(PARAM_RECOMMENDATION_NOTIFICATION));
    }

    public void setRecommendationNotificationEnabled(boolean isEnabled) {
        editor.putBoolean(KEY_RECOMMENDATION_NOTIFICATION_ENABLED, isEnabled);
        editor.commit();
    }

    public void setGradingSystem(int gradingSystem) {
        // Stores any int; getGradingSystem reports -1 only when nothing was ever stored.
        editor.putInt(KEY_GRADING_SYSTEM, gradingSystem);
        editor.commit();
    }

    public void setNotShowRewardedVideoDialog(boolean notShow) {
        editor.putBoolean(KEY_NOT_SHOW_REWARDED_VIDEO_DIALOG, notShow);
        editor.commit();
    }

    public boolean getNotShowRewardedVideoDialog() {
        // Defaults to false, meaning the dialog is shown until true is stored.
        return pref.getBoolean(KEY_NOT_SHOW_REWARDED_VIDEO_DIALOG, false);
    }

    public int getGradingSystem() {
        // -1 means no grading system was ever stored.
        return pref.getInt(KEY_GRADING_SYSTEM, -1);
    }

    public boolean getDefaultValue(int valueType) {
        // Recommendations are on by default only when no activation key is stored
        boolean isActivated = getActivationKey() != null;

        // Both known selectors return true only when no activation key is stored; any other
        // selector value falls through and returns true.
        switch (valueType) {
            case PARAM_RECOMMENDATION_POPUP:
                return !isActivated;
            case PARAM_RECOMMENDATION_NOTIFICATION:
                return !isActivated;
        }
        return true;
    }

    /**
     * Add a purchase. Avoid duplicates.
     */
    public void addPurchase(Purchase purchase) {
        // Read-modify-write of the whole purchase map stored as JSON; getPurchases may throw on
        // malformed JSON because its parsing is not wrapped.
        HashMap<String, Purchase> prodPurchaseHashMap = getPurchases();
        if (prodPurchaseHashMap == null) {
            prodPurchaseHashMap = new HashMap<>();
        } else {
            // Purchases are keyed by purchase token, so a token already present returns early
            // without rewriting the map.
            if (prodPurchaseHashMap.containsKey(purchase.getPurchaseToken()))
                return;
        }
        prodPurchaseHashMap.put(purchase.getPurchaseToken(), purchase);

        // The full map is rewritten each time, so stored purchases grow by at most one entry per
        // call.
        String jsonResult = new Gson().toJson(prodPurchaseHashMap);
        if (jsonResult != null) {
            editor.putString(KEY_PURCHASES, jsonResult);
            editor.commit();
        }
    }

    /**
     * Get already paid products.
     */
    public HashMap<String, Purchase> getPurchases() {
        // Returns null, not an empty map, when no purchase was ever added.
        HashMap<String, Purchase> result = null;
        String jsonResult = pref.getString(KEY_PURCHASES, null);
        if (jsonResult == null)
            return result;

        // Gson needs the TypeToken to rebuild Purchase values; a plain HashMap class would not
        // give it the value type.
        Type type = new TypeToken<HashMap<String, Purchase>>() {}.getType();
        result = new Gson().fromJson(jsonResult, type);
        return result;
    }

    public void removePurchase(Purchase purchase) {
        HashMap<String, Purchase> prodPurchaseHashMap = getPurchases();
        // Does nothing when no map is stored or the token is not in it, so a missing purchase
        // causes no write.
        if (prodPurchaseHashMap == null)
            return;
        if (!prodPurchaseHashMap.containsKey(purchase.getPurchaseToken()))
            return;

        prodPurchaseHashMap.remove(purchase.getPurchaseToken());

        // The remaining map is written back whole; removing the last entry stores an empty JSON
        // object rather than removing the key.
        String jsonResult = new Gson().toJson(prodPurchaseHashMap);
        if (jsonResult != null) {
            editor.putString(KEY_PURCHASES, jsonResult);
            editor.commit();
        }
    }

    public void setPromoJson(String json) {
        // Stores the string as given, with no JSON check; getPromo returns it unchanged.
        editor.putString(KEY_PROMO_JSON, json);
        editor.commit();
    }

    public String getPromo() {
        /*
            Returns null if not set
        */
        return pref.getString(KEY_PROMO_JSON, null);
    }

    public long getPromoStartTstmp() {
        // Returns 0 when no start time was stored.
        return pref.getLong(KEY_PROMO_START_TSTMP, 0);
    }

    public void setPromoStartTstmp(long tstmp) {
        editor.putLong(KEY_PROMO_START_TSTMP, tstmp);
        editor.commit();
    }

    public boolean isPCChildProfileSyncEnabled() {
        // Defaults to false; setPCChildProfileEnabled writes the same key.
        return pref.getBoolean(KEY_PC_CHILD_PROFILE_CLOUD_SYNC_ENABLED, false);
    }

    public void setPCChildProfileEnabled(boolean isEnabled) {
        editor.putBoolean(KEY_PC_CHILD_PROFILE_CLOUD_SYNC_ENABLED, isEnabled);
        editor.commit();
    }

    public int getShowRatingCounter() {
        return pref.getInt(KEY_SHOW_RATING_COUNTER, 0);
    }

    public void addShowRatingCounter() {
        // Read-modify-write through getShowRatingCounter; a stored 1 becomes 2.
        int counter = getShowRatingCounter() + 1;
        editor.putInt(KEY_SHOW_RATING_COUNTER, counter);
        editor.commit();
    }

    public void clearShowRatingCounter() {
        // Resets by storing 0 rather than removing the key; getShowRatingCounter returns 0 either
        // way.
        editor.putInt(KEY_SHOW_RATING_COUNTER, 0);
        editor.commit();
    }

    public int getNotificationTimerHour() {
        // Returns 17 when no hour was stored; paired with a default minute of 0 in
        // getNotificationTimerMinute.
        return pref.getInt(KEY_NOTIFICATION_TIMER_HOUR, 17);
    }

    public void setNotificationTimerHour(int notificationTimerHour) {
        editor.putInt(KEY_NOTIFICATION_TIMER_HOUR, notificationTimerHour);
        editor.commit();
    }

    public int getNotificationTimerMinute() {
        return pref.getInt(KEY_NOTIFICATION_TIMER_MINUTE, 0);
    }

    public void setNotificationTimerMinute(int notificationTimerMinute) {
        // Values are stored without range checks.
        editor.putInt(KEY_NOTIFICATION_TIMER_MINUTE, notificationTimerMinute);
        editor.commit();
    }

    public boolean getNotificationPermissionRequestShown() {
        // False until setNotificationPermissionRequestShown runs.
        return pref.getBoolean(REQUEST_NOTIFICATION_PERMISSION_SHOWN, false);
    }

    public void setNotificationPermissionRequestShown() {
        // Can only set the flag to true; no method here clears it.
        editor.putBoolean(REQUEST_NOTIFICATION_PERMISSION_SHOWN, true);
        editor.commit();
    }

    public void setLastTestCountNotificationPermissionAsked(int testCount) {
        editor.putInt(KEY_LAST_TEST_COUNT_NOTIFICATION_PERMISSION_ASKED, testCount);
        editor.commit();
    }

    public int getLastTestCountNotificationPermissionAsked() {
        // Returns 0 when no test count was recorded at a permission request.
        return pref.getInt(KEY_LAST_TEST_COUNT_NOTIFICATION_PERMISSION_ASKED, 0);
    }


    public void addCollectedAnimal(EnumAnimals animal) {
        // The set returned by getStringSet is copied before adding, because Android does not allow
        // modifying the instance it returns.
        final Set<String> collectedAnimals = pref.getStringSet(KEY_ZOO_COLLECTED_ANIMALS, new HashSet<>());
        Set<String> newCollectedAnimals = new HashSet<>(collectedAnimals);
        // Stores the enum's index as decimal text; adding an animal already in the set changes
        // nothing.
        newCollectedAnimals.add(String.valueOf(animal.index));
        editor.putStringSet(KEY_ZOO_COLLECTED_ANIMALS, newCollectedAnimals);
        // apply writes asynchronously, unlike the commit used elsewhere, but reads through pref
        // see the new set right away.
        editor.apply();
    }

    public List<EnumAnimals> getCollectedAnimals() {
        final Set<String> collectedAnimals = pref.getStringSet(KEY_ZOO_COLLECTED_ANIMALS, new HashSet<>());
        List<EnumAnimals> animalList = new ArrayList<>();
        // Iteration follows HashSet order, so the returned list order is not stable between calls.
        for (String animalIndex : collectedAnimals) {
            try {
                // Entries that are not numbers are skipped by the catch, and indexes for which
                // fromIndex returns null are dropped.
                EnumAnimals animal = EnumAnimals.fromIndex(Integer.parseInt(animalIndex));
                if (animal != null) {
                    animalList.add(animal);
                }
            } catch (NumberFormatException ignored) {

            }
        }
        return animalList;
    }

    public boolean isZooEnabled() {
        // The zoo is on by default through KEY_ZOO_ENABLED_DEFAULT_VAL.
        return pref.getBoolean(KEY_ZOO_ENABLED, KEY_ZOO_ENABLED_DEFAULT_VAL);
    }

    public void setZooEnabled(boolean isEnabled) {
        editor.putBoolean(KEY_ZOO_ENABLED, isEnabled);
        editor.commit();
    }

    public boolean isStreakNotificationsEnabled() {
        // Streak notifications default to true.
        return pref.getBoolean(KEY_ZOO_STREAK_NOTIFICATIONS, KEY_ZOO_STREAK_NOTIFICATIONS_DEFAULT_VAL);
    }

    public void setStreakNotificationsEnabled(boolean isEnabled) {
        editor.putBoolean(KEY_ZOO_STREAK_NOTIFICATIONS, isEnabled);
        editor.commit();
    }

    public boolean isTestTimerEnabled() {
        // The test timer defaults to true.
        return pref.getBoolean(KEY_TEST_TIMER_ENABLED, KEY_TEST_TIMER_ENABLED_DEFAULT_VAL);
    }

    public void setTestTimerEnabled(boolean isEnabled) {
        editor.putBoolean(KEY_TEST_TIMER_ENABLED, isEnabled);
        editor.commit();
    }


    public int getZooNutsCollected() {
        // Returns 0 when no nuts were ever added.
        return pref.getInt(KEY_ZOO_NUTS_COLLECTED, KEY_ZOO_NUTS_COLLECTED_DEFAULT_VAL);
    }

    public void addZooNutsCollected(int nuts) {
        // Adds the given amount, so a negative argument lowers the total; plain int addition wraps
        // past Integer.MAX_VALUE.
        int total = getZooNutsCollected() + nuts;
        editor.putInt(KEY_ZOO_NUTS_COLLECTED, total);
        editor.commit();
    }

    public void clearZooNutsCollected() {
        // Resets by storing 0 rather than removing the key.
        editor.putInt(KEY_ZOO_NUTS_COLLECTED, 0);
        editor.commit();
    }

    public List<String> getAppInfoShown() {
        // Stored as one comma-joined string; a missing key gives an empty list rather than null.
        String appInfoCommaSeparated = pref.getString(KEY_APP_INFO_SHOWN, null);
        if (appInfoCommaSeparated == null)
            return new ArrayList<>();

        // Wrapped in a new ArrayList because Arrays.asList is fixed-size and addAppInfoShown needs
        // to append. An entry that itself contains a comma comes back as separate entries.
        return new ArrayList<>(Arrays.asList(appInfoCommaSeparated.split(",")));
    }

    public void addAppInfoShown(String appInfo) {
        List<String> appsInfo = getAppInfoShown();
        // Duplicates are ignored without writing.
        if (appsInfo.contains(appInfo))
            return;

        appsInfo.add(appInfo);
        // Example: stored "a,b" plus "c" is written back as "a,b,c".
        editor.putString(KEY_APP_INFO_SHOWN, String.join(",", appsInfo));
        editor.commit();
    }

    public boolean isFRWLanguageChange() {
        // Defaults to false.
        return pref.getBoolean(KEY_FRW_SHOWN_LANGUAGE_CHANGED, false);
    }

    public void setFRWLanguageChange(boolean isLanguageChanged) {
        editor.putBoolean(KEY_FRW_SHOWN_LANGUAGE_CHANGED, isLanguageChanged);
        editor.commit();
    }

    public void setGradingMethod(int method) {
        editor.putInt(KEY_GRADING_METHOD, method);
        editor.commit();
    }

    public void setLastTestDate(String currentDate) {
        // The date string is stored as given; its format is set by the callers.
        editor.putString(KEY_LAST_TEST_DATE, currentDate);
        editor.commit();
    }

    public String getLastTestDate() {
        // Returns null when no test date was stored.
        return pref.getString(KEY_LAST_TEST_DATE,null);
    }

    public int getGradingMethod() {
        // Falls back to GradeManager.GRADING_METHOD_GRADES when no method was stored.
        return pref.getInt(KEY_GRADING_METHOD, GradeManager.GRADING_METHOD_GRADES);
    }

    public int getAnimalUnlocksToday() {
        // Returns 0 when unset; the date in KEY_ZOO_ANIMAL_LAST_UNLOCK_DATE is stored separately
        // and not checked here.
        return pref.getInt(KEY_ZOO_ANIMAL_UNLOCKS_TODAY, 0);
    }

    public void setAnimalUnlocksToday(int count) {
        editor.putInt(KEY_ZOO_ANIMAL_UNLOCKS_TODAY, count);
        editor.commit();
    }

    public String getAnimalLastUnlockDate() {
        // Returns null when no unlock date was stored.
        return pref.getString(KEY_ZOO_ANIMAL_LAST_UNLOCK_DATE, null);
    }

    public void setAnimalLastUnlockDate(String currentDate) {
        editor.putString(KEY_ZOO_ANIMAL_LAST_UNLOCK_DATE, currentDate);
        editor.commit();
    }

    public void setUseActivationKeyAsSettingsPassword(boolean used) {
        editor.putBoolean(KEY_USE_ACTIVATION_KEY_AS_SETTINGS_PASSWORD, used);
        editor.commit();
    }

    public boolean isUseActivationKeyAsSettingsPassword() {
        // Defaults to false.
        return pref.getBoolean(KEY_USE_ACTIVATION_KEY_AS_SETTINGS_PASSWORD, false);
    }

    public void setStreakReminderTimerHour(int notificationTimerHour) {
        editor.putInt(KEY_STREAK_NOTIFICATION_REMINDER_HOUR, notificationTimerHour);
        editor.commit();
    }

    public int getStreakReminderTimerHour() {
        // Falls back to StreakManager.DEFAULT_REMINDER_HOUR when unset.
        return pref.getInt(KEY_STREAK_NOTIFICATION_REMINDER_HOUR, StreakManager.DEFAULT_REMINDER_HOUR);
    }

    public void setStreakReminderTimerMinute(int notificationTimerMinute) {
        editor.putInt(KEY_STREAK_NOTIFICATION_REMINDER_MINUTE, notificationTimerMinute);
        editor.commit();
    }

    public int getStreakReminderTimerMinute() {
        // Falls back to StreakManager.DEFAULT_REMINDER_MINUTE when unset.
        return pref.getInt(KEY_STREAK_NOTIFICATION_REMINDER_MINUTE, StreakManager.DEFAULT_REMINDER_MINUTE);
    }

    public boolean isStreakOptInPromptShown() {
        // False until setStreakOptInPromptShown stores true.
        return pref.getBoolean(KEY_STREAK_OPTIN_PROMPT_SHOWN, false);
    }

    public void setStreakOptInPromptShown(boolean shown) {
        editor.putBoolean(KEY_STREAK_OPTIN_PROMPT_SHOWN, shown);
        editor.commit();
    }

    public String getZooBonusNutOfferDate() {
        // Returns null when no offer date was stored.
        return pref.getString(KEY_ZOO_BONUS_NUT_OFFER_DATE, null);
    }

    public void setZooBonusNutOfferDate(String currentDate) {
        editor.putString(KEY_ZOO_BONUS_NUT_OFFER_DATE, currentDate);
        editor.commit();
    }

    public int getDailyQuestPickedClassId() {
        // Returns 0 when no class was picked.
        return pref.getInt(PREF_DAILY_QUEST_PICKED_CLASS_ID, 0);
    }

    public void setDailyQuestPickedClassId(int classId) {
        editor.putInt(PREF_DAILY_QUEST_PICKED_CLASS_ID, classId);
        editor.commit();
    }

    /**
     * How many recommendations fit on one daily quest, clamped to 1..3.
     */
    public int getDailyQuestMaxRecommendations() {
        // The clamp applies on read only, since the setter stores the raw value. Examples: a
        // stored 0 returns 1, 5 returns 3, and 2 returns 2; an unset key returns 3.
        int v = pref.getInt(PREF_DAILY_QUEST_MAX_RECOMMENDATIONS, DAILY_QUEST_MAX_RECOMMENDATIONS_DEFAULT);
        if (v < 1) return 1;
        if (v > DAILY_QUEST_MAX_RECOMMENDATIONS_DEFAULT) return DAILY_QUEST_MAX_RECOMMENDATIONS_DEFAULT;
        return v;
    }

    public void setDailyQuestMaxRecommendations(int maxRecommendations) {
        // Any int is stored as given; getDailyQuestMaxRecommendations applies the 1 to 3 range
        // when reading.
        editor.putInt(PREF_DAILY_QUEST_MAX_RECOMMENDATIONS, maxRecommendations);
        editor.commit();
    }

    public String getDismissedTimezonePrompt() {
        // Returns null when nothing was dismissed; otherwise returns the timezone id passed to
        // setDismissedTimezonePrompt.
        return pref.getString(KEY_DISMISSED_TIMEZONE_PROMPT, null);
    }

    public void setDismissedTimezonePrompt(String timezoneId) {
        editor.putString(KEY_DISMISSED_TIMEZONE_PROMPT, timezoneId);
        editor.commit();
    }

    public boolean isStreakCompletionDialogShown() {
        // Defaults to false.
        return pref.getBoolean(KEY_STREAK_COMPLETION_DIALOG_SHOWN, false);
    }

    public void setStreakCompletionDialogShown(boolean shown) {
        editor.putBoolean(KEY_STREAK_COMPLETION_DIALOG_SHOWN, shown);
        editor.commit();
    }
}
