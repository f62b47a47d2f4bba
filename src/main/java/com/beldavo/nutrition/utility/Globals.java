/*
 * Shared constants for the app: key strings paired with default values of the matching type, the
 * seven nutrient names with a display color and a chart-selection key and default for each, and
 * the header name and prefix for a bearer access token. Nothing here runs on its own; other code
 * reads these fields.
 */
package com.beldavo.nutrition.utility;

public class Globals {


    public static final String LOGGING_TAG = "nutitioninfo";

    public static final String APPLICATION_CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String APPLICATION_EXPIRE_HINT = "2592000";
    /**
     * Key strings for the user id, authorization expiry time and length, and access token; each
     * must differ from the others so their values stay apart.
     */
    public static final String USER_ID_KEY = "USER_ID";
    public static final String EXPIRE_TIME_KEY = "AUTHORIZATION_EXPIRE_TIME";
    public static final String EXPIRE_LENGTH_KEY = "AUTHORIZATION_EXPIRE_LENGTH";
    public static final String ACCESS_TOKEN_KEY = "ACCESS_TOKEN";
    /**
     * Base address of the Web API that the food log is read from.
     */
    public static final String API_URL_KEY = "API_URL";
    /**
     * Default value paired with API_URL_KEY; it has no trailing slash.
     */
    public static final String API_URL_DEFAULT = "https://api.fitbit.com";

    /**
     * Each of these seven nutrients also has a COLOR_, a CHART_SELECTED_ default and a
     * CHART_SELECTED_ key constant below, so adding a nutrient means adding an entry to every
     * group.
     */
    public static final String CALORIES_NAME = "calories";
    public static final String CARBS_NAME = "carbs";
    public static final String FAT_NAME = "fat";
    public static final String FIBER_NAME = "fiber";
    public static final String PROTEIN_NAME = "protein";
    public static final String SODIUM_NAME = "sodium";
    public static final String WATER_NAME = "water";

    public static final String ACCESS_TOKEN_HEADER_KEY = "Authorization";
    /**
     * The prefix ends with a space, so prefix plus token gives a header value of the form Bearer
     * followed by the token.
     */
    public static final String ACCESS_TOKEN_HEADER_VALUE_PREFIX = "Bearer ";

    /**
     * Colors as #RRGGBB hex strings, one for each nutrient name above.
     */
    public static final String COLOR_CALORIES = "#2196F3";
    public static final String COLOR_CARBS = "#1B5E20";
    public static final String COLOR_FAT = "#4A148C";
    public static final String COLOR_FIBER = "#1A237E";
    public static final String COLOR_PROTEIN = "#B71C1C";
    public static final String COLOR_SODIUM = "#827717";
    public static final String COLOR_WATER = "#0D47A1";

    /**
     * Five nutrients start selected; sodium and water start unselected.
     */
    public static final boolean CHART_SELECTED_CALORIES_DEFAULT = true;
    public static final boolean CHART_SELECTED_CARBS_DEFAULT = true;
    public static final boolean CHART_SELECTED_FAT_DEFAULT = true;
    public static final boolean CHART_SELECTED_FIBER_DEFAULT = true;
    public static final boolean CHART_SELECTED_PROTEIN_DEFAULT = true;
    public static final boolean CHART_SELECTED_SODIUM_DEFAULT = false;
    public static final boolean CHART_SELECTED_WATER_DEFAULT = false;

    public static final String CHART_SELECTED_CALORIES_KEY = "CHART_SELECTED_CALORIES";
    public static final String CHART_SELECTED_CARBS_KEY = "CHART_SELECTED_CARBS";
    public static final String CHART_SELECTED_FAT_KEY = "CHART_SELECTED_FAT";
    public static final String CHART_SELECTED_FIBER_KEY = "CHART_SELECTED_FIBER";
    public static final String CHART_SELECTED_PROTEIN_KEY = "CHART_SELECTED_PROTEIN";
    public static final String CHART_SELECTED_SODIUM_KEY = "CHART_SELECTED_SODIUM";
    public static final String CHART_SELECTED_WATER_KEY = "CHART_SELECTED_WATER";

    /**
     * Default int paired with DATE_WINDOW_VALUE_KEY, and below it a false default paired with
     * SUB_FIBER_KEY.
     */
    public static final int DATE_WINDOW_VALUE_DEFAULT = 3;
    public static final String DATE_WINDOW_VALUE_KEY = "DATE_WINDOW_VALUE";
    public static final boolean SUB_FIBER_DEFAULT = false;
    public static final String SUB_FIBER_KEY = "SUB_FIBER";

    /**
     * Unlike the other keys, this value is lower case and has no matching default here.
     */
    public static final String SELECTED_DATE = "selected_date";

}
