/*
 * Keeps the small home-screen widget's clock current while this started service runs. Time-tick,
 * time-change and time-zone broadcasts, and start intents carrying UPDATE_TIME, all lead to
 * updateTime. updateTime rebuilds the widget's whole RemoteViews: the time, the date and the
 * stored weather strings are drawn into bitmaps, and the backgrounds, icons and click intents are
 * set. It then pushes the result to every MyWidgetProviderSmall instance. The receiver is
 * registered in onCreate and unregistered in onDestroy.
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

public class UpdateTimeServiceSmall extends Service {

    /**
     * Built once in the static block and shared by every instance. ACTION_TIME_TICK reaches only
     * receivers registered at runtime, so this filter is registered in onCreate.
     */
    private static final IntentFilter mIntentFilter;
    static final String UPDATE_TIME = "com.mslm.app.weatherapp.widget.action.UPDATE_TIME";

    static {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    }

    /**
     * Fires about once a minute from the tick broadcast, and also when the clock or time zone is
     * changed.
     */
    private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mTimeChangedReceiver, mIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered would throw IllegalArgumentException.
        unregisterReceiver(mTimeChangedReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The intent is null when the system restarts this sticky service. Nothing is redrawn
        // then, and the next broadcast refreshes the widget.
        if(intent != null)
        {
            if (UPDATE_TIME.equals(intent.getAction()))
            {
                updateTime();
            }
        }
        // Asks the system to recreate the service after it is killed, so the receiver gets
        // registered again.
        return Service.START_STICKY;
    }

    private void updateTime(){
        final RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_small_layout);

        // HH gives a 24-hour clock, for example 14:05. The date pattern gives the day, an
        // abbreviated month and a four-digit year.
        String mClockText = new SimpleDateFormat("HH:mm").format(new Date());
        String mDateText = new SimpleDateFormat("d MMM yyyy").format(new Date());


        // Text is sent as images, so the chosen asset font shows on the widget. Date and location
        // are always black; the other texts use the chosen font colour.
        mRemoteViews.setImageViewBitmap(R.id.lay_w_txt_date_img, buildUpdateBitmapFromText(getApplicationContext(), mDateText, 75f, Color.BLACK));
        mRemoteViews.setImageViewBitmap(R.id.lay_w_txt_clock_img, buildUpdateBitmapFromText(getApplicationContext(), mClockText, 75f, Utils.getChosenSmallWidgetFontColor(this)));


        // The refresh button sends the provider's SYNC_CLICK intent and is tinted with the font
        // colour through setColorFilter.
        mRemoteViews.setOnClickPendingIntent(R.id.lay_w_btn_refresh, MyWidgetProviderSmall.getPendingSelfIntent(this, MyWidgetProviderSmall.SYNC_CLICK));
        mRemoteViews.setInt(R.id.lay_w_btn_refresh,"setColorFilter",Utils.getChosenSmallWidgetFontColor(this));

        mRemoteViews.setImageViewBitmap(R.id.lay_w_txt_location_img, buildUpdateBitmapFromText(this, Utils.getCurrentLocationName(this), 75f, Color.BLACK));
        mRemoteViews.setImageViewBitmap(R.id.lay_w_txt_description_img, buildUpdateBitmapFromText(this, Utils.getCurrentWeatherDescription(this), 75f, Utils.getChosenSmallWidgetFontColor(this)));
        mRemoteViews.setImageViewBitmap(R.id.lay_w_txt_temp_img, buildUpdateBitmapFromText(this, Utils.getCurrentTemperature(this), 75f, Utils.getChosenSmallWidgetFontColor(this)));
        mRemoteViews.setImageViewBitmap(R.id.lay_w_txt_last_update_img, buildUpdateBitmapFromText(this, "Updated: " + Utils.getCurrentLastUpdate(this), 75f, Utils.getChosenSmallWidgetFontColor(this)));


        mRemoteViews.setImageViewResource(R.id.lyt_w_bg_image, Utils.getChosenSmallWidgetBackground(this));
        mRemoteViews.setImageViewResource(R.id.lyt_w_bg_overlay, Utils.getChosenSmallWidgetOverlay(this));
        mRemoteViews.setImageViewResource(R.id.lyt_w_bottom_right_bg, Utils.getChosenSmallWidgetImage(this));


        Intent configIntent = new Intent(this, ActivitySplash.class);
        // NEW_TASK with CLEAR_TASK opens the splash activity in a fresh task, clearing any
        // existing activities of that task.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent configPendingIntent = PendingIntent.getActivity(this, 0, configIntent, 0);
        mRemoteViews.setOnClickPendingIntent(R.id.widget_root, configPendingIntent);


        MyWidgetProviderSmall.setWeatherImage(Utils.getCurrentWeatherImageCode(this), mRemoteViews);

        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(this);
        // One ComponentName for the provider class applies the same views to all of its widget
        // instances.
        mAppWidgetManager.updateAppWidget(new ComponentName(getApplicationContext(), MyWidgetProviderSmall.class), mRemoteViews);
    }


     // Draws the text with the chosen widget font into a bitmap
     public Bitmap buildUpdateBitmapFromText(Context context, String text, float textSizePixels, int textColour){
         // The font asset is loaded again on every call.
         TextPaint textPaint = new TextPaint();
         Typeface typeface = Typeface.createFromAsset(context.getAssets(),Utils.getChosenSmallWidgetFontPath(context));
         textPaint.setTypeface(typeface);
         textPaint.setTextSize(textSizePixels);
         textPaint.setAntiAlias(true);
         textPaint.setSubpixelText(true);
         textPaint.setColor(textColour);
         textPaint.setTextAlign(Paint.Align.CENTER);
         textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
         // The bitmap fits the text exactly. With ascent -70 and descent 18, the baseline is 70
         // and the height is 88. Centre alignment at x = width/2 centres the text horizontally.
         float baseline = -textPaint.ascent();
         int width = (int) (textPaint.measureText(text) + 0.5f);
         int height = (int) (baseline + textPaint.descent() + 0.5f);
         // Empty text measures 0 wide, and createBitmap throws IllegalArgumentException for a zero
         // width.
         Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
         Canvas myCanvas = new Canvas(image);
         myCanvas.drawText(text, image.getWidth()/2, baseline, textPaint);
         return image;
    }




    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can't be bound; it only runs as a started service.
        return null;
    }
}
