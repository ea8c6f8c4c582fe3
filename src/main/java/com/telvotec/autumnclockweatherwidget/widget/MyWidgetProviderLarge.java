package com.telvotec.autumnclockweatherwidget.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The large home-screen widget. UpdateTimeServiceLarge draws it; its refresh button is handled by
 * MyWidgetProviderSmall, which redraws both sizes.
 */
public class MyWidgetProviderLarge extends AppWidgetProvider {

    /**
     * Any update starts the large clock service, which draws at once and then each minute.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, UpdateTimeServiceLarge.class).setAction(UpdateTimeServiceLarge.UPDATE_TIME));
    }

    /**
     * The last large widget is gone, so stop its clock; the small size's service is separate.
     */
    @Override
    public void onDisabled(Context context) {
        context.stopService(new Intent(context, UpdateTimeServiceLarge.class));
    }
}
