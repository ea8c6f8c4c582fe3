package com.telvotec.autumnclockweatherwidget.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Test shadow: the home screen's part, handing updateAppWidget(provider, views) on to the widgets placed for it. */
@Implements(AppWidgetManager.class)
public class HomeScreenShadow extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // Sends the views to every id placed for the provider; with none placed, nothing is drawn.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
