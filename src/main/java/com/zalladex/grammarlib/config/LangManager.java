package com.zalladex.grammarlib.config;

import android.content.Context;
import android.content.res.Configuration;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.main.LanguageItem;
import com.zalladex.grammarlib.lib.VersionUtils;
import com.zalladex.grammarlib.model.Language;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class checks langauges for test contents
 */
public class LangManager {

    /**
     * Prefix of the drawable names of the language flags.
     */
    public static final String DRAWABLE_FLAG_PREFIX = "flag_";

    private static LangManager instance;
    private String currentLanguage;
    private static Locale originalLocale;

    private Map<String, String> languageMap;
    /**
     * Czech and Slovak map to each other, so a device in one of them can fall back to the other
     * when only that one is supported.
     */
    private Map<String, String> relatedLanguages = new HashMap<String, String>() {
        {
            put("cs", "sk");
            put("sk", "cs");
        }
    };

    private LangManager() {}

    /**
     * Not synchronized, unlike DailyQuestManager; concurrent first calls could create two
     * instances.
     */
    public static LangManager getInstance() {
        if (instance == null) {
            instance = new LangManager();
        }
        return instance;
    }

    /**
     * Returns the folder path for the content files locaded in the assets folder,
     * falling back to "tests/" when the language folder has no descriptor
     * @return the folder path
     */
    public String getContentFilesPath() {
        // A language without a case keeps an empty path, so the check below looks for
        // "descriptor.json" at the assets root and otherwise falls back to "tests/".
        String path = "";
        switch (getCurrentLanguage()) {
            case "en":
                path = "tests/en/";
                break;
            case "de":
                path = "tests/de/";
                break;
            case "fr":
                path = "tests/fr/";
                break;
            case "nl":
                path = "tests/nl/";
                break;
            case "cs":
                path = "tests/cs/";
                break;
            case "sk":
                path = "tests/sk/";
                break;
            case "es":
                path = "tests/es/";
                break;
            case "pt":
                path = "tests/pt/";
                break;
            case "ja":
                path = "tests/ja/";
                break;
            case "ko":
                path = "tests/ko/";
                break;
            case "pl":
                path = "tests/pl/";
                break;
        }
        try {
            // Opening and closing the descriptor only tests that it exists; any IOException
            // selects the shared "tests/" folder.
            AppLib.getContext().getAssets().open(path + "descriptor.json").close();
        } catch (IOException e) {
            path = "tests/";
        }

        return path;
    }

    /**
     * Fills a map with the languages supported
     * @return the supported langauges
     */
    public Map<String, String> getLanguageMap(Context context) {
        // Built once and cached until invalidate(); supported languages missing from the resource
        // arrays map to null names.
        if (languageMap == null) {
            String[] supportedLanguages = AppLib.APP_ID.getSupportedLanguages();
            languageMap = new HashMap<>();
            Map<String, String> languageMapFromResources = new HashMap<>();

            String[] languageCodes = context.getResources().getStringArray(R.array.listArrayLanguageIndex);
            String[] languageNames = context.getResources().getStringArray(R.array.listArrayLanguage);
            // Assumes both resource arrays have the same order; a shorter name array throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < languageCodes.length; i++) {
                languageMapFromResources.put(languageCodes[i], languageNames[i]);
            }

            for (String language : supportedLanguages) {
                languageMap.put(language, languageMapFromResources.get(language));
            }
        }

        return languageMap;
    }

    /**
     * Returns the name of the language code given
     * @param language the language code, for example 'en'
     * @return the name std of the language code, for example 'English'
     */
    public String getLanguageName(Context context, String language) {
        if (languageMap == null) {
            getLanguageMap(context);
        }

        return languageMap.get(language);
    }

    public String getCurrenLanguageName(Context context) {
        return getLanguageName(context, getCurrentLanguage());
    }

    public String getCurrentLanguage() {
        if (currentLanguage == null) {
            setCurrentLanguage();
        }

        return currentLanguage;
    }

    /**
     * @return whether the current language uses the US Grade levels (English or Spanish).
     */
    public boolean isUSGrade() {
        String lng = getCurrentLanguage();
        return lng.equals("en") || lng.equals("es");
    }

    /**
     * Order of preference: saved app language, device language, related language, predefined app
     * language, and finally the device language even when unsupported.
     */
    public void setCurrentLanguage() {
        String originalLanguage = getOriginalLocale().getLanguage();

        if (PrefManager.getInstance().isSetAppLanguage()) {
            currentLanguage = PrefManager.getInstance().getAppLanguage();
        } else if (isLanguageSupported(originalLanguage)) {
            currentLanguage = originalLanguage;
        } else if (!getRelatedLanguageSupported(originalLanguage).equals("")) {
            currentLanguage = getRelatedLanguageSupported(originalLanguage);
        } else if (!AppLib.APP_PREDEFINED_LNG.equals("")) {
            currentLanguage = AppLib.APP_PREDEFINED_LNG;
        } else {
            currentLanguage = originalLanguage;
        }
    }

    public void setCurrentLanguage(String language) {
        this.currentLanguage = language;
    }

    public boolean isLanguageSupported(String language) {
        String[] supportedLanguages = AppLib.APP_ID.getSupportedLanguages();
        if (supportedLanguages == null) return false;

        for(int i = 0; i < supportedLanguages.length; i++){
            // A null language throws NullPointerException here.
            if (language.equals(supportedLanguages[i]))
                return true;
        }
        return false;
    }

    private String getRelatedLanguageSupported(String language) {
        String related = relatedLanguages.get(language);

        if (related != null && isLanguageSupported(related))
            return related;
        else
            return "";
    }

    /**
     * Returns the phone locale
     */
    public static Locale getOriginalLocale() {
        // The device locale is read once and cached for the process, so later system locale
        // changes are not seen here.
        if (originalLocale == null) {
            originalLocale = getLocale4Context(AppLib.getContext());
        }
        return originalLocale;
    }

    /**
     * Get locale for the context given.
     * @param context the Android context to take to base language from
     */
    public static Locale getLocale4Context(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // From API 24 on, the first locale of the configured list is used.
        return VersionUtils.isAfter24() ? config.getLocales().get(0) : config.locale;
    }

    /**
     * Empties the cache instances of this class
     */
    public void invalidate() {
        languageMap = null;
    }

    /**
     * Returns the languages supported as an Object array of Language
     * @return the languages supported
     */
    public Language[] getLanguageObjArray(Context context) {
        String[] supportedLanguages = AppLib.APP_ID.getSupportedLanguages();
        if (supportedLanguages == null) return null;

        Language[] languageArray = new Language[supportedLanguages.length];
        for (int i = 0; i < supportedLanguages.length; i++) {
            String supportedLanguage = supportedLanguages[i];
            String languageName = getLanguageName(context, supportedLanguage);
            Language language = new Language(supportedLanguage, languageName);
            languageArray[i] = language;
        }

        return languageArray;
    }

    /**
     * Formats a text by replacing Numeric values with format according to language setting
     * @param text the text to format
     * @return the formatted text
     */
    public static String textFormat(String text) {
        if (text == null) return null;
        String originalText = text;
        // Persist "<svg" added info if exist
        boolean isSvgInfoHere = text.toLowerCase().contains(Constants.SVG_PREFIX);
        // Everything from the first "<svg " on is cut off before formatting and appended unchanged
        // at the end, so numbers in it are never localized.
        if (isSvgInfoHere) text = text.substring(0, text.toLowerCase().indexOf(Constants.SVG_PREFIX));
        boolean isMathQuestion = text.contains("$") && AppLib.isMathView();
        NumberFormat nf_in = NumberFormat.getInstance(AppLib.CONTENT_NUMBER_FORMAT_LOCALE);
        nf_in.setMaximumFractionDigits(10);
        NumberFormat nf_out = NumberFormat.getInstance(getOriginalLocale());
        nf_out.setMaximumFractionDigits(10);
        
        // Regex to identify and replace svgid tags with placeholders
        // This pattern matches svgid tags like: <svgid="123" /> or <svgid="123">
        List<String> svgTags = new ArrayList<>();
        // Svgid tags are swapped for indexed placeholders so the digits in their ids are not
        // reformatted, then restored after number formatting.
        Pattern svgPattern = Pattern.compile("(?i)<svgid=\"\\d+\"\\s*/?>");
        Matcher svgMatcher = svgPattern.matcher(text);
        StringBuffer svgSbResult = new StringBuffer();

        int svgIdx = 0;
        while (svgMatcher.find()) {
            String tag = svgMatcher.group();
            svgTags.add(tag);
            svgMatcher.appendReplacement(svgSbResult, svgPlaceholder(svgIdx));
            svgIdx++;
        }
        svgMatcher.appendTail(svgSbResult);
        text = svgSbResult.toString();
        
        // Regex to find integers and floating point numbers
        Pattern numberPattern = Pattern.compile("(?i)[-]?[0-9]*[.,]?[0-9]+");
        Matcher matcher = numberPattern.matcher(text);
        StringBuffer sbResult = new StringBuffer();
        while (matcher.find()) {
            String match = matcher.group();
            Number number;
            try {
                // Return the original text on any parse error
                number = nf_in.parse(match);
            } catch (ParseException e) {
                // One unparsable match aborts the whole conversion and the untouched original text
                // is returned.
                return originalText;
            }
            // Numbers preceded by an "nloc>" marker are left unformatted
            boolean isInsideSvgTag = false;
            // Only the six characters just before the number are searched for the "nloc>" marker.
            if (matcher.start() >= 6) {
                String prefix = text.substring(matcher.start() - 6, matcher.start());
                if (prefix.trim().contains("nloc>")) isInsideSvgTag = true;
            }
            if (!isInsideSvgTag) {
                match = nf_out.format(number);

                // Add text classes in case of math view
                if (isMathQuestion) {
                    int dollarDelimiterCount = 0;
                    boolean prevCharWasDollar = false;

                    // Counts "$" signs before the number, treating "$$" as one; an odd count means
                    // the number sits inside math delimiters and is wrapped as text.
                    for (int i = 0; i < matcher.start(); i++) {
                        if (text.charAt(i) == '$' && !prevCharWasDollar) {
                            dollarDelimiterCount++;
                            prevCharWasDollar = true;
                        } else prevCharWasDollar = false;
                    }

                    //for numbers between math "$" delimiters
                    if (dollarDelimiterCount > 0 && (dollarDelimiterCount % 2) > 0)
                        match = "\\\\text\"" + nf_out.format(number) + "\"";
                    else
                        match = nf_out.format(number);
                }
            }
            // The replacement text goes through appendReplacement, so backslashes in it are
            // treated as escapes; this is why the math wrapper uses doubled backslashes.
            matcher.appendReplacement(sbResult, match);
        }
        matcher.appendTail(sbResult);
        text = sbResult.toString();
        
        // Restore svgid tags back from placeholders
        for (int i = 0; i < svgTags.size(); i++) {
            String placeholder = svgPlaceholder(i);
            text = text.replace(placeholder, svgTags.get(i));
        }
        
        if (isSvgInfoHere) text += originalText.substring(originalText.toLowerCase().indexOf(Constants.SVG_PREFIX));
        return text;
    }

    /**
     * Builds an svgid placeholder whose index is written with letters, so number formatting
     * leaves it untouched.
     */
    private static String svgPlaceholder(int idx) {
        StringBuilder sb = new StringBuilder("___SVG_PLACEHOLDER_");
        for (char c : String.valueOf(idx).toCharArray()) sb.append((char) ('A' + (c - '0')));
        return sb.append("___").toString();
    }

    /**
     * Returns if it is necessary to show the dialog for selecting the app language
     */
    public boolean showLanguageSelectionDialog() {
        String[] supportedLanguages = AppLib.APP_ID.getSupportedLanguages();
        // The dialog is offered only when at least two languages are supported and none has been
        // chosen yet.
        if (supportedLanguages == null || supportedLanguages.length < 2) return false;

        return ! PrefManager.getInstance().isSetAppLanguage();
    }

    /** Return the list of languageItems to power the language selection dialog */
    public List<LanguageItem> getLanguageItemList(Context context) {
        Language[] languages = getLanguageObjArray(context);
        if (languages == null || languages.length < 2) return null;

        List<LanguageItem> data = new ArrayList<>();

        String currentLanguageId = getCurrentLanguage();
        for(Language language : languages) {
            String icon = DRAWABLE_FLAG_PREFIX + language.getId().toLowerCase();
            boolean isSelected = language.getId().equals(currentLanguageId);

            // Load flag image
            int flagResId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());

            data.add(new LanguageItem(language.getId(), flagResId, language.getName(), isSelected));
        }

        return data;
    }
}
