/*
 * Creates and upgrades the app's main SQLite file through one lazily built SQLiteOpenHelper, and
 * names every table and column as constants that the DAOs build their SQL from. onCreate builds
 * the current layout of all tables, and onUpgrade first reruns it and then adds, per old version,
 * the columns that existing tables lack. Data migrations are not run during the upgrade; their
 * version numbers are handed to DBUpgradeData, whose executeDataUpgrade opens the database, which
 * triggers this upgrade, and then runs them. A new column needs its constant, an entry in onCreate
 * and a new oldVersion branch with dbVersion raised to match.
 */
package com.zalladex.grammarlib.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.lib.DatabaseHelper;

import java.util.ArrayList;

/**
 * The platform base class calls onCreate when the file does not exist and onUpgrade when its
 * stored version is lower than dbVersion, both on the first getReadableDatabase or
 * getWritableDatabase call.
 */
public class DBHelper extends SQLiteOpenHelper {

    //instance handling
    private static DBHelper instance = null;
    /**
     * Synchronized so two threads cannot each build a helper for the same file; the single
     * instance is kept for the life of the process.
     */
    public static synchronized DBHelper getInstance() {
        if(instance == null)
            instance = new DBHelper();
        return instance;
    }

    /*************  DB creation  *****************************************************************/

    public static final String dbName = "grammar.db";
    /**
     * Raising this makes the next open call onUpgrade with the device's old number; a device whose
     * file already holds a higher number fails to open, since the default onDowngrade throws.
     */
    public static final int dbVersion = 17;

    /**
     * Several column names repeat across tables, such as TestID, UserID, Duration and
     * QuestionSetCode, so SQL joining Test and TestQuestion must qualify them with table aliases,
     * as the v11 query in DBUpgradeData does.
     */
    public static final String userTestTable = "Test";

    public static final String userTestColTestID = "TestID";
    public static final String userTestColUserID = "UserID";
    public static final String userTestColName = "Name";
    public static final String userTestColDateStarted = "DateStarted";
    public static final String userTestColDuration = "Duration";
    public static final String userTestColQuestionCount = "QuestionCount";
    public static final String userTestColErrorCount = "ErrorCount";
    public static final String userTestColCategoryID = "CategoryID";
    public static final String userTestColCategoryIDType = "CategoryIDType";

    public static final String testQuestionTable = "TestQuestion";

    public static final String testQuestionColTestQuestionId = "TestQuestionID";
    public static final String testQuestionColTestId = "TestID";
    public static final String testQuestionColQuestion = "Question";
    public static final String testQuestionColCorrect = "Correct";
    public static final String testQuestionColAnswer = "Answer";
    public static final String testQuestionColDuration = "Duration";
    public static final String testQuestionColIsCorrect = "IsCorrect";
    public static final String testQuestionColCorrectAnswer = "CorrectAnswer";
    public static final String testQuestionColQuestionId = "QuestionId";
    public static final String testQuestionColQuestionSetCode = "QuestionSetCode";
    public static final String testQuestionColExplanation = "Explanation";
    public static final String testQuestionColQuestionIntro = "QuestionIntro";
    public static final String testQuestionColNumLocalizationEnabled = "NumLocEnabled";
    public static final String testQuestionColAttachmentId = "AttachmentId";

    public static final String testPlanTable = "TestPlan";

    public static final String testPlanColPlanID = "PlanID";
    public static final String testPlanColUserID = "UserID";
    public static final String testPlanColName = "Name";
    public static final String testPlanColDateStart = "DateStart";
    /**
     * The stored name is DurationDays, not Duration, so hand-written SQL on TestPlan must use this
     * constant rather than the word Duration.
     */
    public static final String testPlanColDuration = "DurationDays";
    public static final String testPlanColDateCompleted = "DateCompleted";
    public static final String testPlanColStatus = "Status";
    public static final String testPlanColStudyWeekDays = "StudyWeekDays";
    public static final String testPlanColStudyStrategy = "StudyStrategy";
    public static final String testPlanColGainPoints = "GainPoints";
    public static final String testPlanColSplitPoints = "SplitPoints";

    public static final String testPlanTestTable = "TestPlanTest";
    public static final String testPlanTestColID = "PlanTestID";
    public static final String testPlanTestColPlanID = "PlanID";
    public static final String testPlanTestColTestID = "TestID";
    public static final String testPlanTestColQuestionSetCode = "QuestionSetCode";
    public static final String testPlanTestColDateStart = "DateStart";
    public static final String testPlanTestColQuestionSetName = "QuestionSetName";
    public static final String testPlanTestColFlagSkip = "FlagSkip";

    public static final String gameLevelTable = "GameLevel";

    public static final String gameLevelColGameID = "GameID";
    public static final String gameLevelColLevelID = "LevelID";
    public static final String gameLevelColUserID = "UserID";
    public static final String gameLevelColTimeCompleted = "TimeCompleted";
    public static final String gameLevelColLives = "Lives";

    public static final String questionSetCompletionTable = "QuestionSetCompletion";

    public static final String questionSetCompletionColCode = "QuestionSetCode";
    public static final String questionSetCompletionColUserID = "UserID";
    public static final String questionSetCompletionColCorrect = "CorrectCnt";
    public static final String questionSetCompletionColWrong = "WrongCnt";
    public static final String questionSetCompletionColCategoryID = "CategoryID";
    public static final String questionSetCompletionColCategoryIDType = "CategoryIDType";
    public static final String questionSetCompletionColDateUpsert = "DateUpsert";

    public static final String dataSyncTable = "DataSync";

    public static final String dataSyncColDataHash = "DataHash";
    public static final String dataSyncColDataId = "DataId";
    public static final String dataSyncColDataType = "DataType";
    /**
     * Stored under the short name DateCr.
     */
    public static final String dataSyncColDateCreated = "DateCr";

    public static final String streakTable = "Streak";

    public static final String streakColUserId = "UserID";
    public static final String streakColDateOptedInUtc = "DateOptedInUtc";
    public static final String streakColDateStartedUtc = "DateStartedUtc";
    public static final String streakColLastTestUtc = "LastTestUtc";
    public static final String streakColTimezoneName = "TimezoneName";
    public static final String streakColCurrentStreakDays = "CurrentStreakDays";
    public static final String streakColStatus = "Status";
    public static final String streakColFreezeCountAvailable = "FreezeCountAvailable";
    public static final String streakColBestDaysNumber = "BestDaysNumber";
    public static final String streakColLast7DaysBits = "Last7DaysBits";
    public static final String streakColLastEvaluationUtc = "LastEvaluationUtc";
    public static final String streakColLastKnownServerTimeUtc = "LastKnownServerTimeUtc";
    public static final String streakColLastKnownDeviceTimeUtc = "LastKnownDeviceTimeUtc";
    public static final String streakColLastKnownMonotonicMs = "LastKnownMonotonicMs";
    public static final String streakColTotalPoints = "TotalPoints";
    public static final String streakColBadgesBits = "BadgesBits";
    public static final String streakColBestTotalPoints = "BestTotalPoints";
    public static final String streakColLastFreezeGrantUtc = "LastFreezeGrantUtc";
    public static final String streakColFreezeTargetDay = "FreezeTargetDay";
    public static final String streakColRecoveryCountAvailable = "RecoveryCountAvailable";
    public static final String streakColRecoveryExpiresAtUtc = "RecoveryExpiresAtUtc";
    public static final String streakColUncoveredBits = "UncoveredBits";

    public static final String dailyQuestTable = "DailyQuest";

    public static final String dailyQuestColID = "DailyQuestID";
    public static final String dailyQuestColUserID = "UserID";
    public static final String dailyQuestColDate = "Date";
    public static final String dailyQuestColCode = "QuestionSetCode";
    public static final String dailyQuestColReason = "Reason";
    public static final String dailyQuestColCategoryID = "CategoryID";
    public static final String dailyQuestColCategoryIDType = "CategoryIDType";
    public static final String dailyQuestColCompleted = "Completed";
    public static final String dailyQuestColCompletedAt = "CompletedAt";
    public static final String dailyQuestColTestId = "TestId";

    /**
     * Private so getInstance is the only way in; AppLib.getContext() must already return the app
     * context when the first instance is built.
     */
    private DBHelper() {
        super(AppLib.getContext(), dbName, null, dbVersion);
    }

    /**
     * Every statement is CREATE TABLE IF NOT EXISTS, so onUpgrade can rerun this on an existing
     * file: missing tables get their full current layout, while tables already present are left
     * with their old columns.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS " + userTestTable + " (");
        // INTEGER PRIMARY KEY makes TestID an alias of SQLite's rowid, so an insert that leaves it
        // out gets a new id; the same holds for the other INTEGER PRIMARY KEY columns below.
        sb.append(userTestColTestID + " INTEGER PRIMARY KEY,");
        sb.append(userTestColUserID + " INTEGER,");
        sb.append(userTestColName + " TEXT,");
        sb.append(userTestColDateStarted + " INTEGER,");
        sb.append(userTestColDuration + " INTEGER,");
        // ErrorCount precedes QuestionCount here, unlike the constants, and columns added by ALTER
        // on upgraded files land at the end, so column positions differ between fresh and upgraded
        // files; queries should name their columns, as DailyQuestDAO does before reading by index.
        sb.append(userTestColErrorCount + " INTEGER,");
        sb.append(userTestColQuestionCount + " INTEGER,");
        sb.append(userTestColCategoryID + " INTEGER,");
        // Defaults to 0 here and in the version-7 ALTER, so rows written before the column existed
        // read as type 0.
        sb.append(userTestColCategoryIDType + " INTEGER DEFAULT 0");
        sb.append(");");
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS " + testQuestionTable + " (");
        sb.append(testQuestionColTestQuestionId + " INTEGER PRIMARY KEY,");
        sb.append(testQuestionColTestId + " INTEGER,");
        sb.append(testQuestionColQuestion + " TEXT,");
        sb.append(testQuestionColCorrect + " TEXT,");
        sb.append(testQuestionColAnswer + " TEXT,");
        sb.append(testQuestionColDuration + " INTEGER,");
        sb.append(testQuestionColIsCorrect + " INTEGER,");
        sb.append(testQuestionColCorrectAnswer + " TEXT,");
        sb.append(testQuestionColQuestionId + " INTEGER,");
        sb.append(testQuestionColQuestionSetCode + " TEXT,");
        sb.append(testQuestionColExplanation + " TEXT,");
        sb.append(testQuestionColQuestionIntro + " TEXT,");
        sb.append(testQuestionColNumLocalizationEnabled + " INTEGER,");
        sb.append(testQuestionColAttachmentId + " INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS " + testPlanTable + " (");
        sb.append(testPlanColPlanID + " INTEGER PRIMARY KEY,");
        sb.append(testPlanColUserID + " INTEGER,");
        sb.append(testPlanColName + " TEXT,");
        sb.append(testPlanColDateStart + " INTEGER,");
        sb.append(testPlanColDuration + " INTEGER,");
        sb.append(testPlanColDateCompleted + " INTEGER,");
        sb.append(testPlanColStatus + " INTEGER,");
        sb.append(testPlanColStudyWeekDays + " INTEGER,");
        sb.append(testPlanColStudyStrategy + " INTEGER,");
        sb.append(testPlanColGainPoints + " INTEGER,");
        sb.append(testPlanColSplitPoints + " INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS " + testPlanTestTable + " (");
        sb.append(testPlanTestColID + " INTEGER PRIMARY KEY,");
        sb.append(testPlanTestColPlanID + " INTEGER,");
        sb.append(testPlanTestColTestID + " INTEGER,");
        sb.append(testPlanTestColQuestionSetCode + " TEXT,");
        sb.append(testPlanTestColDateStart + " INTEGER,");
        sb.append(testPlanTestColQuestionSetName + " TEXT,");
        sb.append(testPlanTestColFlagSkip + " INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS " + gameLevelTable + " (");
        // GameLevel has no primary key or unique constraint, so duplicate rows for one game, level
        // and user are possible unless the writing code prevents them.
        sb.append(gameLevelColGameID + " INTEGER,");
        sb.append(gameLevelColLevelID + " INTEGER,");
        sb.append(gameLevelColUserID + " INTEGER,");
        sb.append(gameLevelColTimeCompleted + " INTEGER,");
        sb.append(gameLevelColLives + " INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS " + questionSetCompletionTable + " (");
        // No key either; one row per set and user holds only if writers keep it so, which the v11
        // rebuild in DBUpgradeData does by grouping on set code and user.
        sb.append(questionSetCompletionColCode + " TEXT,");
        sb.append(questionSetCompletionColUserID + " INTEGER,");
        sb.append(questionSetCompletionColCorrect + " INTEGER,");
        sb.append(questionSetCompletionColWrong + " INTEGER,");
        sb.append(questionSetCompletionColCategoryID + " INTEGER,");
        sb.append(questionSetCompletionColCategoryIDType + " INTEGER,");
        sb.append(questionSetCompletionColDateUpsert + " INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS " + dataSyncTable + " (");
        sb.append(dataSyncColDataHash + " TEXT,");
        sb.append(dataSyncColDataId + " INTEGER,");
        sb.append(dataSyncColDataType + " INTEGER,");
        // UNIQUE on DataHash makes SQLite reject a second row with the same non-NULL hash with a
        // constraint error; rows with NULL hashes are not limited, as SQLite treats NULLs as
        // distinct.
        sb.append(dataSyncColDateCreated + " INTEGER, UNIQUE(" + dataSyncColDataHash + ")");
        sb.append(");");
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS " + streakTable + " (");
        // As the primary key, UserID allows at most one streak row per user.
        sb.append(streakColUserId + " INTEGER PRIMARY KEY,");
        sb.append(streakColDateOptedInUtc + " INTEGER,");
        sb.append(streakColDateStartedUtc + " INTEGER,");
        sb.append(streakColLastTestUtc + " INTEGER,");
        sb.append(streakColTimezoneName + " TEXT,");
        // Counters and bit fields default to 0, so an insert naming only some columns leaves them
        // at zero, while the time columns, TotalPoints and BadgesBits have no default and stay
        // NULL.
        sb.append(streakColCurrentStreakDays + " INTEGER DEFAULT 0,");
        sb.append(streakColStatus + " INTEGER DEFAULT 0,");
        sb.append(streakColFreezeCountAvailable + " INTEGER DEFAULT 0,");
        sb.append(streakColBestDaysNumber + " INTEGER DEFAULT 0,");
        sb.append(streakColRecoveryCountAvailable + " INTEGER DEFAULT 0,");
        sb.append(streakColRecoveryExpiresAtUtc + " INTEGER,");
        sb.append(streakColLast7DaysBits + " INTEGER DEFAULT 0,");
        sb.append(streakColLastEvaluationUtc + " INTEGER,");
        sb.append(streakColLastKnownServerTimeUtc + " INTEGER,");
        sb.append(streakColLastKnownDeviceTimeUtc + " INTEGER,");
        sb.append(streakColLastKnownMonotonicMs + " INTEGER,");
        sb.append(streakColTotalPoints + " INTEGER,");
        sb.append(streakColBadgesBits + " INTEGER,");
        sb.append(streakColBestTotalPoints + " INTEGER DEFAULT 0,");
        sb.append(streakColLastFreezeGrantUtc + " INTEGER,");
        sb.append(streakColFreezeTargetDay + " INTEGER DEFAULT 0,");
        sb.append(streakColUncoveredBits + " INTEGER DEFAULT 0");
        sb.append(");");
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS " + dailyQuestTable + " (");
        sb.append(dailyQuestColID + " INTEGER PRIMARY KEY,");
        sb.append(dailyQuestColUserID + " INTEGER,");
        sb.append(dailyQuestColDate + " INTEGER,");
        sb.append(dailyQuestColCode + " TEXT,");
        sb.append(dailyQuestColReason + " INTEGER,");
        sb.append(dailyQuestColCategoryID + " INTEGER,");
        sb.append(dailyQuestColCategoryIDType + " INTEGER,");
        // Completed, CompletedAt and TestId default to 0, so a row inserted without them is an
        // open quest that matches the Completed = 0 filter used by DailyQuestDAO.markCompleted.
        sb.append(dailyQuestColCompleted + " INTEGER DEFAULT 0,");
        sb.append(dailyQuestColCompletedAt + " INTEGER DEFAULT 0,");
        sb.append(dailyQuestColTestId + " INTEGER DEFAULT 0");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Runs inside the platform's open call with the file's stored version; the new layout is
     * reached in phases: tables first through onCreate, then missing columns through ALTER TABLE,
     * and finally data steps are recorded for later.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables with no ALTER branch below, such as Streak, DailyQuest and DataSync, reach
        // upgraded files only through this call.
        onCreate(db); //final table structure

        //execute 'ALTER TABLE' based on original db-version
        ArrayList<Integer> dataUpgradesVersions = new ArrayList<>();
        // The branches are independent and tested in order, so a file several versions behind runs
        // every branch above its old number; for example oldVersion 10 runs the 11, 12 and 17
        // branches, scheduling data step 11 and adding NumLocEnabled and AttachmentId.
        // dataUpgradesVersions gathers the data steps to defer.
        if (oldVersion < 3) {
            //version 3 introduced contentCategories
            DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + userTestTable + " ADD COLUMN " + userTestColCategoryID + " INTEGER");
        }
        if (oldVersion < 5) {
            //version 5 introduced external questionIds
            DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + testQuestionTable + " ADD COLUMN " + testQuestionColQuestionId + " INTEGER");
            DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + testQuestionTable + " ADD COLUMN " + testQuestionColQuestionSetCode + " TEXT");
        }
        if (oldVersion < 7) {
            //version 7 introduced the category id type
            DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + userTestTable + " ADD COLUMN " + userTestColCategoryIDType + " INTEGER DEFAULT 0");
        }
        if (oldVersion < 8) {
            //version 8 introduced QuestionSet introduction and explanation text
            DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + testQuestionTable + " ADD COLUMN " + testQuestionColExplanation + " TEXT");
            DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + testQuestionTable + " ADD COLUMN " + testQuestionColQuestionIntro + " TEXT");
        }
        // The existence check skips the ALTER when the column is already there, as happens when
        // TestPlanTest was missing and onCreate has just built it with its full layout during this
        // same upgrade.
        if (oldVersion < 9) {
            //version 9 introduced QuestionSetName in testPlanTest
            if (!DatabaseHelper.existsColumnInTable(db, testPlanTestTable, testPlanTestColQuestionSetName))
                DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + testPlanTestTable + " ADD COLUMN " + testPlanTestColQuestionSetName + " TEXT");
        }
        if (oldVersion < 10) {
            //version 10 introduced flagSkip in testPlanTest
            if (!DatabaseHelper.existsColumnInTable(db, testPlanTestTable, testPlanTestColFlagSkip))
                DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + testPlanTestTable + " ADD COLUMN " + testPlanTestColFlagSkip + " INTEGER");
        }
        // No schema change for 11; QuestionSetCompletion is instead refilled from past tests by
        // DBUpgradeData after the open completes.
        if (oldVersion < 11) {
            // version 11 needs to fill in database table QuestionSetCompletion built from completed tests (latest attempt of each question)
            dataUpgradesVersions.add(11);
        }
        if (oldVersion < 12){
            //version 12 introduced the numeric localization flag of questions
            DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + testQuestionTable + " ADD COLUMN " + testQuestionColNumLocalizationEnabled + " INTEGER");
        }
        // No branch exists for versions 13 to 16, so an upgrade from 12 only adds AttachmentId;
        // the next new column needs a branch for the raised version.
        if (oldVersion < 17){
            //version 17 introduced question attachments
            DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + testQuestionTable + " ADD COLUMN " + testQuestionColAttachmentId + " INTEGER");
        }

        //save pending data upgrades
        if (dataUpgradesVersions.size() > 0){
            // Stored in preferences rather than run here; DBUpgradeData.executeDataUpgrade reads
            // and clears the list. When no branch scheduled a step, whatever list is stored is
            // left unchanged.
            DBUpgradeData.setDataUpgrade(dataUpgradesVersions);
        }
    }
}
