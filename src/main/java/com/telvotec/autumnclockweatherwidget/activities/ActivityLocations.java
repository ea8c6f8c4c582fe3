/*
 * Shows the locations stored in the application's database in a list, and adds new ones through a
 * small dialog. The add button builds the dialog, and its yes button starts an AddLocation task.
 * That task makes two HTTP requests on a background thread and records the outcome in its status
 * field. onPostExecute then runs on the UI thread: a success saves the location, rebuilds the list
 * adapter and closes the dialog, and any other outcome leaves a message in the dialog. The
 * dialog's views are held in fields shared with the task, so a task always updates the views of
 * the dialog opened last.
 */
package com.telvotec.autumnclockweatherwidget.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.adapter.ItemLocationAdapter;
import com.telvotec.autumnclockweatherwidget.data.Constant;
import com.telvotec.autumnclockweatherwidget.data.GlobalVariable;
import com.telvotec.autumnclockweatherwidget.json.JSONParser;
import com.telvotec.autumnclockweatherwidget.model.ItemLocation;
import com.telvotec.autumnclockweatherwidget.model.WeatherResponse;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Saved locations screen: lists them, adds one by city name, and returns RESULT_OK to ActivityMain
 * when a row is chosen.
 */
public class ActivityLocations extends Activity {
	private ImageButton btn_back, btn_add_loc;
	private ListView list_locations;
	private ItemLocationAdapter adapter;
	private GlobalVariable global;
	private Context m_context;
	private int action;

	private Dialog dialog;
	private View lyt_form, lyt_progress;
	private TextView tv_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, because the platform rejects it
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_locations);
		m_context = this;
		// The cast assumes GlobalVariable is the running Application class; any other class throws
		// ClassCastException here.
		global = (GlobalVariable) getApplication();

		btn_back = (ImageButton) findViewById(R.id.locations_btn_back);
		btn_add_loc = (ImageButton) findViewById(R.id.locations_btn_add_loc);
		list_locations = (ListView) findViewById(R.id.locations_list_view_locations);
		// The adapter gets the list as read at this moment, so later database changes only show
		// after refreshList builds a new adapter.
		adapter = new ItemLocationAdapter(m_context, this, global.getAllLocations());
		list_locations.setAdapter(adapter);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_add_loc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogAddLocation();
			}
		});
	}

	/** Reads the saved locations again; the adapter's list is replaced by a new adapter. */
	public void refreshList() {
		adapter.killDB();
		adapter = new ItemLocationAdapter(m_context, this, global.getAllLocations());
		list_locations.setAdapter(adapter);
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void chooseLocationAndGetBackToMain(int requestCode) {
		// No Intent goes with the result, so the caller learns only that a row was chosen.
		setResult(RESULT_OK);
		finish();
	}

	private void dialogAddLocation() {
		// A fresh dialog is built on every tap, and the view fields below are pointed at it.
		dialog = new Dialog(m_context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_add_location);
		final EditText et_address = (EditText) dialog.findViewById(R.id.address);
		lyt_form = dialog.findViewById(R.id.lyt_form);
		lyt_progress = dialog.findViewById(R.id.lyt_progress);
		tv_message = (TextView) dialog.findViewById(R.id.tv_message);

		dialog.findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = et_address.getText().toString().trim();
				// The input was trimmed first, so a name made only of spaces counts as empty and
				// never reaches the network.
				if (name.length() == 0) {
					tv_message.setText("Please enter a city name");
				} else {
					// onPreExecute hides the form that holds the yes button, so a second task
					// can't start from this dialog until the first ends.
					new AddLocation().execute(name);
				}
			}
		});

		dialog.findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Looks the city up by name, then fetches the forecast for the id that answer gives. status:
	 * "success", "notfound" (no answer for the name) or "null" (the request failed).
	 */
	public class AddLocation extends AsyncTask<String, String, String> {
		JSONParser jsonParser = new JSONParser();
		ItemLocation itemloc;
		/**
		 * Starting at "null" means any exception in doInBackground ends on the failure message.
		 */
		String status = "null";

		@Override
		protected void onPreExecute() {
			tv_message.setText("");
			lyt_form.setVisibility(View.GONE);
			lyt_progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				JSONObject json_weather = jsonParser.makeHttpRequest(Constant.getURLweatherByName(params[0]), "POST", param);
				if (json_weather == null) {
					// code is read from the parser after a null answer: 404 becomes "notfound",
					// and any other failure becomes "null".
					status = jsonParser.code == HttpURLConnection.HTTP_NOT_FOUND ? "notfound" : "null";
					return null;
				}
				WeatherResponse weather = new Gson().fromJson(json_weather.toString(), WeatherResponse.class);
				// The forecast is looked up by the numeric id from the first answer, not by the
				// typed name, so both JSON strings belong to the same city.
				JSONObject json_forecast = jsonParser.makeHttpRequest(Constant.getURLforecast("" + weather.id), "POST", param);

				itemloc = new ItemLocation();
				itemloc.setId("" + weather.id);
				itemloc.setName(weather.name);
				itemloc.setCode(weather.sys.country);
				itemloc.setJsonWeather(json_weather.toString());
				// A null forecast throws here, so status stays "null".
				itemloc.setJsonForecast(json_forecast.toString());
				status = "success";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			lyt_progress.setVisibility(View.GONE);
			lyt_form.setVisibility(View.VISIBLE);
			if (status.equals("success")) {
				// A city id that is already saved is replaced rather than added twice, since the
				// store writes with CONFLICT_REPLACE.
				global.saveLocation(itemloc);
				refreshList();
				dialog.dismiss();
				Toast.makeText(m_context, "Location added", Toast.LENGTH_SHORT).show();
			} else if (status.equals("notfound")) {
				tv_message.setText("City not found");
			} else {
				tv_message.setText("Request failed, please try again");
			}
		}
	}

	@Override
	protected void onDestroy() {
		adapter.killDB();
		super.onDestroy();
	}
}
