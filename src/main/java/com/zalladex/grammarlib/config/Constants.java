/*
 * Holds the shared constants used across the library: key strings grouped by the BUNDLE_ prefix,
 * fragment tags under TAG_FRAGMENT_, base file and directory names that ContentLoader joins into
 * content paths, the IV string it passes to decryption, a request code, and rate-us codes under
 * RATE_US_. The class is final and has only static fields, so callers read the values directly and
 * never create an instance. Some fields are declared final and others are plain static fields, and
 * that difference decides whether a value is fixed at compile time or can be reassigned while the
 * program runs.
 */
package com.zalladex.grammarlib.config;

public final class Constants {
    /**
     * Includes the trailing space, so a prefix test against this value matches "<svg " followed by
     * attributes but does not match a bare "<svg>" tag.
     */
    public static final String SVG_PREFIX = "<svg ";
    public static final String BUNDLE_DIR = "bundle";
    public static final String BUNDLE_CONFIG_FILENAME = "config.json";
    public static final String BUNDLE_ANIMAL_OBJECT = "animal_object";
    public static final String BUNDLE_ANIMAL_OBJECT_ARTBOARDNAME = "animal_object_artboardname";
    public static final String BUNDLE_ANIMAL_OBJECT_AUTOBIND = "animal_object_autobind";
    public static final String BUNDLE_ANIMAL_OBJECT_TRACK_PROGRESS = "animal_object_track_progress";
    /**
     * Unlike the final keys around it, this and the other non-final String and int fields are not
     * compile-time constants: other classes read them at run time instead of inlining them, and
     * any code can reassign them, after which every reader sees the new value.
     */
    public static String BUNDLE_DIALOG_MESSAGE = "message";
    public static String BUNDLE_GAME_ID = "gameID";
    public static String BUNDLE_GAME_LEVEL_ID = "levelID";
    public static String BUNDLE_USR_GAME_LEVEL = "userGameLevel";
    public static String BUNDLE_POSITION_ID = "positionID";
    public static String BUNDLE_TEST_ID = "testID";
    public static String BUNDLE_PLAN_ID = "planID";
    public static String BUNDLE_CATEGORY_ID = "categoryID";
    public static final String BUNDLE_BONUS_NUT_OFFER = "bonus_nut_offer";
    public static final String BUNDLE_NUTS_AWARDED = "nuts_awarded";
    public static String BUNDLE_TEST_NAME = "test_name";
    public static String BUNDLE_OBJ_QUESTIONSETGROUP = "questionSetGroup";
    public static String BUNDLE_OBJ_TEST = "test";
    public static String BUNDLE_OBJ_GAME = "game";
    public static String BUNDLE_OBJ_QUESTION_SET = "questionSet";
    public static String BUNDLE_OBJ_QUESTION_SET_LEARN = "questionSetLearn";
    public static String BUNDLE_OBJ_QUESTION_SET_COMPLETION = "questionSetCompletion";
    public static String BUNDLE_OBJ_TEST_PLAN_TEST_ID = "testPlanTestID";
    public static String BUNDLE_APP_ID = "app_id";
    public static String BUNDLE_HIDE_BUTTONS = "hide_buttons";
    public static String BUNDLE_GRADE = "grade";
    public static String BUNDLE_WITH_PROMO = "with_promo";
    public static final String BUNDLE_REACTIVATE_STREAK = "reactivate_streak";
    public static String BUNDLE_PLACEMENT_TEST = "isPlacementTest";
    public static String BUNDLE_SAVED_STATE_TEST = "saved_state_test";
    /**
     * The stored string is what writers and readers match on, so it must stay exactly as written
     * even though it differs from the field name; changing either side alone breaks the pairing.
     */
    public static String BUNDLE_LEADERBOARD_HIDE_HEADER = "hideLeaderbordHeder";
    public static String BUNDLE_TEST_PLAN_ALL_LIST_EMBEDED = "test_list_embeded";
    public static String BUNDLE_QUESTION_SET_CODE = "questionSetCode";
    public static String BUNDLE_DIALOG_GAME_LEVEL_TYPE = "dialogGameLevelType";
    public static String BUNDLE_LETTERS = "letters";
    public static String BUNDLE_DIALOG_OK_TITLE = "dialog_ok_title";
    public static String BUNDLE_DIALOG_OK_TEXT = "dialog_ok_text";
    public static String BUNDLE_DIALOG_OK_TEXT_2 = "dialog_ok_text_2";
    public static String BUNDLE_DIALOG_OK_CHECKBOX_TEXT = "dialog_ok_checkbox_text";
    public static String BUNDLE_DIALOG_OK_CHECKBOX_CHECKED= "dialog_ok_checkbox_checked";
    public static String BUNDLE_DIALOG_OK_BUTTON_TITLE = "dialog_ok_button_title";
    public static String BUNDLE_DIALOG_OK_LOAD_CONFETTI = "dialog_ok_load_confetti";
    public static String BUNDLE_DIALOG_OK_DARK = "dialog_ok_dark";
    public static final String BUNDLE_DIALOG_OK_IMAGE = "dialog_ok_image";

    public static String BUNDLE_DIALOG_YES_NO_TITLE = "dialog_yes_no_title";
    public static final String BUNDLE_DIALOG_YES_NO_TEXT = "dialog_yes_no_text";
    public static final String BUNDLE_DIALOG_YES_NO_IMAGE = "dialog_yes_no_image";

    public static String BUNDLE_ENUM_APP_INFO = "enumAppInfo";

    public static String BUNDLE_QS_CODE_LAUNCHED = "recom_code_launched";
    public static String BUNDLE_PICKED_OPTION = "pickedID";
    public static String BUNDLE_DIALOG_INFO_TITLE="dialog_info_title";
    public static String BUNDLE_DIALOG_INFO_TEXT1 = "dialog_info_text1";
    public static String BUNDLE_DIALOG_INFO_TEXT2 = "dialog_info_text2";
    public static String BUNDLE_DIALOG_INFO_TEXT3 = "dialog_info_text3";
    public static String BUNDLE_DIALOG_INFO_IMAGE = "dialog_info_image";

    /**
     * The TEST and GAME strings that follow are upper-case, so an equals comparison against them
     * is case-sensitive and "test" would not match.
     */
    public static  String BUNDLE_TEST_OBJ_TYPE = "testObjType";
    public static  String BUNDLE_TEST_OBJ_TYPE_TEST = "TEST";
    public static  String BUNDLE_TEST_OBJ_TYPE_GAME = "GAME";
    /**
     * The file constants below are base names without an extension; ContentLoader adds the
     * language content path in front and ".json" after, so GAME_FILENAME becomes <content
     * path>game.json.
     */
    public static final String CONF_DIR = "conf";
    public static final String CONF_FILENAME_PRICE = "price";
    public static final String CLASS_FILENAME = "class";
    public static final String GAME_FILENAME = "game";
    public static final String DESCRIPTOR_FILENAME = "descriptor";
    public static final String LEARN_FILENAME = "learn";
    /**
     * ContentLoader joins TESTS_DIR and ATTACHMENTS_FILENAME as "tests/attachments.json" and opens
     * that path from the app assets, not from the language content path.
     */
    public static final String TESTS_DIR = "tests";
    public static final String MYAPPS_FILENAME = "apps";
    public static final String ATTACHMENTS_FILENAME = "attachments";
    /**
     * ContentLoader passes this as the IV argument to CryptoHelperV2.decrRi for both question-set
     * and learn content, so it has to match the value the content was encrypted with, or the
     * decrypted text will not parse.
     */
    public static final String SERVER_IV = "1963254892172453";
    /**
     * ContentLoader's attachment reader writes the literal "UTF-8" instead of this constant, so
     * editing this value does not change how that file is decoded.
     */
    public static final String DEFAULT_STRING_CHARSET = "UTF-8";
    /**
     * If a caller splits on this with String.split, the argument is treated as a regular
     * expression, which still matches literally here because ':' has no special meaning in regex.
     */
    public static final String STRING_DATA_SEPARATOR = "::";
    /**
     * ContentLoader's id lookups only search categories parsed from descriptor.json, so a lookup
     * with this id returns a category only if that file lists it.
     */
    public static final int QUESTION_SET_CATEGORY_INCORRECT_ANSWERS_ID = 9999999;
    public static int DEF_USER_ID = 1;

    /**
     * Each tag needs to be a distinct string, because two dialogs shown with the same tag could
     * not be told apart when one is looked up by that tag.
     */
    public static final String TAG_FRAGMENT_DIALOG_OK = "tag_dialog_ok";
    public static final String TAG_FRAGMENT_MSG_PLAN_CREATED = "tag_fragment_message_plan_created";
    public static final String TAG_FRAGMENT_DIALOG_YES_NO = "tag_dialog_yes_no";
    public static final String TAG_FRAGMENT_DIALOG_EXIT = "tag_dialog_exit";
    public static final String TAG_FRAGMENT_DIALOG_ENTER_USER_INFO = "tag_dialog_enter_user_info";
    public static final String TAG_FRAGMENT_DIALOG_GRADING_METHOD = "tag_dialog_grading_method";
    public static final String TAG_FRAGMENT_DIALOG_ENTER_PASSWORD = "tag_dialog_enter_password";
    public static final String TAG_FRAGMENT_DIALOG_DAILY_QUEST = "tag_dialog_daily_quest";
    public static final String TAG_FRAGMENT_DIALOG_GAME_LEVEL = "tag_dialog_game_level";
    public static final String TAG_FRAGMENT_DIALOG_GAME_LEVEL_COMPLETED = "tag_dialog_game_level_completed";
    public static final String TAG_FRAGMENT_DIALOG_ZOO_ANIMAL_INFO = "tag_dialog_zoo_animal_info";
    public static final String TAG_FRAGMENT_DIALOG_ZOO_ANIMAL_REWARD = "tag_dialog_zoo_animal_reward";
    public static final String TAG_FRAGMENT_DIALOG_ZOO_GRADING = "tag_dialog_zoo_grading";
    public static final String TAG_FRAGMENT_DIALOG_ZOO_INFO = "tag_dialog_zoo_info";
    public static final String TAG_FRAGMENT_DIALOG_RECOMMENDATIONS_COUNT = "tag_dialog_recommendations_count";
    public static final String TAG_FRAGMENT_DIALOG_CALC = "tag_dialog_calc";
    public static final String TAG_FRAGMENT_DIALOG_APP_INFO = "tag_dialog_app_info";
    public static final String TAG_FRAGMENT_DIALOG_ACTIVATION_KEY = "tag_dialog_activation_key";
    public static final String TAG_FRAGMENT_DIALOG_STREAK_INFO = "tag_dialog_streak_info";
    public static final String TAG_FRAGMENT_DIALOG_LANGUAGE = "tag_dialog_language";
    public static final String TAG_FRAGMENT_DIALOG_ABOUT_APP = "tag_dialog_about_app";
    public static final String TAG_FRAGMENT_DIALOG_CREATE_STUDY_PLAN = "tag_dialog_create_study_plan";
    public static final String TAG_FRAGMENT_DIALOG_LEARN = "tag_dialog_learn";
    public static final String TAG_FRAGMENT_DIALOG_PARENT_CONNECT = "tag_dialog_parent_connect";

    public static final int REQUEST_CODE_START_TEST = 100;


    //RATE US:
    public static int RATE_US_UNRATED = 0;
    /**
     * With RATE_US_UNRATED set to 0 these give four distinct codes from 0 to 3, and 0 is also the
     * default value of an int field that has never been assigned.
     */
    public static int RATE_US_YES = 1;
    public static int RATE_US_NO = 2;
    public static int RATE_US_LATER = 3;


}
