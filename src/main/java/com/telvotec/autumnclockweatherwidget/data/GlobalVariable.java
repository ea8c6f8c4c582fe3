/*
 * Serves as the application object shared by the screens. It wraps the default SharedPreferences
 * and opens one DatabaseManager on first use for the location methods. It holds the current
 * weather, the forecast and two booleans in memory only, so they are gone when the process ends.
 * The formatting helpers turn epoch seconds into times and weekday images, Kelvin into a
 * temperature string through Utils, and weather icon codes into drawables.
 */
package com.telvotec.autumnclockweatherwidget.data;

import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.model.ForecastResponse;
import com.telvotec.autumnclockweatherwidget.model.ItemLocation;
import com.telvotec.autumnclockweatherwidget.model.WeatherResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The application: preferences, saved locations, the weather handed from the locations screen to
 * the main screen, the themes screen's size flags, and time, temperature and icon formatting.
 */
public class GlobalVariable extends Application {
    /**
     * The order follows Calendar's DAY_OF_WEEK, Sunday first.
     */
    private static final int[] DAYS = {R.drawable.sun, R.drawable.mon, R.drawable.tue, R.drawable.wed,
            R.drawable.thu, R.drawable.fri, R.drawable.sat};

    private DatabaseManager db;
    private WeatherResponse weather;
    private ForecastResponse forecast;
    private boolean fragmentLarge, fragmentSmall;

    public String getStringPref(String key, String def) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, def);
    }

    public void setStringPref(String key, String value) {
        // commit writes to disk before returning, unlike apply.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(key, value).commit();
    }

    public int getIntPref(String key, int def) {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(key, def);
    }

    public void setIntPref(String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(key, value).commit();
    }

    public String getDefaultCity() {
        return getString(R.string.default_city_code);
    }

    /**
     * The manager is created on first use and then shared by every location method, so all of them
     * go through one helper.
     */
    private DatabaseManager db() {
        if (db == null) {
            db = new DatabaseManager(this);
        }
        return db;
    }

    public ItemLocation getLocation(String id) {
        return db().getLocation(id);
    }

    public void saveLocation(ItemLocation item) {
        db().saveLocation(item);
    }

    public void deleteLocation(String id) {
        db().deleteLocation(id);
    }

    public ArrayList<ItemLocation> getAllLocations() {
        return db().getAllLocations();
    }

    public WeatherResponse getWeather() {
        return weather;
    }

    public void setWeather(WeatherResponse weather) {
        this.weather = weather;
    }

    public ForecastResponse getForecast() {
        return forecast;
    }

    public void setForecast(ForecastResponse forecast) {
        this.forecast = forecast;
    }

    public boolean isFragmentLarge() {
        return fragmentLarge;
    }

    public void setFragmentLarge(boolean fragmentLarge) {
        this.fragmentLarge = fragmentLarge;
    }

    public boolean isFragmentSmall() {
        return fragmentSmall;
    }

    public void setFragmentSmall(boolean fragmentSmall) {
        this.fragmentSmall = fragmentSmall;
    }

    public String getTemp(double kelvin) {
        // Goes through Utils so that the unit setting is read in one place.
        return Utils.getTemp(kelvin, this);
    }

    // dt is in seconds since the epoch.
    public String getLastUpdate(Long dt) {
        // dt is multiplied by 1000 to give Date its milliseconds, and the pattern uses the default
        // locale and time zone.
        return new SimpleDateFormat("EEE HH:mm").format(new Date(dt * 1000));
    }

    public String getTime(long dt) {
        return new SimpleDateFormat("HH:mm").format(new Date(dt * 1000));
    }

    public int getDay(long dt) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dt * 1000);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting SUNDAY gives 0 to 6; a
        // Wednesday is 4 - 1 = 3, which is R.drawable.wed.
        return DAYS[c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }

    /** Shows the weather drawable for an icon code of the weather service (01d .. 50n). */
    public void setDrawableIcon(String iconCode, ImageView view) {
        // A null code is treated as empty, which falls through to the default icon.
        String code = iconCode == null ? "" : iconCode;
        boolean night = code.endsWith("n");
        int res;
        // Only the first two characters choose the picture: "02n" gives "02" and, with the n
        // suffix, w_fewcloud_night. Shorter codes are matched whole and end in default.
        switch (code.length() < 2 ? code : code.substring(0, 2)) {
            case "01": res = night ? R.drawable.w_clear_night : R.drawable.w_clear_day; break;
            case "02": res = night ? R.drawable.w_fewcloud_night : R.drawable.w_fewcloud_day; break;
            // 03 and 04 share one cloud picture, with no day or night variant.
            case "03":
            case "04": res = R.drawable.w_cloud; break;
            case "09": res = R.drawable.w_shower; break;
            case "10": res = R.drawable.w_rain; break;
            case "11": res = R.drawable.w_thunderstorm; break;
            case "13": res = R.drawable.w_snow; break;
            case "50": res = R.drawable.w_mist; break;
            default: res = R.drawable.w_clear;
        }
        view.setImageResource(res);
    }
}
