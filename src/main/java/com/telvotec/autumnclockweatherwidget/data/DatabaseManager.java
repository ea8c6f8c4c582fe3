/*
 * Stores saved locations in a SQLite table keyed by city id, with each row's last weather and
 * forecast JSON as text. An SQLiteOpenHelper opens the file on first use and creates the table
 * only when the file is new. Every read maps a row back to an ItemLocation through read.
 */
package com.telvotec.autumnclockweatherwidget.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvotec.autumnclockweatherwidget.model.ItemLocation;

import java.util.ArrayList;

/**
 * SQLite store of the saved locations, one row per city id with its last weather and forecast JSON.
 */
public class DatabaseManager {
    private static final String DB_NAME = "weather.db";
    private static final String TABLE = "locations";
    private static final String[] COLUMNS = {"id", "name", "code", "json_weather", "json_forecast"};

    private SQLiteOpenHelper helper;

    public DatabaseManager(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The id is the primary key, so each city appears at most once.
                db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, name TEXT, code TEXT, "
                        + "json_weather TEXT, json_forecast TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void saveLocation(ItemLocation item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("name", item.getName());
        values.put("code", item.getCode());
        values.put("json_weather", item.getJsonWeather());
        values.put("json_forecast", item.getJsonForecast());
        // On a duplicate id the old row is deleted and a new one inserted, so its place in the
        // rowid order of getAllLocations can change.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ItemLocation getLocation(String id) {
        Cursor c = helper.getReadableDatabase().query(TABLE, COLUMNS, "id = ?", new String[]{id}, null, null, null);
        try {
            // An unknown id gives null, and the cursor is closed in every case.
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    public void deleteLocation(String id) {
        helper.getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    public ArrayList<ItemLocation> getAllLocations() {
        ArrayList<ItemLocation> list = new ArrayList<ItemLocation>();
        // Rows are sorted by rowid rather than by name.
        Cursor c = helper.getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void close() {
        helper.close();
    }

    private ItemLocation read(Cursor c) {
        ItemLocation item = new ItemLocation();
        // Indexes 0 to 4 follow the order of COLUMNS, so the two must change together.
        item.setId(c.getString(0));
        item.setName(c.getString(1));
        item.setCode(c.getString(2));
        item.setJsonWeather(c.getString(3));
        item.setJsonForecast(c.getString(4));
        return item;
    }
}
