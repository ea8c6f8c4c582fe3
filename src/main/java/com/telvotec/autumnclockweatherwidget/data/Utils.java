/*
 * Reads and writes, under fixed keys in the default SharedPreferences, the values the widgets
 * draw. These are the current location name, description, temperature, last update and icon code
 * as strings, and, for each widget size, the theme id, font id and font colour as ints. The theme
 * id indexes the six drawable arrays below, and the font id becomes an asset path, so both count
 * from 0. Every getter supplies a default, so the widgets can draw before anything is stored.
 * getTemp also reads the unit setting from here to format a Kelvin value.
 */
package com.telvotec.autumnclockweatherwidget.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.telvotec.autumnclockweatherwidget.R;

/**
 * Static access to the values the widgets draw (current weather, chosen theme, font and colour per
 * widget size), kept in the default SharedPreferences. String defaults are never empty, because
 * the widgets draw each string into a bitmap.
 */
public class Utils {

    /**
     * Each of the six arrays has 11 entries in the same order as the grids in FragmentSmallWidget
     * and FragmentLargeWidget, so one theme id selects the matching background, overlay and
     * picture.
     */
    private static final int[] SMALL_BG = {R.drawable.w_s_1_bg, R.drawable.w_s_2_bg, R.drawable.w_s_3_bg,
            R.drawable.w_s_4_bg, R.drawable.w_s_5_bg, R.drawable.w_s_6_bg, R.drawable.w_s_7_bg, R.drawable.w_s_8_bg,
            R.drawable.w_s_9_bg, R.drawable.w_s_10_bg, R.drawable.w_s_blanco_bg};
    private static final int[] SMALL_OVERLAY = {R.drawable.w_s_1_bg_color, R.drawable.w_s_2_bg_color,
            R.drawable.w_s_3_bg_color, R.drawable.w_s_4_bg_color, R.drawable.w_s_5_bg_color, R.drawable.w_s_6_bg_color,
            R.drawable.w_s_7_bg_color, R.drawable.w_s_8_bg_color, R.drawable.w_s_9_bg_color, R.drawable.w_s_10_bg_color,
            R.drawable.w_s_blanco_bg_color};
    private static final int[] SMALL_IMAGE = {R.drawable.w_s_1_picture, R.drawable.w_s_2_picture,
            R.drawable.w_s_3_picture, R.drawable.w_s_4_picture, R.drawable.w_s_5_picture, R.drawable.w_s_6_picture,
            R.drawable.w_s_7_picture, R.drawable.w_s_8_picture, R.drawable.w_s_9_picture, R.drawable.w_s_10_picture,
            R.drawable.w_s_blanco_picture};
    private static final int[] LARGE_BG = {R.drawable.w_1_bg, R.drawable.w_2_bg, R.drawable.w_3_bg,
            R.drawable.w_4_bg, R.drawable.w_5_bg, R.drawable.w_6_bg, R.drawable.w_7_bg, R.drawable.w_8_bg,
            R.drawable.w_9_bg, R.drawable.w_10_bg, R.drawable.w_blanco_bg};
    private static final int[] LARGE_OVERLAY = {R.drawable.w_1_bg_color, R.drawable.w_2_bg_color,
            R.drawable.w_3_bg_color, R.drawable.w_4_bg_color, R.drawable.w_5_bg_color, R.drawable.w_6_bg_color,
            R.drawable.w_7_bg_color, R.drawable.w_8_bg_color, R.drawable.w_9_bg_color, R.drawable.w_10_bg_color,
            R.drawable.w_blanco_bg_color};
    private static final int[] LARGE_IMAGE = {R.drawable.w_1_picture, R.drawable.w_2_picture,
            R.drawable.w_3_picture, R.drawable.w_4_picture, R.drawable.w_5_picture, R.drawable.w_6_picture,
            R.drawable.w_7_picture, R.drawable.w_8_picture, R.drawable.w_9_picture, R.drawable.w_10_picture,
            R.drawable.w_blanco_picture};

    /**
     * This is the same default store that GlobalVariable's pref methods use, so a key written
     * there is visible here.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    private static void setString(Context context, String key, String value) {
        // commit blocks until the value is written, so a widget update that follows reads the new
        // value.
        prefs(context).edit().putString(key, value).commit();
    }

    private static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    private static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static void setCurrentLocationName(Context context, String value) {
        setString(context, "s_key_cur_location_name", value);
    }

    public static String getCurrentLocationName(Context context) {
        return getString(context, "s_key_cur_location_name", "Unknown");
    }

    public static void setCurrentWeatherDescription(Context context, String value) {
        setString(context, "s_key_cur_description", value);
    }

    public static String getCurrentWeatherDescription(Context context) {
        return getString(context, "s_key_cur_description", "No data");
    }

    public static void setCurrentTemperature(Context context, String value) {
        setString(context, "s_key_cur_temperature", value);
    }

    public static String getCurrentTemperature(Context context) {
        return getString(context, "s_key_cur_temperature", "--");
    }

    public static void setCurrentLastUpdate(Context context, String value) {
        setString(context, "s_key_cur_last_update", value);
    }

    public static String getCurrentLastUpdate(Context context) {
        return getString(context, "s_key_cur_last_update", "--");
    }

    public static void setCurrentWeatherImage(Context context, String code) {
        setString(context, "s_key_cur_weather_image", code);
    }

    public static String getCurrentWeatherImageCode(Context context) {
        // "01d" maps to the clear day picture in GlobalVariable.setDrawableIcon.
        return getString(context, "s_key_cur_weather_image", "01d");
    }

    public static int getChosenSmallWidgetThemeId(Context context) {
        // Theme and font ids default to 0, the first grid entry.
        return getInt(context, "i_key_small_theme", 0);
    }

    public static void setChosenSmallWidgetThemeId(Context context, int id) {
        setInt(context, "i_key_small_theme", id);
    }

    public static int getChosenLargeWidgetThemeId(Context context) {
        return getInt(context, "i_key_large_theme", 0);
    }

    public static void setChosenLargeWidgetThemeId(Context context, int id) {
        setInt(context, "i_key_large_theme", id);
    }

    public static int getChosenSmallWidgetFontTypeId(Context context) {
        return getInt(context, "i_key_small_font_type", 0);
    }

    public static void setChosenSmallWidgetFontTypeId(Context context, int id) {
        setInt(context, "i_key_small_font_type", id);
    }

    public static int getChosenLargeWidgetFontTypeId(Context context) {
        return getInt(context, "i_key_large_font_type", 0);
    }

    public static void setChosenLargeWidgetFontTypeId(Context context, int id) {
        setInt(context, "i_key_large_font_type", id);
    }

    public static int getChosenSmallWidgetFontColor(Context context) {
        // Font colours default to white when nothing has been picked.
        return getInt(context, "i_key_small_font_color", getDefaultWidgetFontColor());
    }

    public static void setChosenSmallWidgetFontColor(Context context, int color) {
        setInt(context, "i_key_small_font_color", color);
    }

    public static int getChosenLargeWidgetFontColor(Context context) {
        return getInt(context, "i_key_large_font_color", getDefaultWidgetFontColor());
    }

    public static void setChosenLargeWidgetFontColor(Context context, int color) {
        setInt(context, "i_key_large_font_color", color);
    }

    public static int getDefaultWidgetFontColor() {
        return Color.WHITE;
    }

    public static String getDefaultWidgetFontPath(Context context) {
        return "fonts/font_1.ttf";
    }

    public static String getChosenSmallWidgetFontPath(Context context) {
        // Ids count from 0 and file names from 1: id 0 gives fonts/font_1.ttf, and id 9 gives
        // fonts/font_10.ttf.
        return "fonts/font_" + (getChosenSmallWidgetFontTypeId(context) + 1) + ".ttf";
    }

    public static String getChosenLargeWidgetFontPath(Context context) {
        return "fonts/font_" + (getChosenLargeWidgetFontTypeId(context) + 1) + ".ttf";
    }

    public static int getChosenSmallWidgetBackground(Context context) {
        // The stored id must be within 0..10; the theme fragments only store grid positions in
        // that range.
        return SMALL_BG[getChosenSmallWidgetThemeId(context)];
    }

    public static int getChosenSmallWidgetOverlay(Context context) {
        return SMALL_OVERLAY[getChosenSmallWidgetThemeId(context)];
    }

    public static int getChosenSmallWidgetImage(Context context) {
        return SMALL_IMAGE[getChosenSmallWidgetThemeId(context)];
    }

    /**
     * As with the small arrays, any id outside 0..10 throws ArrayIndexOutOfBoundsException.
     */
    public static int getChosenLargeWidgetBackground(Context context) {
        return LARGE_BG[getChosenLargeWidgetThemeId(context)];
    }

    public static int getChosenLargeWidgetOverlay(Context context) {
        return LARGE_OVERLAY[getChosenLargeWidgetThemeId(context)];
    }

    public static int getChosenLargeWidgetImage(Context context) {
        return LARGE_IMAGE[getChosenLargeWidgetThemeId(context)];
    }

    /** The temperature as text in the unit stored under i_key_unit (0 Celsius, 1 Fahrenheit). */
    public static String getTemp(double kelvin, Context context) {
        // For example, 293.15 K gives 20 °C, shown as "20°C", or 20 × 9 / 5 + 32 = 68, shown as
        // "68°F".
        double celsius = kelvin - 273.15;
        // Any stored unit other than 1 gives Celsius.
        if (getInt(context, "i_key_unit", 0) == 1) {
            return Math.round(celsius * 9 / 5 + 32) + "°F";
        }
        return Math.round(celsius) + "°C";
    }
}
