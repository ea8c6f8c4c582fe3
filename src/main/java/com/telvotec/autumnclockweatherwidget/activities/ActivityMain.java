/*
 * Shows the current weather and a five-day forecast for the saved location, and keeps the
 * home-screen widgets in step with it. On start it draws the cached JSON of the saved location, or
 * runs LoadJson to fetch it over the network when no location id is stored. LoadJson does the HTTP
 * work off the UI thread, then parses, displays and saves the result, records the current values
 * through Utils and pushes them to both widget sizes. The isOnexecute flag is shared between the
 * swipe-to-refresh handler and LoadJson so only one refresh runs at a time. Back press shows an
 * interstitial ad when one is ready; either path ends at the exit confirmation dialog.
 */
package com.telvotec.autumnclockweatherwidget.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.data.ConnectionDetector;
import com.telvotec.autumnclockweatherwidget.data.Constant;
import com.telvotec.autumnclockweatherwidget.data.DatabaseManager;
import com.telvotec.autumnclockweatherwidget.data.GlobalVariable;
import com.telvotec.autumnclockweatherwidget.data.Utils;
import com.telvotec.autumnclockweatherwidget.json.JSONParser;
import com.telvotec.autumnclockweatherwidget.model.ForecastResponse;
import com.telvotec.autumnclockweatherwidget.model.ItemLocation;
import com.telvotec.autumnclockweatherwidget.model.WeatherResponse;
import com.telvotec.autumnclockweatherwidget.widget.MyWidgetProviderLarge;
import com.telvotec.autumnclockweatherwidget.widget.MyWidgetProviderSmall;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class ActivityMain extends Activity{
	private ScrollView scroll_view;
	private TextView txt_temp, txt_location, txt_last_update, txt_description, txt_pressure, txt_humidity, txt_wind,
			txt_sunset, txt_sunrise, txt_next_5_days, txt_last_update_title;
	/**
	 * Slots 0 to 4 map to the five forecast days in the layout, in order; onCreate fills them and
	 * displayData writes them by forecast index.
	 */
	private TextView[] txt_temp_ = new TextView[5];
	private ImageView img_weather;
	private ImageView[] img_small_ = new ImageView[5];
	private ImageView img_day_1, img_day_2, img_day_3, img_day_4, img_day_5;
	private ImageButton btn_widget_theme_large, btn_widget_theme_small, btn_settings, btn_location;
	private LinearLayout lyt_main;

	private GlobalVariable global;
	private DatabaseManager db;
	private ConnectionDetector cd;
	AdView adView;
	SwipeRefreshLayout mSwipeRefreshLayout;
	Context m_context;
	/**
	 * Set true inside doInBackground and cleared in onPostExecute or onCancelled; the refresh
	 * listener reads it to refuse a second concurrent LoadJson.
	 */
	private boolean isOnexecute = false;
	DialogInterface.OnClickListener dialogClickListener;
	AlertDialog.Builder yesNoBuilder;
	AdRequest adRequest1, adRequest2, adRequest3;


	private AppLovinInterstitialAdDialog appLovinExit;
	/**
	 * Creates the interstitial bound to this activity. When the user closes the ad, adHidden opens
	 * the exit dialog, so the ad path and the no-ad path in onBackPressed both reach the same
	 * question. yesNoBuilder is built later in onCreate, but that happens before any back press
	 * can show the ad.
	 */
	private void loadAppLovinExit(){
		appLovinExit = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
		appLovinExit.setAdDisplayListener(new AppLovinAdDisplayListener() {
			@Override
			public void adDisplayed(AppLovinAd appLovinAd) {
			}
			@Override
			public void adHidden(AppLovinAd appLovinAd) {
				yesNoBuilder.show();
			}
		});
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window flags and the no-title feature are set before setContentView, since the
		// platform rejects a window feature requested after content is added.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_one_page);
		m_context = this;
		global = ((GlobalVariable) getApplication());
		db = new DatabaseManager(ActivityMain.this);

		loadAppLovinExit();

		// Yes finishes the activity; No does nothing here and the dialog simply dismisses.
		dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						closeApplication();
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			}
		};

		yesNoBuilder = new AlertDialog.Builder(m_context);
		yesNoBuilder.setMessage("Are you sure that you want to exit this application?")
				.setTitle("Closing Application")
				.setNegativeButton("No", dialogClickListener)
				.setPositiveButton("Yes", dialogClickListener);

		adView = (AdView) findViewById(R.id.activity_main_adView);
		adRequest1 = new AdRequest.Builder().build();
		adView.loadAd(adRequest1);
		adView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				// places the main layout above the loaded ad
				RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_relative_layout);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();

				// Passing 0 removes the parent-bottom rule so the ABOVE rule can place the main
				// layout over the ad; this only happens once an ad has actually loaded.
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
				params.addRule(RelativeLayout.ABOVE, R.id.activity_main_adView);
				mainLayout.setLayoutParams(params);
				super.onAdLoaded();
			}
		});

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);


		// One typeface, loaded from assets at the path Utils supplies, is shared by every text
		// view below.
		Typeface tf = Typeface.createFromAsset(getAssets(), Utils.getDefaultWidgetFontPath(m_context));
		txt_location = (TextView) findViewById(R.id.main_txt_location_name);
		txt_location.setTypeface(tf);
		txt_last_update = (TextView) findViewById(R.id.main_txt_last_update_value);
		txt_last_update.setTypeface(tf);
		txt_temp = (TextView) findViewById(R.id.main_txt_temp);
		txt_temp.setTypeface(tf);
		txt_description = (TextView) findViewById(R.id.main_txt_description);
		txt_description.setTypeface(tf);
		txt_pressure = (TextView) findViewById(R.id.main_txt_pressure_value);
		txt_pressure.setTypeface(tf);
		txt_humidity = (TextView) findViewById(R.id.main_txt_humidity_value);
		txt_humidity.setTypeface(tf);
		txt_wind = (TextView) findViewById(R.id.main_txt_wind_value);
		txt_wind.setTypeface(tf);
		img_weather = (ImageView) findViewById(R.id.main_img_weather_big);
		txt_sunset = (TextView) findViewById(R.id.main_txt_sunset);
		txt_sunset.setTypeface(tf);
		txt_sunrise = (TextView) findViewById(R.id.main_txt_sunrise);
		txt_sunrise.setTypeface(tf);
		txt_temp_[0] = (TextView) findViewById(R.id.main_txt_temp_1);
		txt_temp_[0].setTypeface(tf);
		txt_temp_[1] = (TextView) findViewById(R.id.main_txt_temp_2);
		txt_temp_[1].setTypeface(tf);
		txt_temp_[2] = (TextView) findViewById(R.id.main_txt_temp_3);
		txt_temp_[2].setTypeface(tf);
		txt_temp_[3] = (TextView) findViewById(R.id.main_txt_temp_4);
		txt_temp_[3].setTypeface(tf);
		txt_temp_[4] = (TextView) findViewById(R.id.main_txt_temp_5);
		txt_temp_[4].setTypeface(tf);
		txt_next_5_days = (TextView) findViewById(R.id.main_txt_next_5_days);
		txt_next_5_days.setTypeface(tf);
		txt_last_update_title = (TextView) findViewById(R.id.main_txt_last_update);
		txt_last_update_title.setTypeface(tf);
		img_small_[0] = (ImageView) findViewById(R.id.main_img_small_1_weather);
		img_small_[1] = (ImageView) findViewById(R.id.main_img_small_2_weather);
		img_small_[2] = (ImageView) findViewById(R.id.main_img_small_3_weather);
		img_small_[3] = (ImageView) findViewById(R.id.main_img_small_4_weather);
		img_small_[4] = (ImageView) findViewById(R.id.main_img_small_5_weather);

		img_day_1 = (ImageView) findViewById(R.id.main_img_small_1);
		img_day_2 = (ImageView) findViewById(R.id.main_img_small_2);
		img_day_3 = (ImageView) findViewById(R.id.main_img_small_3);
		img_day_4 = (ImageView) findViewById(R.id.main_img_small_4);
		img_day_5 = (ImageView) findViewById(R.id.main_img_small_5);

		btn_settings = (ImageButton) findViewById(R.id.main_btn_settings);
		btn_widget_theme_large = (ImageButton) findViewById(R.id.main_btn_widget_large);
		btn_widget_theme_small = (ImageButton) findViewById(R.id.main_btn_widget_small);
		btn_location = (ImageButton) findViewById(R.id.main_btn_location);

		cd = new ConnectionDetector(getApplicationContext());
		// Offline only triggers a warning; startup continues and the cached data below is still
		// shown.
		if (!cd.isConnectingToInternet()) {
			Toast.makeText(getApplicationContext(), "Update failed, please try again", Toast.LENGTH_SHORT).show();
		}

		// The string "null" is the stored default meaning no location has been saved yet. With an
		// id, the cached weather and forecast JSON of that location are parsed and shown without
		// network access; without one, LoadJson fetches data for the default city.
		if (!global.getStringPref("s_key_cur_id", "null").equals("null")) {
			Gson gson = new Gson();
			ItemLocation itemloc = global.getLocation(global.getStringPref("s_key_cur_id", "null"));
			WeatherResponse weather = gson.fromJson(itemloc.getJsonWeather(), WeatherResponse.class);
			ForecastResponse forecast = gson.fromJson(itemloc.getJsonForecast(), ForecastResponse.class);
			displayData(weather, forecast);
		} else {
			new LoadJson().execute("");
		}


		mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A swipe while a task is running gets a toast instead of a second task.
				if (isOnexecute == false) {
					final LoadJson jsonTask = new LoadJson();
					jsonTask.execute("");
					// gives up on the update after 7 seconds
					new CountDownTimer(7000, 1000) {

						public void onTick(long millisUntilFinished) {
						}

						public void onFinish() {
							jsonTask.cancel(true);
						}
					}.start();
				} else {
					Toast.makeText(getApplicationContext(), "Updating, please wait", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btn_location.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY);
				// The location picker needs the network; its result comes back through
				// onActivityResult under REQUEST_CODE_LOCATION.
				if (!cd.isConnectingToInternet()) {
					Toast.makeText(getApplicationContext(), "Internet is offline, please turn it on", Toast.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent(getApplicationContext(), ActivityLocations.class);
					startActivityForResult(i, Constant.REQUEST_CODE_LOCATION);
				}
			}
		});

		btn_settings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY);
				Intent i = new Intent(getApplicationContext(), ActivitySetting.class);
				startActivity(i);
			}
		});

		btn_widget_theme_large.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag in the application object is set before ActivityThemes starts, and the
				// extra tells it which widget size to theme.
				global.setFragmentLarge(true);
				v.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY);
				Intent i = new Intent(getApplicationContext(), ActivityThemes.class);
				i.putExtra(Constant.WIDGET_BTN_THEME_TYPE, Constant.WIDGET_BTN_THEME_LARGE);
				startActivity(i);
			}
		});


		btn_widget_theme_small.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the large button, but for the small widget size.
				global.setFragmentSmall(true);
				v.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY);
				Intent i = new Intent(getApplicationContext(), ActivityThemes.class);
				i.putExtra(Constant.WIDGET_BTN_THEME_TYPE, Constant.WIDGET_BTN_THEME_SMALL);
				startActivity(i);
			}
		});

	}


	@Override
	public void onBackPressed() {

		// When the ad is ready, the dialog opens later from adHidden; otherwise it opens at once.
		if(appLovinExit.isAdReadyToDisplay()){
			appLovinExit.show();
		}else{
			yesNoBuilder.show();
		}


	}


	/**
	 * Fills every view from the two parsed responses. The whole body is in one try, so a null
	 * response, a missing field, or a forecast whose day entries do not match the five view slots
	 * ends in the failure toast. Views already updated before the exception keep their new values.
	 */
	public void displayData(WeatherResponse weather, ForecastResponse forecast) {

		try {
			txt_location.setText(weather.name + ", " + weather.sys.country);
			// Formatting of time, temperature and the weather icons is delegated to the
			// application object so that this screen and the rest of the app share it.
			txt_last_update.setText(global.getLastUpdate(weather.dt));
			txt_temp.setText(global.getTemp(weather.main.temp));
			txt_pressure.setText(Constant.sSplitter(weather.main.pressure) + " hpa");
			txt_humidity.setText(Constant.sSplitter(weather.main.humidity) + " %");
			txt_wind.setText(Constant.sSplitter(weather.wind.speed) + " m/s");


			global.setDrawableIcon(weather.weather.get(0).icon, img_weather);
			txt_description.setText(weather.weather.get(0).description.toUpperCase());
			txt_sunset.setText(global.getTime(weather.sys.sunset) + " sunset");
			txt_sunrise.setText(global.getTime(weather.sys.sunrise) + " sunrise");


			// i indexes both the forecast list and the five-slot view arrays, so list entry 0 goes
			// to the first day column.
			for (int i = 0; i < forecast.list.size(); i++) {
				txt_temp_[i].setText(global.getTemp(forecast.list.get(i).temp.day));

			}

			for (int i = 0; i < forecast.list.size(); i++) {

				Log.d("icon" + i, forecast.list.get(i).weather.get(0).icon);
				global.setDrawableIcon(forecast.list.get(i).weather.get(0).icon, img_small_[i]);
			}

			// getDay turns each day timestamp into an image resource id, which is then set on the
			// matching day image.
			img_day_1.setImageResource(global.getDay(forecast.list.get(0).dt));
			img_day_2.setImageResource(global.getDay(forecast.list.get(1).dt));
			img_day_3.setImageResource(global.getDay(forecast.list.get(2).dt));
			img_day_4.setImageResource(global.getDay(forecast.list.get(3).dt));
			img_day_5.setImageResource(global.getDay(forecast.list.get(4).dt));

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Update failed, please try again", Toast.LENGTH_SHORT).show();

		}

	}


	/**
	 * Converts a Unix time in seconds to milliseconds and formats it as weekday plus 24-hour time
	 * in the device time zone. Example: 86400 is one day after the epoch, which shows as "Fri
	 * 00:00" in UTC.
	 */
	public String getLastUpdate(Long timestamp) {
		Date curDate = new Date(timestamp * 1000);
		SimpleDateFormat format = new SimpleDateFormat("EEE HH:mm");
		return format.format(curDate);
	}


	/**
	 * Runs one refresh: onPreExecute starts the spinner, doInBackground fills jsonWeather,
	 * jsonForecast and status, and onPostExecute, on the UI thread, reads those fields. status
	 * starts as "null", so an exception in the background leaves it matching neither branch and
	 * lands in the generic failure branch.
	 */
	public class LoadJson extends AsyncTask<String, String, String> {


		JSONParser jsonParser = new JSONParser();
		String jsonWeather = null;
		String jsonForecast = null;

		String status = "null";
		Gson gson = new Gson();

		@Override
		protected void onPreExecute() {
			mSwipeRefreshLayout.setRefreshing(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				isOnexecute = true;
				Thread.sleep(50);
				if (cd.isConnectingToInternet()) {
					List<NameValuePair> param = new ArrayList<NameValuePair>();

					// Both requests use the same location id, falling back to the default city
					// when none is stored.
					String url_weather = Constant.getURLweather(global.getStringPref("s_key_cur_id", global.getDefaultCity()));
					String url_forecast = Constant.getURLforecast(global.getStringPref("s_key_cur_id", global.getDefaultCity()));

					// The two requests run one after the other. If either call yields null,
					// toString throws, the catch below swallows it and status stays "null".
					JSONObject json_weather = jsonParser.makeHttpRequest(url_weather, "POST", param);
					JSONObject json_forecast = jsonParser.makeHttpRequest(url_forecast, "POST", param);

					jsonWeather = json_weather.toString();
					jsonForecast = json_forecast.toString();

					status = "success";
				} else {
					status = "offline";
				}


			} catch (Exception e) {
				e.printStackTrace();
			}
			// The return value is unused; results travel through the fields above.
			return null;
		}


		@Override
		protected void onCancelled() {
			isOnexecute = false;
			Toast.makeText(getApplicationContext(), "Update failed, please try again", Toast.LENGTH_SHORT).show();
			mSwipeRefreshLayout.setRefreshing(false);
		}

		@Override
		protected void onPostExecute(String result) {

			// status is only ever assigned string literals, which Java interns, so these reference
			// comparisons match the assigned value.
			if (status == "success") {
				isOnexecute = false;

				WeatherResponse weather = gson.fromJson(jsonWeather, WeatherResponse.class);
				ForecastResponse forecast = gson.fromJson(jsonForecast, ForecastResponse.class);
				Log.d("jsonWeather", jsonWeather);
				Log.d("jsonForecast", jsonForecast);
				// The data is shown before it is saved, so the screen updates even when the save
				// block below fails.
				displayData(weather, forecast);

				try {
					// Saving the location and storing its id as s_key_cur_id makes the next
					// onCreate take the cached branch for this location.
					ItemLocation itemloc = new ItemLocation();
					itemloc.setId("" + weather.id);
					itemloc.setName(weather.name);
					itemloc.setCode(weather.sys.country);
					itemloc.setJsonWeather(jsonWeather);
					itemloc.setJsonForecast(jsonForecast);


					global.saveLocation(itemloc);

					global.setStringPref("s_key_cur_id", itemloc.getId());
					// These current values are stored before updateAllWidgets runs, so they are
					// already in place when the widget providers update.
					Utils.setCurrentLocationName(m_context, weather.name);
					Utils.setCurrentWeatherDescription(m_context, weather.weather.get(0).description);
					Utils.setCurrentTemperature(m_context, Utils.getTemp(weather.main.temp, m_context));
					Utils.setCurrentLastUpdate(m_context, getLastUpdate(weather.dt));
					Utils.setCurrentWeatherImage(m_context, weather.weather.get(0).icon);

					Toast.makeText(getApplicationContext(), "Weather updated", Toast.LENGTH_SHORT).show();
					// The widgets are refreshed only after a successful save. Offline, error and
					// save failure paths leave them as they were.
					updateAllWidgets();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Update failed, please try again", Toast.LENGTH_SHORT).show();
					isOnexecute = false;
				}
				isOnexecute = false;

			} else if (status == "offline") {
				Toast.makeText(getApplicationContext(), "Update failed, internet is offline", Toast.LENGTH_SHORT).show();
				isOnexecute = false;
			} else {
				Toast.makeText(getApplicationContext(), "Update failed, please try again", Toast.LENGTH_SHORT).show();
				isOnexecute = false;
			}
			// The spinner stops for every status: success, offline or error.
			mSwipeRefreshLayout.setRefreshing(false);
			super.onPostExecute(result);
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the location picker is handled. The picker leaves its weather and
		// forecast in the application object; the widgets are refreshed even when those are null.
		if (resultCode == Activity.RESULT_OK && requestCode == Constant.REQUEST_CODE_LOCATION) {
			if (global.getWeather() != null && global.getForecast() != null) {
				displayData(global.getWeather(), global.getForecast());
				Utils.setCurrentLocationName(m_context, global.getWeather().name);
				Utils.setCurrentWeatherDescription(m_context, global.getWeather().weather.get(0).description);
				Utils.setCurrentTemperature(m_context, Utils.getTemp(global.getWeather().main.temp, m_context));
				Utils.setCurrentLastUpdate(m_context, getLastUpdate(global.getWeather().dt));
				Utils.setCurrentWeatherImage(m_context, global.getWeather().weather.get(0).icon);
			}
			updateAllWidgets();
		}
	}

	private void closeApplication(){
		finish();
	}





	/**
	 * For each widget size, looks up the placed widget ids and calls onUpdate directly on a fresh
	 * provider instance. A size with no placed widgets is skipped.
	 */
	private void updateAllWidgets() {
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, MyWidgetProviderLarge.class));
		if (appWidgetIds.length > 0) {
			new MyWidgetProviderLarge().onUpdate(this, appWidgetManager, appWidgetIds);
		}
		appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, MyWidgetProviderSmall.class));
		if (appWidgetIds.length > 0) {
			new MyWidgetProviderSmall().onUpdate(this, appWidgetManager, appWidgetIds);
		}
	}

	@Override
	protected void onDestroy() {
		// The database helper and the ad view are released before the superclass tears the
		// activity down.
		db.close();
		adView.destroy();
		super.onDestroy();
	}


}
