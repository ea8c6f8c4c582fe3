/*
 * Runs the launch screen: it starts loading three interstitial ads, schedules a reminder alarm on
 * first launch, and reveals a next button after a timed intro. A background thread sleeps 3 s,
 * then shows the wrapper and a spinning loader. After another 3 s it hides the loader and shows
 * the button, posting each change to the UI thread. Tapping the button shows the first ready ad in
 * the order AdMob, Facebook, AppLovin, or opens ActivityMain directly. Each ad's dismissal
 * callback also starts ActivityMain and finishes the splash. The first-launch flag and the
 * scheduled reminder time are kept in the "MyAwesomeSharedPreferences" file.
 */
package com.telvotec.autumnclockweatherwidget.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.data.GlobalVariable;
import com.telvotec.autumnclockweatherwidget.notifications.AlarmReceiver;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;

public class ActivitySplash extends Activity {
	private Intent intentMain;
	LinearLayout ll_wrapper;
	ImageView loading;
	ImageButton btn_next;
	SharedPreferences myPrefs;
	InterstitialAd mInterstitialAdEntrance;
	com.facebook.ads.InterstitialAd mInterstitialAdFacebookWidgetEntrance;
	AdRequest adRequest1;
	private AppLovinInterstitialAdDialog appLovinEntrance;
	/**
	 * Delay in milliseconds used for each of the two pauses in the intro thread, so the next
	 * button appears after about 6000 ms.
	 */
	long sleep_time = 3000;
	GlobalVariable global ;
	Intent alarmIntent;
	/**
	 * Broadcast to AlarmReceiver. It is built in onCreate before startNotificationAlarm can run,
	 * because that method passes it to AlarmManager.
	 */
	PendingIntent pendingIntent;
	
	/**
	 * Creates the Facebook interstitial and starts loading it, handling only its dismissal, which
	 * moves on to ActivityMain. A load error is ignored, so isAdLoaded stays false and the next
	 * button falls through to the next ad or straight to ActivityMain.
	 */
	public void loadInterstitialAdFacebookEntrance(){
		mInterstitialAdFacebookWidgetEntrance = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.facebook_interstitial_1));
	       mInterstitialAdFacebookWidgetEntrance.setAdListener(new InterstitialAdListener() {
	            @Override
	            public void onInterstitialDisplayed(Ad ad) {
	            }
	            @Override
	            public void onInterstitialDismissed(Ad ad) {
	            	intentMain = new Intent(ActivitySplash.this, ActivityMain.class);
					startActivity(intentMain);
					finish();
	            }
	            @Override
	            public void onError(Ad ad, AdError adError) {}
	            @Override
	            public void onAdLoaded(Ad ad) {
	            }
	            @Override
	            public void onAdClicked(Ad ad) {}
	        	@Override
	    		public void onLoggingImpression(Ad ad) {
	    		}

	        });
	    mInterstitialAdFacebookWidgetEntrance.loadAd();	
	}
	
	/**
	 * Creates the AppLovin interstitial dialog without requesting an ad here. The click handler
	 * checks isAdReadyToDisplay to decide whether it can be shown.
	 */
	private void loadAppLovinEntrance() {
        // reference to a entrance interstitial ad
        appLovinEntrance = AppLovinInterstitialAd.create( AppLovinSdk.getInstance( this ), this );

        // set a new display listener to know when the interstitial is displayed,
        // and when we have returned from the interstitial ad.
        appLovinEntrance.setAdDisplayListener( new AppLovinAdDisplayListener()
        {
         
            public void adDisplayed(final AppLovinAd ad)
            {
            }
            @Override
            public void adHidden(final AppLovinAd ad)
            {
            	// Hiding the ad is the only way back from it, so this is where the app moves on
            	// and removes the splash from the back stack.
            	Intent openstartingpoint = new Intent(ActivitySplash.this, ActivityMain.class);
				startActivity(openstartingpoint);
				finish();
            }
        } );
    }
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		
		intentMain = new Intent(this, ActivityMain.class);
		global = (GlobalVariable) getApplicationContext();
		
		// Load Facebook full-screen Entrance
		loadInterstitialAdFacebookEntrance();
		
		// Load Admob full-screen Entrance
		MobileAds.initialize(this,  getResources().getString(R.string.admob_app_id ));
		
		// Load Applovin full-screen Entrance
		AppLovinSdk.initializeSdk(this);
		loadAppLovinEntrance();
		
		mInterstitialAdEntrance = new InterstitialAd(this);
		mInterstitialAdEntrance.setAdUnitId(getResources().getString(R.string.admob_interstitial_1));
		// The listener is attached before the first loadAd, so the close callback is in place
		// whenever this ad gets shown.
		mInterstitialAdEntrance.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// adRequest1 is assigned right after this listener is set and well before any ad
				// can close, so it is non-null here.
				mInterstitialAdEntrance.loadAd(adRequest1);
				
				Intent openstartingpoint = new Intent(ActivitySplash.this, ActivityMain.class);
				startActivity(openstartingpoint);
				finish();
			
			super.onAdClosed();
			}
			});
		adRequest1 = new AdRequest.Builder().build();
		mInterstitialAdEntrance.loadAd(adRequest1);
		
		
		alarmIntent = new Intent(this, AlarmReceiver.class);
		// A PendingIntent with the same request code and intent is matched again, so a later
		// schedule with it replaces an earlier alarm.
		pendingIntent = PendingIntent.getBroadcast(this, 42, alarmIntent, 0);
		myPrefs = this.getSharedPreferences("MyAwesomeSharedPreferences", Context.MODE_PRIVATE);
		
		SharedPreferences settings = getSharedPreferences("MyAwesomeSharedPreferences", Context.MODE_PRIVATE);
    	// The flag defaults to true when the key is absent, so only the first launch schedules the
    	// alarm. Afterwards it is stored as false with apply(), which writes in the background.
    	boolean firstTime = settings.getBoolean("first_time_pref", true); 
    	if(firstTime) {
        	startNotificationAlarm();
        	SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("first_time_pref", false);
            editor.apply();
    	}
		
		ll_wrapper = (LinearLayout) findViewById(R.id.splash_ll_rotation_wrapper);
		loading = (ImageView) findViewById(R.id.loading_splash);
		btn_next = (ImageButton) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// AdMob is tried first, then Facebook, then AppLovin. When none of them is ready
				// the user goes straight to ActivityMain, so the button always leads on.
				if (mInterstitialAdEntrance.isLoaded()) {
				    mInterstitialAdEntrance.show();
				} else if (mInterstitialAdFacebookWidgetEntrance.isAdLoaded()){
					mInterstitialAdFacebookWidgetEntrance.show();
				} else if (appLovinEntrance.isAdReadyToDisplay()){
					appLovinEntrance.show();
				} else {
					Intent openstartingpoint = new Intent(ActivitySplash.this, ActivityMain.class);
					startActivity(openstartingpoint);
					finish();
				}
			}
		});
		
		final Animation rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		// The rotation lasts 5000 ms per cycle, but the thread clears it after the second 3000 ms
		// pause, three fifths of the way through the first cycle.
		rotateAnimation.setDuration(5000);
		
		(new Thread() {
			@Override
			public void run() {
				try {
					// An interruption is swallowed, so the thread simply moves on to the next step
					// early.
					sleep(sleep_time);
				} catch(Exception e) {
					
				}
			
				// View.post also takes a detached view, for example if the activity finished
				// during the sleep; it then queues the change instead of throwing.
				ll_wrapper.post(new Runnable() {
					@Override
					public void run() {
						ll_wrapper.setVisibility(View.VISIBLE);
					}
				});
				
				loading.post(new Runnable() {
					@Override
					public void run() {
						loading.setVisibility(View.VISIBLE);
						loading.startAnimation(rotateAnimation);
					}
				});
				
				try {
					sleep(sleep_time);
				} catch(Exception e) {
					
				}
				
				loading.post(new Runnable() {
					@Override
					public void run() {
						loading.clearAnimation();
						loading.setVisibility(View.GONE);
					}
				});
				
				btn_next.post(new Runnable() {
					@Override
					public void run() {
						btn_next.setVisibility(View.VISIBLE);
					}
				});
				
			}
		}).start();
	}
	
	/**
	 * Schedules one wake-up alarm for 19:30 today plus 72 hours and records that time under
	 * key_lp_notification_time. For example, at 10:15 the calendar becomes 19:30 today and the
	 * alarm fires at 19:30 three days later. At 21:00 the target is the same, so the first
	 * reminder comes about 70.5 hours later. Seconds and milliseconds keep their current values.
	 */
	public void startNotificationAlarm() {

	    int notify_alarm_hour = 19;
	    int notify_alarm_minute = 30;
	    // 72 hours is 259,200,000 ms, which fits in int arithmetic before it is widened to long.
	    long interval = 1000 * 60 * 60 * 72;

	    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(System.currentTimeMillis());

	    calendar.set(Calendar.HOUR_OF_DAY, notify_alarm_hour);
	    calendar.set(Calendar.MINUTE, notify_alarm_minute);

	    // From KitKat on the system may defer an alarm set with set(), so setExact is used to keep
	    // the chosen time.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	          am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + interval, pendingIntent);
	    } else {
	         am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + interval, pendingIntent);
	    }

	    SharedPreferences.Editor editor = myPrefs.edit();
	    editor.putLong(getResources().getString(R.string.key_lp_notification_time), calendar.getTimeInMillis() + interval);
	    // commit() writes synchronously, unlike the apply() used for the first-launch flag.
	    editor.commit();
	}
}
