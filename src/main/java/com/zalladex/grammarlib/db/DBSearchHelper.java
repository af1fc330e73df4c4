/*
 * Keeps a separate SQLite file holding one FTS4 full-text table with a row per question set and
 * its category, so sets can be found by words. The table is dropped and refilled from
 * ContentLoader's category descriptor whenever the platform creates the file or sees a higher
 * dbVersion, so its only content is what ContentLoader returns at that moment. Each row carries
 * the category and set fields plus one combined text column joining both names and descriptions.
 */
package com.zalladex.grammarlib.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetCategory;

import java.util.ArrayList;

public class DBSearchHelper extends SQLiteOpenHelper {

    //instance handling
    private static DBSearchHelper instance = null;
    public static synchronized DBSearchHelper getInstance() {
        if(instance == null)
            instance = new DBSearchHelper();
        return instance;
    }

    /*************  DB creation  *****************************************************************/

    private static final String dbName = "grammar_fts.db";
    /**
     * Within this class, raising this is the only way to refresh search content on devices that
     * already have the file, since onUpgrade is what reruns init.
     */
    private static final int dbVersion = 14;

    public static final String searchTable = "SearchFullText";

    public static final String searchTableColCategoryId = "CategoryId";
    public static final String searchTableColCategoryName = "Category";
    public static final String searchTableColCategoryDescr = "CategoryDescr";
    public static final String searchTableColQSCode = "QuestionSetCode";
    public static final String searchTableColQSName = "QuestionSet";
    public static final String searchTableColQSDescr = "QuestionSetDescr";
    public static final String searchTableColHasLearn = "HasLearn";
    public static final String searchTableColIsPaid = "IsPaid";
    public static final String searchTableColFullText = "FlText";

    private DBSearchHelper() {
        super(AppLib.getContext(), dbName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        init(db);
    }

    /**
     * Ignores both version numbers and rebuilds the table from scratch.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Drops the table first, so calling it on an existing file replaces every row instead of
     * adding duplicates.
     */
    public void init(SQLiteDatabase db) {

        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS " + searchTable);
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        // FTS4 columns carry no declared types and every column is indexed; each value inserted
        // below, numbers included, is written as a quoted literal.
        sb.append("CREATE VIRTUAL TABLE IF NOT EXISTS " + searchTable + " USING fts4 (");
        sb.append(searchTableColCategoryId + ", ");
        sb.append(searchTableColCategoryName + ", ");
        sb.append(searchTableColCategoryDescr + ", ");
        sb.append(searchTableColQSCode + ", ");
        sb.append(searchTableColQSName + ", ");
        sb.append(searchTableColQSDescr + ", ");
        sb.append(searchTableColHasLearn + ", ");
        sb.append(searchTableColIsPaid + ", ");
        sb.append(searchTableColFullText);
        sb.append(")");

        db.execSQL(sb.toString());

        java.util.List<QuestionSetCategory> qsCatList = ContentLoader.getQuestionCategoryDescriptor();
        for (QuestionSetCategory qsCat : qsCatList) {
            ArrayList<QuestionSet> qsList = qsCat.getItems();
            for (QuestionSet qs : qsList) {
                // For a set named A described B inside category C described D, the combined text
                // is A B C D, passed through prepareForSQL before it is quoted.
                String flText = qs.getName() + " " +
                        qs.getDescription() + " " +
                        qsCat.getName() + " " + qsCat.getDescription();
                sb = new StringBuilder();
                sb.append("INSERT INTO " + searchTable + " VALUES (");
                sb.append("'");
                sb.append(qsCat.getId());
                sb.append("'");

                sb.append(", ");

                sb.append("'");
                sb.append(Helper.prepareForSQL(qsCat.getName()));
                sb.append("'");

                sb.append(", ");

                sb.append("'");
                sb.append(Helper.prepareForSQL(qsCat.getDescription()));
                sb.append("'");

                sb.append(", ");

                sb.append("'");
                sb.append(qs.getCode());
                sb.append("'");

                sb.append(", ");

                sb.append("'");
                sb.append(Helper.prepareForSQL(qs.getName()));
                sb.append("'");

                sb.append(", ");

                sb.append("'");
                sb.append(Helper.prepareForSQL(qs.getDescription()));
                sb.append("'");

                sb.append(", ");

                sb.append("'");
                // HasLearn is stored as the text 1 or 0; IsPaid likewise is 1 when the set has a
                // non-empty paid code and 0 otherwise.
                sb.append(qs.hasLearn() ? 1 : 0);
                sb.append("'");

                sb.append(", ");

                sb.append("'");
                sb.append(qs.getPaidCode().equals("") ? 0 : 1);
                sb.append("'");

                sb.append(", ");

                sb.append("'");
                sb.append(Helper.prepareForSQL(flText));
                sb.append("'");

                sb.append(")");
                db.execSQL(sb.toString());
            }
        }
    }
}
