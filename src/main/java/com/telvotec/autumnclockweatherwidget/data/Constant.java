package com.telvotec.autumnclockweatherwidget.data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shared request codes, intent extra keys and the weather service's addresses. The service's base
 * address comes from the system property weather.base.url (runs and tests point it at the stand-in).
 */
public final class Constant {
    public static final int REQUEST_CODE_LOCATION = 100;
    public static final int REQUEST_CODE_LOCATION_RESULT_OK = 101;
    public static final int REQUEST_CODE_LOCATION_RESULT_ADD = 102;

    public static final String WIDGET_BTN_THEME_TYPE = "widget_btn_theme_type";
    public static final int WIDGET_BTN_THEME_SMALL = 0;
    public static final int WIDGET_BTN_THEME_LARGE = 1;

    private Constant() {
    }

    private static String base() {
        // Without the property the public OpenWeatherMap host is used. The property is read on
        // every call, so a change affects every URL built after it.
        return System.getProperty("weather.base.url", "https://api.openweathermap.org");
    }

    public static String getURLweather(String id) {
        return base() + "/data/2.5/weather?id=" + id;
    }

    public static String getURLforecast(String id) {
        // cnt=5 limits the daily forecast to five days.
        return base() + "/data/2.5/forecast/daily?id=" + id + "&cnt=5";
    }

    public static String getURLweatherByName(String name) {
        try {
            // The name is encoded as UTF-8 form data, so "São Paulo" becomes "S%C3%A3o+Paulo".
            return base() + "/data/2.5/weather?q=" + URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this branch does not run in practice.
            throw new RuntimeException(e);
        }
    }

    /** The integer part of the number as text: 1013.7 -> "1013". */
    public static String sSplitter(double number) {
        // The cast truncates toward zero, so -3.7 gives "-3".
        return String.valueOf((long) number);
    }
}
