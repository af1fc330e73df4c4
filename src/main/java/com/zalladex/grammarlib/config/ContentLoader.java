/*
 * Reads the library's JSON content on demand and keeps each result in a static cache: games,
 * category descriptors, learn-filtered categories, test classes, cross-sell apps, attachments,
 * single question sets and learn entries. Most getters build a path from LangManager's content
 * path plus a Constants base name and ".json", then parse it with Gson through JSONResourceReader;
 * attachments are instead streamed from assets with a JsonReader. Question sets are first read as
 * double-Base64, encrypted text decrypted with Game's password and Constants.SERVER_IV, with a
 * plain-JSON read as fallback, and learn entries are read only in the encrypted form. The id and
 * code lookups are built on the cached descriptor list, and invalidate() resets every cache so the
 * next call reloads.
 */
package com.zalladex.grammarlib.config;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.lib.CryptoHelper;
import com.zalladex.grammarlib.lib.CryptoHelperV2;
import com.zalladex.grammarlib.lib.JSONResourceReader;
import com.zalladex.grammarlib.model.Attachment;
import com.zalladex.grammarlib.model.Game;
import com.zalladex.grammarlib.model.MyAppXSell;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetCategory;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.QuestionSetLearn;
import com.zalladex.grammarlib.model.TestClass;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentLoader {

    /**
     * Each cache uses null to mean "not loaded yet". A getter that fails returns null and leaves
     * its field null, so the next call reads the file again.
     */
    static List<Game> listGames = null;
    static List<QuestionSetCategory> listQuestionCategory = null;
    static List<QuestionSetCategory> listQuestionCategoryLearn = null;
    static List<TestClass> listTestClass = null;
    static MyAppXSell appXSell = null;

    /**
     * Keyed by question-set code and filled one entry at a time by loadQuestionSetFromCode, not
     * all at once.
     */
    static HashMap<String, QuestionSet> questionSets = null;
    static List<Attachment> listAttachments = null;
    static HashMap<String, QuestionSetLearn> questionSetLearn = null;

    /**
     * On an IOException this prints the trace and returns null without caching anything, so a
     * later call tries the read again.
     */
    public static List<Game> getGames() {
        if (listGames == null) {
            JSONResourceReader reader = null;
            try {
                String filePath = LangManager.getInstance().getContentFilesPath()+Constants.GAME_FILENAME+".json";
                reader = new JSONResourceReader((AppLib.getContext()).getResources(), filePath, AppLib.getContext());
                Game[] listArray = reader.constructUsingGson(Game[].class);
                // Arrays.asList returns a fixed-size list backed by the parsed array, so a caller
                // that tries to add or remove games gets UnsupportedOperationException; the other
                // list getters copy into an ArrayList instead.
                listGames = Arrays.asList(listArray);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return listGames;
    }

    /**
     * Marked static synchronized, like getQuestionSetDescriptorFromCode and
     * loadQuestionSetDescriptorMap, so all three lock on the ContentLoader class and never run at
     * the same time as each other.
     */
    public synchronized static List<QuestionSetCategory> getQuestionCategoryDescriptor() {
        if (listQuestionCategory == null) {
            JSONResourceReader reader = null;
            try {
                reader = new JSONResourceReader((AppLib.getContext()).getResources(), LangManager.getInstance().getContentFilesPath()+Constants.DESCRIPTOR_FILENAME+".json", AppLib.getContext());
                QuestionSetCategory[] listArray = reader.constructUsingGson(QuestionSetCategory[].class);
                // This cached list and its category objects are later walked by
                // loadQuestionSetDescriptorMap, which writes each category's name into its
                // question sets.
                listQuestionCategory = new ArrayList<QuestionSetCategory>();

                for (int i = 0; i < listArray.length; ++i) {
                    listQuestionCategory.add(listArray[i]);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return listQuestionCategory;
    }


    /**
     * Parses descriptor.json again instead of reusing listQuestionCategory, so its category
     * objects are separate instances from the ones loadQuestionSetDescriptorMap names. A category
     * is kept if at least one of its items has hasLearn() true: items [false, true] keep it, while
     * [false, false] or an empty item list drop it.
     */
    public static List<QuestionSetCategory> getQuestionCategoryDescriptorForLearn() {
        if (listQuestionCategoryLearn == null) {
            JSONResourceReader reader = null;
            try {
                reader = new JSONResourceReader((AppLib.getContext()).getResources(), LangManager.getInstance().getContentFilesPath()+Constants.DESCRIPTOR_FILENAME+".json", AppLib.getContext());
                QuestionSetCategory[] listArray = reader.constructUsingGson(QuestionSetCategory[].class);
                listQuestionCategoryLearn = new ArrayList<QuestionSetCategory>();

                for (int i = 0; i < listArray.length; ++i) {
                    boolean hasLearn = false;
                    for (QuestionSet qs : listArray[i].getItems()){
                        if (qs.hasLearn()){
                            hasLearn=true;
                            break;
                        }
                    }
                    if (hasLearn) {
                        listQuestionCategoryLearn.add(listArray[i]);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return listQuestionCategoryLearn;
    }

    public static List<TestClass> getTestClass() {
        if (listTestClass == null) {
            JSONResourceReader testClassReader = null;
            try {
                testClassReader = new JSONResourceReader((AppLib.getContext()).getResources(), LangManager.getInstance().getContentFilesPath()+Constants.CLASS_FILENAME+".json", AppLib.getContext());
                TestClass[] classList = testClassReader.constructUsingGson(TestClass[].class);
                // The array is copied into a new ArrayList so the cached list can grow or shrink.
                listTestClass = new ArrayList<TestClass>(Arrays.asList(classList));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return listTestClass;
    }

    public static MyAppXSell getApps() {
        if (appXSell == null) {
            JSONResourceReader reader = null;
            try {
                reader = new JSONResourceReader((AppLib.getContext()).getResources(), LangManager.getInstance().getContentFilesPath()+Constants.MYAPPS_FILENAME+".json", AppLib.getContext());
                appXSell = reader.constructUsingGson(MyAppXSell.class);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return appXSell;
    }

    /**
     * Clears all nine caches, including questionSetDescriptor declared further down, so each
     * getter reloads on its next call from whatever path LangManager returns at that moment.
     */
    public static void invalidate() {
        listGames = null;
        appXSell = null;
        listQuestionCategory = null;
        listTestClass = null;
        questionSets = null;
        listAttachments = null;
        questionSetLearn = null;
        listQuestionCategoryLearn = null;
        questionSetDescriptor = null;
    }

    /**
     * Each array element must be an object whose keys appear in exactly the order id, type,
     * attachment with string values, because the parser reads the names by position instead of by
     * lookup.
     */
    public static List<Attachment> getAttachmentsReadAsstream() {
        if (listAttachments == null) {
             try {
                 InputStream in = (AppLib.getContext()).getAssets().open(Constants.TESTS_DIR+"/"+Constants.ATTACHMENTS_FILENAME+".json");
                 JsonReader jsonReader = new JsonReader(new BufferedReader(new InputStreamReader(in, "UTF-8")));
                 jsonReader.beginArray();
                 while (jsonReader.hasNext()) {
                     String id = null;
                     String type = null;
                     String attachment = null;
                     jsonReader.beginObject();
                     if (jsonReader.nextName().equals("id")) {
                         id = jsonReader.nextString();
                     }
                     if (jsonReader.nextName().equals("type")) {
                         type = jsonReader.nextString();
                     }

                     if (jsonReader.nextName().equals("attachment")) {
                         attachment = jsonReader.nextString();
                     }
                     // An entry is added only when all three values were read; id arrives as a
                     // numeric string and is converted with Integer.valueOf, so "12" becomes 12.
                     if (id != null && type != null && attachment != null) {
                         // The list is created only when the first valid entry arrives, so an
                         // empty array, a missing file or a read error leaves listAttachments
                         // null, and the file is read again on the next call.
                         if (listAttachments == null) {
                             listAttachments = new ArrayList<>();
                         }
                         listAttachments.add(new Attachment(Integer.valueOf(id), attachment, type));
                     }
                     jsonReader.endObject();
                 }
                 jsonReader.endArray();
             } catch (FileNotFoundException e) {
                 e.printStackTrace();
             } catch (IOException e) {
                 e.printStackTrace();
             }
        }

        return listAttachments;
    }

    /**
     * Returns the cached set for code if there is one. Otherwise it tries the encrypted form, then
     * plain JSON at the same path, and caches the result only when its item list is non-null.
     */
    public static QuestionSet loadQuestionSetFromCode(String code){
        Game GAME = new Game();
        QuestionSet qs = null;
        if (questionSets == null) questionSets = new HashMap<>();
        // Compares each cached key with code.equals, which finds the same entry a direct get on
        // the map would.
        java.util.Iterator it = questionSets.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            if (code.equals(pair.getKey())) {
                return (QuestionSet) pair.getValue();
            }
        }
        // encryptOn is fixed to true and qs is still null at this point, so decryption is always
        // tried before the plain read.
        boolean encryptOn = true;
        if (encryptOn && qs == null) {
            try {
                // content is base64-encoded twice and then encrypted
                byte[] buffer = CryptoHelper.loadFileAsBytesArray(LangManager.getInstance().getContentFilesPath() + code + ".json");
                buffer = android.util.Base64.decode(buffer, android.util.Base64.DEFAULT);
                buffer = android.util.Base64.decode(buffer, android.util.Base64.DEFAULT);

                // The key is Game's getPw() in lower case. Any failure while reading, decoding,
                // decrypting or parsing is caught, which leaves qs null and sends control to the
                // plain-JSON read below.
                String s = CryptoHelperV2.decrRi(buffer, GAME.getPw().toLowerCase(), Constants.SERVER_IV);
                Gson gson = new Gson();
                qs = gson.fromJson(s, QuestionSet.class);
            } catch (Exception ex) {
                ex.printStackTrace();
                qs = null;
            }
        }
        if(qs==null){
            try {
                // Reads the same file as plain JSON; if this also fails, the error is logged with
                // the code and the method returns null.
                JSONResourceReader reader = new JSONResourceReader((AppLib.getContext()).getResources(), LangManager.getInstance().getContentFilesPath()+code+".json", AppLib.getContext());
                qs = reader.constructUsingGson(QuestionSet.class);
            } catch (Exception e) {
                LogManager.getInstance().logException(new Exception("Error while reading QuetionSet from code:"+code));
            }
        }

        // Copies the parent set's code into each item. A set whose item list is null is still
        // returned but is not cached, so the next call loads it again.
        if (qs != null && qs.getItems() != null) {
            for (int i = 0; i < qs.getItems().size(); i++){
                qs.getItems().get(i).setQuestionSetCode(qs.getCode());
            }
            questionSets.put(code, qs);
        }
        return qs;
    }

    /**
     * objType 1 looks up a TestClass by id. Any other objType looks up a category only for a
     * positive id: (5, 0) searches categories, (0, 0) returns null without loading anything, and
     * (0, 1) still searches test classes.
     */
    public static QuestionSetGroup getQuestionSetGroupById(int id, int objType) {
        if (objType == 1){
            return getTestClassById(id);
        }else if (id > 0){
            return getQuestionSetCategoryById(id);
        }
        return null;
    }

    /**
     * Returns the first category in file order whose id matches, or null if none does.
     */
    private static QuestionSetCategory getQuestionSetCategoryById(int id) {
        List<QuestionSetCategory> questionSetCategories = getQuestionCategoryDescriptor();
        for (int i = 0; i < questionSetCategories.size(); i++) {
            if (questionSetCategories.get(i).getId() == id) {
                return questionSetCategories.get(i);

            }
        }
        return null;
    }

    private static TestClass getTestClassById(int id) {
        List<TestClass> testClasses = getTestClass();
        for (int i = 0; i < testClasses.size(); i++) {
            if (testClasses.get(i).getId() == id){
                return testClasses.get(i);
            }
        }
        return null;
    }

    static HashMap<String, QuestionSet> questionSetDescriptor = null;
    /**
     * Builds the code-to-set map on first use and then answers from it. A code that
     * descriptor.json does not list returns null.
     */
    public static synchronized QuestionSet getQuestionSetDescriptorFromCode(String code) {
        if (questionSetDescriptor == null) {
            loadQuestionSetDescriptorMap();
        }
        return questionSetDescriptor.get(code);
    }

    /**
     * Calls the loader every time, but the file is read only while the map is null.
     */
    public static QuestionSetLearn getLearnByCode(String code) {
        loadQuestionSetLearnHTML();
        if (questionSetLearn == null) return null;
        return questionSetLearn.get(code);
    }

    public static Attachment getAttachementById(int attachmentId) {
        List<Attachment> attachements = getAttachmentsReadAsstream();
        if (attachements == null) return null;
        for (int i = 0; i < attachements.size(); ++i) {
            Attachment attachement = attachements.get(i);
            if (attachement.getId() == attachmentId) {
                return attachement;
            }
        }
        return null;
    }

    private static void loadQuestionSetLearnHTML() {
        if (questionSetLearn == null) {
            // The map is assigned before the read is tried, so a failed decrypt or parse leaves it
            // empty, and every code returns null until invalidate() runs.
            questionSetLearn = new HashMap<String, QuestionSetLearn>();
            try {
                byte[] buffer = CryptoHelper.loadFileAsBytesArray(LangManager.getInstance().getContentFilesPath()+Constants.LEARN_FILENAME+".json");
                buffer = android.util.Base64.decode(buffer, android.util.Base64.DEFAULT);
                buffer = android.util.Base64.decode(buffer, android.util.Base64.DEFAULT);
                // Uses the same double Base64 and decryption as question sets but has no
                // plain-JSON fallback. If two entries share a code, the one read last is kept.
                String s = CryptoHelperV2 .decrRi(buffer, new Game().getPw().toLowerCase(), Constants.SERVER_IV);
                Gson gson = new Gson();
                QuestionSetLearn[] objects = gson.fromJson(s, QuestionSetLearn[].class);
                for (QuestionSetLearn obj: objects) {
                    questionSetLearn.put(obj.getCode(), obj);
                }
            } catch (Exception ex) {
                LogManager.getInstance().logException(ex);
            }
        }
    }

    /**
     * The null check is repeated inside because preloadDescriptors calls this directly, and it
     * stops a map that is already built from being rebuilt. If two categories list the same code,
     * the later set replaces the earlier one in the map, but both set objects still get their own
     * category's name.
     */
    private static synchronized void loadQuestionSetDescriptorMap() {
        if (questionSetDescriptor == null) {
            questionSetDescriptor = new HashMap<String, QuestionSet>();
            List<QuestionSetCategory> descriptor = getQuestionCategoryDescriptor();
            for (int i = 0; i < descriptor.size(); ++i) {
                QuestionSetCategory category = descriptor.get(i);
                for (int j = 0; j < category.getItems().size(); ++j) {
                    QuestionSet set = category.getItems().get(j);
                    set.setCategory(category.getName());
                    questionSetDescriptor.put(set.getCode(), set);
                }
            }
        }
    }

    /**
     * Searches categories in file order and returns the first one containing a set with this code,
     * or null if there is none.
     */
    public static QuestionSetCategory getQuestionSetCategoryByCode(String code) {
        List<QuestionSetCategory> categories = getQuestionCategoryDescriptor();
        for (int i = 0; i < categories.size(); ++i) {
            List<QuestionSet> sets = categories.get(i).getItems();
            for (int j = 0; j < sets.size(); ++j) {
                QuestionSet set =  sets.get(j);
                if (set.getCode().equals(code))
                    return categories.get(i);
            }
        }
        return null;
    }

    /**
     * Loads the descriptor list first and then builds the code-to-set map from it, so later
     * lookups by code read no file.
     */
    public static void preloadDescriptors() {
        getQuestionCategoryDescriptor();
        loadQuestionSetDescriptorMap();
    }
}
