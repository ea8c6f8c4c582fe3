/*
 * Starts the app through its launcher intent and checks the first-launch reminder alarm, the
 * splash screen's two timed steps, leaving during the wait, and the notification the alarm brings.
 * launch resolves the launcher activity from the package manager, so the tests follow whichever
 * activity the manifest marks as launcher rather than naming one.
 */
package com.telvotec.autumnclockweatherwidget.activities;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.View;

import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.StandIn;
import com.telvotec.autumnclockweatherwidget.notifications.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

/** The launcher splash and the reminder notification its alarm brings. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    Application app = RuntimeEnvironment.getApplication();
    AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    ShadowAlarmManager alarms = shadowOf(am);

    Activity launch() throws Exception {
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    @Test
    public void firstLaunchSetsOneAlarmThenLoaderThenNextOpensMain() throws Exception {
        launch();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm al = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(al.operation).getSavedIntent().getComponent().getClassName());
        long at = al.getTriggerAtMs();
        assertEquals(at, app.getSharedPreferences("MyAwesomeSharedPreferences", 0).getLong(app.getString(R.string.key_lp_notification_time), 0));
        Calendar c = Calendar.getInstance();
        // Stepping back 72 hours from the trigger must land on today at 19:30, so the reminder is
        // set three days ahead at 19:30.
        c.setTimeInMillis(at - 72 * 3600000L);
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), c.get(Calendar.DAY_OF_YEAR));
        assertEquals(19 * 60 + 30, c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
        // The alarm is cancelled so that the second launch's emptiness check shows that launch
        // scheduled none of its own.
        am.cancel(al.operation);

        // The second launch also times the waits: a cold first start can outlast the 3 s wait.
        Activity a = launch();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        View wrap = a.findViewById(R.id.splash_ll_rotation_wrapper), load = a.findViewById(R.id.loading_splash), next = a.findViewById(R.id.btn_next);
        assertEquals(INVISIBLE, load.getVisibility());
        assertEquals(INVISIBLE, next.getVisibility());
        // After 3.5 s the loading view shows and animates while next stays hidden; after a further
        // 3.5 s loading is gone and next shows.
        StandIn.idle(3500);
        assertEquals(VISIBLE, wrap.getVisibility());
        assertEquals(VISIBLE, load.getVisibility());
        assertNotNull(load.getAnimation());
        assertEquals(INVISIBLE, next.getVisibility());
        StandIn.idle(3500);
        assertEquals(GONE, load.getVisibility());
        assertEquals(VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(ActivityMain.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backDuringTheWaitLeavesNoCrash() throws Exception {
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        org.robolectric.android.controller.ActivityController<ActivitySplash> c = Robolectric.buildActivity(ActivitySplash.class, i).setup();
        // A one-slot array lets the lambda record an uncaught exception, which a plain local could
        // not hold because lambdas capture only effectively final variables.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        c.get().onBackPressed();
        c.pause().stop().destroy();
        // 7 s covers both 3.5 s waits, so any delayed step queued before the destroy gets its
        // chance to run.
        StandIn.idle(7000);
        // The old handler is put back before asserting, so a failure here does not leave this
        // handler installed.
        Thread.setDefaultUncaughtExceptionHandler(old);
        assertNull(crash[0]);
    }

    @Test
    public void alarmPostsReminderWhoseTapOpensSplash() throws Exception {
        launch();
        // Relies on launch() having scheduled exactly one reminder alarm; firing it should post
        // exactly one notification.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        StandIn.idle(0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
        assertEquals(app.getString(R.string.NOTIFICATION_CONTENT), shadowOf(n).getContentText().toString());
        assertNotNull(n.getSmallIcon());
        // Sending the content intent acts as the user's tap on the notification.
        n.contentIntent.send();
        assertEquals(ActivitySplash.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
