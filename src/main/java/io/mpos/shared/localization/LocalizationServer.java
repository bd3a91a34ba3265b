/*
 * Serves localized display lines from JSON assets through a single shared instance. The request's
 * locale is matched to a supported locale and its line width to a display size; together they form
 * a cache key such as 20x4;de_DE. On first use of a key, the prompts and reasons files are read
 * into an in-memory map of prompt to lines. Lookups try the candidate keys from
 * LocalizationPromptParameters in order, copy the stored lines, fill $...$ placeholders with
 * arguments and can center them. Error texts use a separate key built from the raw width with one
 * row, and their own errors file.
 */
package io.mpos.shared.localization;

import io.mpos.logger.Log;
import io.mpos.shared.helper.AssetsHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server singleton generating the localized strings for accessories
 */
public class LocalizationServer {

    public static final Locale FALLBACK_DEFAULT = Locale.US;
    public static final int DEFAULT_SYSTEM_DISPLAY_SIZE = 40;
    /**
     * Order matters because getSupportedLocale returns the first match in each pass. For example,
     * en_AU falls to the language-only pass and gets US, and fr_BE gets FRANCE rather than
     * CANADA_FRENCH.
     */
    public static List<Locale> supportedLocales = Arrays.asList(
            FALLBACK_DEFAULT,
            Locale.UK,
            Locale.GERMANY,
            Locale.FRANCE,
            Locale.CANADA_FRENCH,
            Locale.ITALY,
            new Locale("nl", "BE"),
            new Locale("pt", "PT"),
            new Locale("es", "ES"),
            new Locale("fi", "FI"),
            new Locale("pl", "PL"),
            new Locale("sv", "SE"),
            new Locale("cs", "CZ"),
            new Locale("da", "DK"),
            new Locale("hu", "HU"),
            new Locale("lt", "LT"),
            new Locale("lv", "LV"),
            new Locale("nb", "NO"),
            Locale.CHINA,
            new Locale("zh", "HK")
            );
    /**
     * Languages offered on the Interac language selection screen.
     */
    public static List<Locale> localesForInteracLanguageSelectionScreen = Arrays.asList(
            Locale.US,
            Locale.CANADA_FRENCH
    );
    private static final String TAG = "I18n";
    private static final LocalizationServer INSTANCE = new LocalizationServer();
    private static final String DEFAULT_DISPLAY_SIZE = "20x4";
    /**
     * Each entry is {minimum width, rows}, scanned widest first.
     */
    private static final int[][] DISPLAY_SIZES = new int[][]{{40, 2}, {20, 4}};
    private static final String[] LOCALIZATION_FILES_PREFIXES = new String[]{"prompts", "reasons"};
    private static final String KEY_SEPARATOR = ";";
    /**
     * Outer key is size;locale or width x1;locale for errors, and the inner map goes from a full
     * prompt key to its lines.
     */
    private final Map<String, Map<String, String[]>> cache = new HashMap<>();

    /**
     * Returns the lines of the first candidate key present in the dictionary, or null if none is
     * present.
     */
    private String[] internalLoadFromCache(String assetKey, LocalizationPromptParameters prompt) {

        for (String fullPrompt : LocalizationPromptParameters.getPrioritizedFullPrompts(prompt.getMainPrompt(), prompt.getTransactionType(), prompt.getWorkflowType())) {
            String[] prioritizedResult = internalLoadFromCache(assetKey, fullPrompt);
            if (prioritizedResult != null) {
                return prioritizedResult;
            }
        }

        return null;
    }

    private String[] internalLoadFromCache(String assetKey, String prompt) {
        Map<String, String[]> assetMap = cache.get(assetKey);
        if (assetMap == null) {
            return null;
        }
        String[] result = assetMap.get(prompt);
        if (result != null) {
            // The copy lets placeholder replacement and centering change the result without
            // changing the cached lines.
            result = Arrays.copyOf(result, result.length);  //make a copy of the original array
        }
        return result;
    }

    private LocalizationServer() {
    }

    /**
     * Example: locale de_DE with width 20 gives 20x4;de_DE.
     */
    private String buildKey(Locale locale, int lineWidth) {
        Locale supportedLocale = checkAndAssignLocaleWithFallbackToLanguage(locale);
        String displaySize = displaySizeForAccessory(lineWidth);
        return displaySize + KEY_SEPARATOR + supportedLocale.toString();
    }

    /**
     * Pads the line with length spaces on each side and cuts length characters from the middle.
     * For ab with length 6, the 14-character wrap has offset 7 - 3 = 4, giving two spaces, ab, two
     * spaces. For abcdefgh with length 4, the offset is 6 and the result is cdef, trimmed on both
     * sides.
     */
    public static String center(String line, int length) {
        String spaces = "%" + length + "s";
        String wrap = String.format(spaces + "%s" + spaces, "", line, "");
        int offset = (int) ((wrap.length() / 2.0f) - (length / 2.0f));
        return wrap.substring(offset, offset + length);
    }

    public static String[] centerArrayLines(String[] result, int lineWidth) {
        String[] centeredResult = result;
        // Widths of zero or less, such as -1 for vipa, return the input array unchanged.
        if (lineWidth > 0) {
            centeredResult = new String[result.length];
            for (int i = 0; i < result.length; i++) {
                String centered = LocalizationServer.center(result[i], lineWidth);
                centeredResult[i] = centered;
            }
        }
        return centeredResult;
    }

    /**
     * Get the best matching locale within allowed ones, fallback to specific fallback when not available
     *
     * @param currentLocale the requested locale
     */
    public static Locale checkAndAssignLocaleWithFallbackToLanguage(Locale currentLocale) {
        Locale locale = getSupportedLocale(currentLocale, supportedLocales);

        // A null locale, or one whose language is not supported, ends here.
        if (locale == null) {
            locale = LocalizationServer.FALLBACK_DEFAULT;
        }

        return locale;
    }

    /**
     * A key counts as loaded even if its assets failed to parse, because an empty map is stored
     * before reading, so a failed load is not retried.
     */
    private boolean dictionaryLoaded(String key) {
        return cache.containsKey(key);
    }

    private String displaySizeForAccessory(int lineWidth) {

        // Examples: -1 gives vipa; 40 or more gives 40x2; 20 to 39 gives 20x4; below 20 also gives
        // the default 20x4.
        if (lineWidth == -1) {
            return "vipa";
        }

        for (int[] sizes : DISPLAY_SIZES) {
            int size = sizes[0];
            if (lineWidth >= size) {
                return size + "x" + sizes[1];
            }
        }
        return DEFAULT_DISPLAY_SIZE;
    }

    private String generateFilePath(String type, String size, String localeKey, String localizationPrefix) {
        // Example: displays, 20x4, de_DE and prompts give
        // io.payworks.mpos.l10n/displays/20x4/prompts-20x4-de_DE.json.
        return "io.payworks.mpos.l10n/" + type + "/" + size + "/" + localizationPrefix + "-" + size + "-" + localeKey + ".json";
    }


    //Formats the locale as "language-country", or just "language" when no country is set
    public static String getInApiFormat(Locale locale) {
        String country = locale.getCountry();
        int countryLength = country.length();
        String language = locale.getLanguage();
        String apiFormat;
        if (countryLength > 0) {
            apiFormat = language + "-" + country;
        } else {
            apiFormat = language;
        }
        return apiFormat;
    }

    public static LocalizationServer getInstance() {
        return INSTANCE;
    }

    private String[] getLocalization(LocalizationPromptParameters localizationParameters) {

        // A null or empty prompt returns null before the cache is touched.
        if (localizationParameters == null || localizationParameters.getMainPrompt() == null || localizationParameters.getMainPrompt().equals("")) {
            return null;
        }

        String[] result = null;
        int lineWidth = localizationParameters.getLineWidth();
        Locale currentLocale = localizationParameters.getLocale();

        String assetKey = buildKey(currentLocale, lineWidth);
        if (!dictionaryLoaded(assetKey)) {
            internalLoadIntoCache(assetKey);
        }
        result = internalLoadFromCache(assetKey, localizationParameters);
        if (result == null) {
            // A missing entry is only logged, and callers receive null.
            Log.w(TAG, "Could not load localization for prompt=" + localizationParameters + ", key=" + assetKey + ", locale=" + currentLocale + ", lineWidth=" + lineWidth);
        }
        return result;
    }

    /**
     * Looks up the localized lines and replaces placeholders of type $...$ with the given arguments.
     * Lines are centered to the line width when requested.
     */
    private String[] getLocalizationArrayWithReplacedVariables(LocalizationPromptParameters localizationParameters, boolean centered) {
        String[] result = getLocalization(localizationParameters);
        if (result == null) {
            return null;
        }

        replaceVariable(localizationParameters.getArguments(), result);

        if (centered) {
            result = LocalizationServer.centerArrayLines(result, localizationParameters.getLineWidth());
        }
        return result;
    }


    /**
     * Three passes, each stricter key dropped in turn: the full locale, then language and country,
     * then language alone. The list's own instance is returned, and null comes back for a null
     * locale or when no language matches.
     */
    public static Locale getSupportedLocale(Locale currentLocale, List<Locale> supportedLocales) {
        if (currentLocale == null) {
            return null;
        }

        // first fallback - all equal
        for (Locale locale : supportedLocales) {
            if (locale.equals(currentLocale)) {
                return locale;
            }
        }

        // second fallback - language and country equal - ignore the variant
        for (Locale locale : supportedLocales) {
            if (locale.getLanguage().equals(currentLocale.getLanguage())
                    && locale.getCountry().equals(currentLocale.getCountry())) {
                return locale;
            }
        }

        // third fallback - language equal - ignore the variant and country
        for (Locale locale : supportedLocales) {
            if (locale.getLanguage().equals(currentLocale.getLanguage())) {
                return locale;
            }
        }

        // no fallback possible
        return null;
    }

    private void internalLoadIntoCache(String key) {
        // The empty map is stored first so that readAssetIntoCache can add to it and the key is
        // marked as loaded.
        cache.put(key, new HashMap<String, String[]>());
        String size = key.split(KEY_SEPARATOR)[0];
        String localeKey = key.split(KEY_SEPARATOR)[1];
        // Both files go into the same map, so a prompt found in both keeps the value from reasons,
        // which is read second.
        for (String localizationPrefix : LOCALIZATION_FILES_PREFIXES) {
            String asset = generateFilePath("displays", size, localeKey, localizationPrefix);
            readAssetIntoCache(key, asset);
        }
    }

    private void readAssetIntoCache(String key, String asset) {
        String assetText = AssetsHandler.getInstance().readAssetIntoString(asset);
        try {
            // Expects an object named localization that maps each prompt to an array of strings.
            // On a JSON error the entries read so far stay cached and the error is logged.
            JSONObject json = new JSONObject(assetText).getJSONObject("localization");
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String prompt = it.next();
                JSONArray jsonArray = json.optJSONArray(prompt);
                String[] result = new String[jsonArray.length()];
                for (int c = 0; c < jsonArray.length(); c++) {
                    result[c] = jsonArray.getString(c);
                }
                this.cache.get(key).put(prompt, result);
            }
        } catch (JSONException je) {
            Log.e(TAG, "Can't read asset=" + asset, je);
        }
    }

    /**
     * Each argument replaces the placeholder in the first line that still has a $, then moves to
     * the next argument. Example: lines Amount $a$ and Tip $b$ with arguments 5 and 1 become
     * Amount 5 and Tip 1. Arguments beyond the last such line have no effect.
     */
    private void replaceVariable(String[] vars, String[] result) {

        if (vars == null) {
            return;
        }

        String cVar;
        for (String var : vars) {
            for (int c = 0; c < result.length; c++) {
                String s = result[c];
                if (s.contains("$")) {
                    // quoteReplacement makes $ and backslashes in the argument literal for
                    // replaceAll.
                    cVar = var == null ? "" : Matcher.quoteReplacement(var);
                    result[c] = replaceVariableFromLineWith(s, cVar);
                    break;
                }
            }
        }

    }

    private String replaceVariableFromLineWith(String originalLine, String var) {
        // The greedy pattern spans from the first $ to the last $, so on the line $a$ of $b$ a
        // single argument 3 replaces the whole span, giving 3.
        return originalLine.replaceAll("\\$.*\\$", var);
    }

    /**
     * Clears the whole cache.
     * <p>
     * WARNING : this would affect on-going processes.
     */
    public void clearCache() {
        // Later lookups read the assets again.
        cache.clear();
    }

    public String[] getCenteredLocalizationArray(LocalizationPromptParameters localizationParameters) {
        return getLocalizationArrayWithReplacedVariables(localizationParameters, true);
    }

    /**
     * Error lines are centered but get no placeholder replacement.
     */
    public String[] getCenteredLocalizationError(LocalizationPromptParameters localizationParameters) {
        String[] result = getLocalizationError(localizationParameters);
        if (result != null) {
            result = LocalizationServer.centerArrayLines(result, localizationParameters.getLineWidth());
        }

        return result;
    }

    public String[] getLocalizationArray(LocalizationPromptParameters localizationParameters) {
        return getLocalizationArrayWithReplacedVariables(localizationParameters, false);
    }

    /**
     * The parameters must be non-null. Example: width 40 with locale en_US gives key 40x1;en_US
     * and the asset io.payworks.mpos.l10n/errors/40x1/errors-40x1-en_US.json.
     */
    public String[] getLocalizationError(LocalizationPromptParameters localizationParameters) {
        Locale locale = checkAndAssignLocaleWithFallbackToLanguage(localizationParameters.getLocale());

        //error files hold a single line per line width and locale
        String key = localizationParameters.getLineWidth() + "x1" + KEY_SEPARATOR + locale.toString();

        if (!cache.containsKey(key)) {
            cache.put(key, new HashMap<String, String[]>());
            String asset = this.generateFilePath("errors", localizationParameters.getLineWidth() + "x1", locale.toString(), "errors");
            readAssetIntoCache(key, asset);
        }
        // Error entries are looked up with the same prioritized candidate keys as prompts.
        return internalLoadFromCache(key, localizationParameters);
    }

}
