/*
 * Starts and stops the small clock service as widgets are placed and removed, and handles the
 * SYNC_CLICK broadcast sent by the refresh buttons. A click fetches weather and forecast JSON for
 * the saved current id on an AsyncTask, then on the main thread parses the weather, saves an
 * ItemLocation and the values the widgets show, and asks each placed widget size to redraw.
 * setWeatherImage maps an icon code to a drawable for either widget's views.
 */
package com.telvotec.autumnclockweatherwidget.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.data.Constant;
import com.telvotec.autumnclockweatherwidget.data.GlobalVariable;
import com.telvotec.autumnclockweatherwidget.data.Utils;
import com.telvotec.autumnclockweatherwidget.json.JSONParser;
import com.telvotec.autumnclockweatherwidget.model.ItemLocation;
import com.telvotec.autumnclockweatherwidget.model.WeatherResponse;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The small home-screen widget. Its clock service draws it; its refresh button fetches the weather
 * of the current location, stores it as ActivityMain does and redraws the placed widgets.
 */
public class MyWidgetProviderSmall extends AppWidgetProvider {

    /**
     * Both clock services attach this action to their refresh button through getPendingSelfIntent,
     * so every refresh click arrives here.
     */
    static final String SYNC_CLICK = "automaticWidgetSyncButtonClick";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Sending UPDATE_TIME makes the service draw at once instead of waiting for the next clock
        // broadcast.
        context.startService(new Intent(context, UpdateTimeServiceSmall.class).setAction(UpdateTimeServiceSmall.UPDATE_TIME));
    }

    @Override
    public void onDisabled(Context context) {
        context.stopService(new Intent(context, UpdateTimeServiceSmall.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first, so the standard widget broadcasts still reach onUpdate and onDisabled.
        super.onReceive(context, intent);
        if (SYNC_CLICK.equals(intent.getAction())) {
            final GlobalVariable global = (GlobalVariable) context.getApplicationContext();
            // The requests run on a background thread; onPostExecute reads the two fields the
            // background part filled, on the main thread.
            new AsyncTask<String, String, String>() {
                String jsonWeather = null;
                String jsonForecast = null;

                @Override
                protected String doInBackground(String... params) {
                    try {
                        List<NameValuePair> param = new ArrayList<NameValuePair>();
                        JSONParser jsonParser = new JSONParser();
                        // The id of the location last chosen, or the default city when none has
                        // been saved.
                        String id = global.getStringPref("s_key_cur_id", global.getDefaultCity());
                        // A null answer throws here, so jsonForecast stays null and nothing changes.
                        jsonWeather = jsonParser.makeHttpRequest(Constant.getURLweather(id), "POST", param).toString();
                        // Runs only after the weather request returned an object, so a non-null
                        // jsonForecast means both requests succeeded.
                        jsonForecast = jsonParser.makeHttpRequest(Constant.getURLforecast(id), "POST", param).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    if (jsonForecast == null) return;
                    try {
                        WeatherResponse weather = new Gson().fromJson(jsonWeather, WeatherResponse.class);
                        ItemLocation itemloc = new ItemLocation();
                        // The id comes from the answer, not from the request, and becomes the
                        // current id below.
                        itemloc.setId("" + weather.id);
                        itemloc.setName(weather.name);
                        itemloc.setCode(weather.sys.country);
                        itemloc.setJsonWeather(jsonWeather);
                        itemloc.setJsonForecast(jsonForecast);
                        // Every value is derived before the first save, so an empty weather list
                        // or a missing field throws and returns before anything stored changes.
                        String description = weather.weather.get(0).description;
                        String icon = weather.weather.get(0).icon;
                        String temp = Utils.getTemp(weather.main.temp, global);
                        String lastUpdate = global.getLastUpdate(weather.dt);

                        global.saveLocation(itemloc);
                        global.setStringPref("s_key_cur_id", itemloc.getId());
                        Utils.setCurrentLocationName(global, weather.name);
                        Utils.setCurrentWeatherDescription(global, description);
                        Utils.setCurrentTemperature(global, temp);
                        Utils.setCurrentLastUpdate(global, lastUpdate);
                        Utils.setCurrentWeatherImage(global, icon);
                    } catch (Exception e) {
                        return;
                    }
                    AppWidgetManager manager = AppWidgetManager.getInstance(global);
                    // Only sizes that have a widget on the home screen are asked to redraw.
                    if (manager.getAppWidgetIds(new ComponentName(global, MyWidgetProviderSmall.class)).length > 0) {
                        global.startService(new Intent(global, UpdateTimeServiceSmall.class).setAction(UpdateTimeServiceSmall.UPDATE_TIME));
                    }
                    if (manager.getAppWidgetIds(new ComponentName(global, MyWidgetProviderLarge.class)).length > 0) {
                        global.startService(new Intent(global, UpdateTimeServiceLarge.class).setAction(UpdateTimeServiceLarge.UPDATE_TIME));
                    }
                }
            }.execute("");
        }
    }

    public static PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, MyWidgetProviderSmall.class);
        intent.setAction(action);
        // Request code 0 and no flags: callers passing the same action share one PendingIntent.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    public static void setWeatherImage(String code, RemoteViews views) {
        // Clear sky is the default for any code not matched below.
        int image = R.drawable.w_small_clear;
        // Only the first two characters count: "04d" and "04n" both pick the cloud image.
        if (code.startsWith("02")) image = R.drawable.w_small_fewcloud;
        else if (code.startsWith("03") || code.startsWith("04")) image = R.drawable.w_small_cloud;
        else if (code.startsWith("09")) image = R.drawable.w_small_shower;
        else if (code.startsWith("10")) image = R.drawable.w_small_rain;
        else if (code.startsWith("11")) image = R.drawable.w_small_thunderstorm;
        else if (code.startsWith("13")) image = R.drawable.w_small_snow;
        else if (code.startsWith("50")) image = R.drawable.w_small_mist;
        views.setImageViewResource(R.id.lyt_w_weather_image, image);
    }
}
