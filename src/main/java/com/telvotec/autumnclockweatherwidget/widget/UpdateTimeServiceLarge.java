/*
 * Keeps the large widget's clock current: a receiver registered while the service lives redraws on
 * every minute tick and on time or time-zone changes, and an UPDATE_TIME start redraws at once.
 * Each redraw builds a new RemoteViews, renders each text as a bitmap in the chosen asset font,
 * sets the background images, weather image and click targets, and pushes the result to every
 * large widget.
 */
package com.telvotec.autumnclockweatherwidget.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.IBinder;
import android.text.TextPaint;
import android.widget.RemoteViews;

import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.activities.ActivitySplash;
import com.telvotec.autumnclockweatherwidget.data.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Clock service of the large widget, a mirror of UpdateTimeServiceSmall: redraws widget_large_layout
 * each minute with the large theme, font and colour.
 */
public class UpdateTimeServiceLarge extends Service {

    /**
     * ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code, which
     * is why this service registers it at runtime.
     */
    private static final IntentFilter mIntentFilter;
    static final String UPDATE_TIME = "com.mslm.app.weatherapp.widget.action.UPDATE_TIME_LARGE";

    static {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    }

    private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with the unregister in onDestroy; registering twice or leaving it out of
        // onDestroy would leak the receiver.
        registerReceiver(mTimeChangedReceiver, mIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mTimeChangedReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A sticky service restarted by the system gets a null intent; it then redraws only on the
        // next clock broadcast.
        if(intent != null)
        {
            if (UPDATE_TIME.equals(intent.getAction()))
            {
                updateTime();
            }
        }
        return Service.START_STICKY;
    }

    private void updateTime(){
        // A fresh RemoteViews per redraw: updateAppWidget replaces the widget's whole view set, so
        // every element is set again below.
        final RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_large_layout);

        // 24-hour format from the device clock and default time zone: at 21:07 the widget shows
        // "21:07".
        String mClockText = new SimpleDateFormat("HH:mm").format(new Date());
        String mDateText = new SimpleDateFormat("d MMM yyyy").format(new Date());

        // Text goes in as bitmaps because RemoteViews cannot set an asset typeface on a TextView.
        mRemoteViews.setImageViewBitmap(R.id.lay_w_txt_date_img, buildUpdateBitmapFromText(getApplicationContext(), mDateText, 75f, Color.BLACK));
        mRemoteViews.setImageViewBitmap(R.id.lay_w_txt_clock_img, buildUpdateBitmapFromText(getApplicationContext(), mClockText, 75f, Utils.getChosenLargeWidgetFontColor(this)));

        // Clicking refresh broadcasts SYNC_CLICK to MyWidgetProviderSmall, which fetches new
        // weather and then starts this service again.
        mRemoteViews.setOnClickPendingIntent(R.id.lay_w_btn_refresh, MyWidgetProviderSmall.getPendingSelfIntent(this, MyWidgetProviderSmall.SYNC_CLICK));
        // Tints the refresh icon with the chosen font colour through ImageView.setColorFilter.
        mRemoteViews.setInt(R.id.lay_w_btn_refresh,"setColorFilter",Utils.getChosenLargeWidgetFontColor(this));

        mRemoteViews.setImageViewBitmap(R.id.lay_w_txt_location_img, buildUpdateBitmapFromText(this, Utils.getCurrentLocationName(this), 75f, Color.BLACK));
        mRemoteViews.setImageViewBitmap(R.id.lay_w_txt_description_img, buildUpdateBitmapFromText(this, Utils.getCurrentWeatherDescription(this), 75f, Utils.getChosenLargeWidgetFontColor(this)));
        mRemoteViews.setImageViewBitmap(R.id.lay_w_txt_temp_img, buildUpdateBitmapFromText(this, Utils.getCurrentTemperature(this), 75f, Utils.getChosenLargeWidgetFontColor(this)));
        mRemoteViews.setImageViewBitmap(R.id.lay_w_txt_last_update_img, buildUpdateBitmapFromText(this, "Updated: " + Utils.getCurrentLastUpdate(this), 75f, Utils.getChosenLargeWidgetFontColor(this)));

        mRemoteViews.setImageViewResource(R.id.lyt_w_bg_image, Utils.getChosenLargeWidgetBackground(this));
        mRemoteViews.setImageViewResource(R.id.lyt_w_bg_overlay, Utils.getChosenLargeWidgetOverlay(this));
        mRemoteViews.setImageViewResource(R.id.lyt_w_bottom_right_bg, Utils.getChosenLargeWidgetImage(this));

        Intent configIntent = new Intent(this, ActivitySplash.class);
        // Clearing the task and starting a new one opens the splash screen afresh instead of
        // resuming an existing stack.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent configPendingIntent = PendingIntent.getActivity(this, 0, configIntent, 0);
        mRemoteViews.setOnClickPendingIntent(R.id.widget_root, configPendingIntent);

        MyWidgetProviderSmall.setWeatherImage(Utils.getCurrentWeatherImageCode(this), mRemoteViews);

        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(this);
        // Addressing the provider component updates every placed large widget with the same views.
        mAppWidgetManager.updateAppWidget(new ComponentName(getApplicationContext(), MyWidgetProviderLarge.class), mRemoteViews);
    }

     /**
      * Measures the text with the chosen font and makes a bitmap just large enough. Example: a
      * width of 120.4 px, ascent -70 and descent 18 give a 120 x 88 bitmap with the text centred
      * at x 60 on baseline y 70.
      */
     public Bitmap buildUpdateBitmapFromText(Context context, String text, float textSizePixels, int textColour){
         TextPaint textPaint = new TextPaint();
         Typeface typeface = Typeface.createFromAsset(context.getAssets(),Utils.getChosenLargeWidgetFontPath(context));
         textPaint.setTypeface(typeface);
         textPaint.setTextSize(textSizePixels);
         textPaint.setAntiAlias(true);
         textPaint.setSubpixelText(true);
         textPaint.setColor(textColour);
         textPaint.setTextAlign(Paint.Align.CENTER);
         textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
         // ascent is negative, so the baseline sits far enough down for the tallest glyph to start
         // at y 0.
         float baseline = -textPaint.ascent();
         int width = (int) (textPaint.measureText(text) + 0.5f);
         int height = (int) (baseline + textPaint.descent() + 0.5f);
         Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
         Canvas myCanvas = new Canvas(image);
         myCanvas.drawText(text, image.getWidth()/2, baseline, textPaint);
         return image;
    }

    /**
     * Used only as a started service, so binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
