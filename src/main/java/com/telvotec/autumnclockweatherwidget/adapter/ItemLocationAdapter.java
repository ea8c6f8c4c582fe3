/*
 * Backs the saved-locations list: each row shows a location's name and code, and parses its stored
 * weather and forecast JSON with Gson to show an icon and temperature. Tapping a row whose JSON
 * parsed stores that location as current, hands the parsed data to the GlobalVariable application
 * object, and asks ActivityLocations to return to the main screen. The delete button refuses when
 * only one row remains, and otherwise opens a confirmation dialog. After the user confirms, the
 * dialog refuses the currently selected location, then deletes through GlobalVariable and has the
 * activity refresh the list. A DatabaseManager is opened in the constructor and stays open until
 * killDB is called.
 */
package com.telvotec.autumnclockweatherwidget.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.activities.ActivityLocations;
import com.telvotec.autumnclockweatherwidget.data.Constant;
import com.telvotec.autumnclockweatherwidget.data.DatabaseManager;
import com.telvotec.autumnclockweatherwidget.data.GlobalVariable;
import com.telvotec.autumnclockweatherwidget.data.Utils;
import com.telvotec.autumnclockweatherwidget.model.ForecastResponse;
import com.telvotec.autumnclockweatherwidget.model.ItemLocation;
import com.telvotec.autumnclockweatherwidget.model.WeatherResponse;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ItemLocationAdapter extends BaseAdapter {
    Context m_context;
    GlobalVariable global;
    /**
     * Opened per adapter instance in the constructor and closed only through killDB.
     */
    DatabaseManager db;

    /**
     * Closes the database opened in the constructor, so it is meant to be called once, when the
     * adapter is no longer used.
     */
    public void killDB() {
        db.close();
    }

    public ItemLocationAdapter(Context mContext, ActivityLocations act, ArrayList<ItemLocation> results) {
        m_context = mContext;
        itemDetailsArrayList = results;
        // The application object must be a GlobalVariable; it provides the preferences, icon and
        // temperature helpers, and location lookups used below.
        global = (GlobalVariable) act.getApplication();
        db = new DatabaseManager(mContext);
        this.act = act;

        l_Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return itemDetailsArrayList.size();
    }

    @Override
    public ItemLocation getItem(int position) {
        return itemDetailsArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Static, so every instance shares it and each new adapter replaces the list that the others
     * read.
     */
    private static ArrayList<ItemLocation> itemDetailsArrayList;
    private LayoutInflater l_Inflater;
    ActivityLocations act;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.item_list_location, null);
            holder = new ViewHolder();
            holder.tv_address = (TextView) convertView.findViewById(R.id.locations_item_txt_address);
            holder.tv_temp = (TextView) convertView.findViewById(R.id.locations_item_txt_temp);
            holder.bt_delete = (ImageButton) convertView.findViewById(R.id.locations_item_btn_delete_loc);
            holder.click_wrapper = (RelativeLayout) convertView.findViewById(R.id.locations_click_wrapper);
            holder.bg_img = (ImageView) convertView.findViewById(R.id.locations_item_background);
            holder.img_icon = (ImageView) convertView.findViewById(R.id.locations_item_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A Typeface is created from assets on every bind, using the default widget font path from
        // Utils.
        Typeface tf = Typeface.createFromAsset(act.getAssets(), Utils.getDefaultWidgetFontPath(m_context));
        holder.tv_address.setTypeface(tf);
        holder.tv_temp.setTypeface(tf);

        Gson gson = new Gson();

        // Any exception lands in the catch branch. For example, null JSON makes Gson return null
        // and weather.weather then throws, and an empty weather list fails at get(0).
        try {
            final WeatherResponse weather = gson.fromJson(itemDetailsArrayList.get(position).getJsonWeather(), WeatherResponse.class);
            final ForecastResponse forecast = gson.fromJson(itemDetailsArrayList.get(position).getJsonForecast(), ForecastResponse.class);

            holder.tv_address.setText(itemDetailsArrayList.get(position).getName() + ", " + itemDetailsArrayList.get(position).getCode());
            // Only the first weather condition decides the icon.
            global.setDrawableIcon(weather.weather.get(0).icon, holder.img_icon);
            holder.tv_temp.setText(global.getTemp(weather.main.temp));

            // Listeners are reassigned on every bind because the row view may be recycled from
            // another position; the final locals capture this row's parsed data for the click.
            holder.click_wrapper.setClickable(true);
            holder.click_wrapper.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Stores this row's id under s_key_cur_id and caches its parsed
                                // weather and forecast before the activity receives the result
                                // code and is asked to return.
                                global.setStringPref("s_key_cur_id", itemDetailsArrayList.get(position).getId());
                                global.setWeather(weather);
                                global.setForecast(forecast);
                                act.setAction(Constant.REQUEST_CODE_LOCATION_RESULT_OK);
                                act.chooseLocationAndGetBackToMain(Constant.REQUEST_CODE_LOCATION_RESULT_ADD);
                            }
                        });
        }
        catch (Exception e)
        {
            // Stored weather data is missing or unreadable
            holder.tv_address.setText(itemDetailsArrayList.get(position).getName() + ", " + itemDetailsArrayList.get(position).getCode());
            holder.tv_temp.setText("Unknown");

            holder.click_wrapper.setClickable(true);
            // Overwrites any listener left on a recycled row that had valid data, so tapping an
            // unreadable row only shows a toast.
            holder.click_wrapper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Toast.makeText(m_context, "No data, try again later", Toast.LENGTH_SHORT).show();
                }
            });
        }


        // Set on every row regardless of the parse result, so locations with unreadable data can
        // still be deleted.
        holder.bt_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Counts rows in the shared list; with a single location left, deletion is refused
                // before any dialog opens.
                if (getCount() == 1) {
                    Toast.makeText(m_context, "You must have at least one location", Toast.LENGTH_SHORT).show();
                } else {
                    showDeleteConfirmationDialog(itemDetailsArrayList.get(position).getId());
                }
            }
        });

        return convertView;
    }

    /**
     * Looks up the location by id only to name it in the message; the selected-location check runs
     * after the user confirms.
     */
    protected void showDeleteConfirmationDialog(final String id) {
        final ItemLocation itemloc = global.getLocation(id);

        AlertDialog.Builder yesNoBuilder = new AlertDialog.Builder(m_context);
        yesNoBuilder
                .setMessage(
                        "Are you sure you want delete location: "
                                + itemloc.getName() + ", "
                                + itemloc.getCode() + "?")
                .setTitle("Delete Location")
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                            }
                        })
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // When no current id is stored, the default city counts as
                                // selected, so deleting it is refused in that case too.
                                if(id.equals(global.getStringPref("s_key_cur_id", global.getDefaultCity())))
                                {
                                    Toast.makeText(m_context, "You can't delete selected location", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    // Deletes through the application object first, then the
                                    // activity rebuilds the list so the row disappears.
                                    global.deleteLocation(id);
                                    act.refreshList();
                                    dialog.dismiss();
                                    Toast.makeText(m_context, "Location deleted", Toast.LENGTH_SHORT).show();
                                }


                            }
                        });
        yesNoBuilder.show();
    }

    /**
     * General message dialog with a single OK button; it does not touch the list or the stored
     * locations.
     */
    public void showPopupDialog(String title, String msg)
    {
        AlertDialog.Builder yesNoBuilder = new AlertDialog.Builder(m_context);
        yesNoBuilder
                .setMessage(msg)
                .setTitle(title)
                .setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                            }
                        });

        yesNoBuilder.show();
    }

    /**
     * Views of one row, found once at inflation and reused through the view tag.
     */
    static class ViewHolder {
        ImageView img_icon;
        RelativeLayout click_wrapper;
        TextView tv_address;
        TextView tv_temp;
        ImageButton bt_delete;
        ImageView bg_img;
    }
}
