/*
 * Hosts the widget customisation screen, where one of three fragments (theme list, font chooser,
 * colour picker) fills a shared panel, chosen by three tab buttons. Each tab's pressed look and
 * clickability come from three shared flags through updateBtnWidgetGraphics. The widget type,
 * large or small, is read once from the launching intent, and fragments read it back through the
 * widget_type field. Leaving through the back key or the back button may first show an
 * interstitial, tried in the order Facebook, AdMob, AppLovin, and each ad's close callback
 * finishes the activity. Fragments call the public update helpers to redraw placed widgets after
 * saving a setting.
 */
package com.telvotec.autumnclockweatherwidget.activities;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextPaint;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.data.Constant;
import com.telvotec.autumnclockweatherwidget.data.GlobalVariable;
import com.telvotec.autumnclockweatherwidget.widget.MyWidgetProviderLarge;
import com.telvotec.autumnclockweatherwidget.widget.MyWidgetProviderSmall;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActivityThemes extends FragmentActivity {
    ImageButton btn_back;
    ImageButton btn_themes;
    ImageButton btn_font_type;
    ImageButton btn_font_color;

    Context m_context;
    /**
     * Holds Constant.WIDGET_BTN_THEME_LARGE or the small value. Fragments cast the host activity
     * and read this field directly, so onCreate sets it before the first fragment transaction.
     */
    int widget_type;

    /**
     * Tab selection flags. Every click handler, and the initial setup, sets exactly one of the
     * three to true before calling updateBtnWidgetGraphics.
     */
    private boolean is_btn_themes_clicked = false;
    private boolean is_btn_font_type_clicked = false;
    private boolean is_btn_font_color_clicked = false;

    /**
     * The application object, cast in onCreate. Its large and small fragment flags decide whether
     * leaving shows an interstitial.
     */
    public GlobalVariable global;

    AdRequest adRequest1;
    AdRequest adRequest2;
    AdRequest adRequest3;
    AdView adView;
    com.google.android.gms.ads.InterstitialAd mInterstitialAdWidgetSmall;
    com.google.android.gms.ads.InterstitialAd mInterstitialAdWidgetLarge;
    InterstitialAd mInterstitialAdFacebookWidgetSmall;
    InterstitialAd mInterstitialAdFacebookWidgetLarge;
    private AppLovinInterstitialAdDialog appLovinWidgetSmall;
    private AppLovinInterstitialAdDialog appLovinWidgetLarge;
    /**
     * Replaces the default back handling. If the global large or small flag is set, the flag is
     * cleared first so the next back press exits directly, then the first ready interstitial is
     * shown in the order Facebook, AdMob, AppLovin, and that ad's close callback finishes the
     * activity. With no flag set, or no ad ready, the activity finishes at once. For example, with
     * the large flag set and only the AdMob ad loaded, the flag goes false, AdMob shows, and its
     * onAdClosed calls finish.
     */
    @Override
    public void onBackPressed() {
        if(global.isFragmentLarge()){
            global.setFragmentLarge(false);
            if (mInterstitialAdFacebookWidgetLarge.isAdLoaded()) {
                mInterstitialAdFacebookWidgetLarge.show();
            }else if (mInterstitialAdWidgetLarge.isLoaded()) {
                mInterstitialAdWidgetLarge.show();
            }else if(appLovinWidgetLarge.isAdReadyToDisplay()){
                appLovinWidgetLarge.show();
            }else{
                this.finish();
            }
        }else if(global.isFragmentSmall()){
            global.setFragmentSmall(false);
            if (mInterstitialAdFacebookWidgetSmall.isAdLoaded()) {
                mInterstitialAdFacebookWidgetSmall.show();
            }else if (mInterstitialAdWidgetSmall.isLoaded()) {
                mInterstitialAdWidgetSmall.show();
            }else if(appLovinWidgetSmall.isAdReadyToDisplay()){
                appLovinWidgetSmall.show();
            }else{
                this.finish();
            }
        }else{
            this.finish();
        }
    }

    public GlobalVariable getGlobal(){
        return global;
    }

    /**
     * Creates the Facebook interstitial for the large-widget exit and starts loading it. A new
     * object replaces the field on each call, and onCreate calls this before any back handling can
     * check isAdLoaded.
     */
    public void loadInterstitialAdFacebookWidgetLarge(){
        mInterstitialAdFacebookWidgetLarge = new InterstitialAd(this,getResources().getString(R.string.facebook_interstitial_3));
        mInterstitialAdFacebookWidgetLarge.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissing the ad is the exit path, so the activity finishes here rather than in
                // the back handler.
                ActivityThemes.this.finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        mInterstitialAdFacebookWidgetLarge.loadAd();
    }

    /**
     * Same as the large variant but with the second Facebook placement, used for the small-widget
     * exit.
     */
    public void loadInterstitialAdFacebookWidgetSmall(){
        mInterstitialAdFacebookWidgetSmall = new InterstitialAd(this,getResources().getString(R.string.facebook_interstitial_2));
        mInterstitialAdFacebookWidgetSmall.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                ActivityThemes.this.finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        mInterstitialAdFacebookWidgetSmall.loadAd();
    }

    /**
     * Builds the AppLovin interstitial dialog for the large-widget exit with only a display
     * listener. The back handlers show it only when isAdReadyToDisplay reports true.
     */
    private void loadAppLovinWidgetLarge(){
        appLovinWidgetLarge = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
        appLovinWidgetLarge.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {

            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // Hiding the ad ends the activity, matching the close callbacks of the other ad
                // networks.
                ActivityThemes.this.finish();
            }
        });
    }

    /**
     * Small-widget counterpart of loadAppLovinWidgetLarge, with an identical listener.
     */
    private void loadAppLovinWidgetSmall(){
        appLovinWidgetSmall = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
        appLovinWidgetSmall.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {

            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                ActivityThemes.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires requestWindowFeature to run before setContentView and throws otherwise;
        // the fullscreen flag is also applied before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_themes);
        m_context = this;

        // The cast succeeds only when the application object is a GlobalVariable.
        global = (GlobalVariable) getApplicationContext();
        // The ads are prepared up front so that one may be ready by the time the user leaves.
        loadInterstitialAdFacebookWidgetLarge();
        loadInterstitialAdFacebookWidgetSmall();
        loadAppLovinWidgetLarge();
        loadAppLovinWidgetSmall();
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // Missing extras and a missing key both fall back to the small widget type.
            widget_type = extras.getInt(Constant.WIDGET_BTN_THEME_TYPE, Constant.WIDGET_BTN_THEME_SMALL);
        }else{
            widget_type = Constant.WIDGET_BTN_THEME_SMALL;
        }

        //init buttons
        btn_back = (ImageButton) findViewById(R.id.themes_btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // The same ad-then-finish sequence as onBackPressed, used by the on-screen back
                // button.
                if(global.isFragmentLarge()){
                    global.setFragmentLarge(false);
                    if (mInterstitialAdFacebookWidgetLarge.isAdLoaded()) {
                        mInterstitialAdFacebookWidgetLarge.show();
                    }else if (mInterstitialAdWidgetLarge.isLoaded()) {
                        mInterstitialAdWidgetLarge.show();
                    }else if(appLovinWidgetLarge.isAdReadyToDisplay()){
                        appLovinWidgetLarge.show();
                    }else{
                        finish();
                    }
                }else if(global.isFragmentSmall()){
                    global.setFragmentSmall(false);
                    if (mInterstitialAdFacebookWidgetSmall.isAdLoaded()) {
                        mInterstitialAdFacebookWidgetSmall.show();
                    }else if (mInterstitialAdWidgetSmall.isLoaded()) {
                        mInterstitialAdWidgetSmall.show();
                    }else if(appLovinWidgetSmall.isAdReadyToDisplay()){
                        appLovinWidgetSmall.show();
                    }else{
                        finish();
                    }
                }else{
                    finish();
                }
            }
        });

        adView = (AdView) this.findViewById(R.id.fragment_widget_large_adView);
        adRequest1 = new AdRequest.Builder().build();
        adView.loadAd(adRequest1);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // When a banner arrives, the content layout stops aligning to the parent bottom (a
                // rule value of 0 clears it) and is placed above the ad view, so the banner does
                // not cover it. If no banner loads, the layout keeps its bottom alignment.
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.widget_large_relative_layout);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                params.addRule(RelativeLayout.ABOVE, R.id.fragment_widget_large_adView);
                relativeLayout.setLayoutParams(params);
                super.onAdLoaded();
            }
        });

        // AdMob interstitial for the small-widget exit. Its listener is attached before the first
        // load.
        mInterstitialAdWidgetSmall = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAdWidgetSmall.setAdUnitId(getResources().getString(R.string.admob_interstitial_2));
        mInterstitialAdWidgetSmall.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads with the same request before finishing. adRequest2 is assigned below,
                // before the first load call, so it is non-null by the time any ad can close.
                mInterstitialAdWidgetSmall.loadAd(adRequest2);
                finish();
                super.onAdClosed();
            }
        });
        adRequest2 = new AdRequest.Builder().build();
        mInterstitialAdWidgetSmall.loadAd(adRequest2);

        // AdMob interstitial for the large-widget exit, built the same way as the small one but
        // with its own request field.
        mInterstitialAdWidgetLarge = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAdWidgetLarge.setAdUnitId(getResources().getString(R.string.admob_interstitial_2));
        mInterstitialAdWidgetLarge.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAdWidgetLarge.loadAd(adRequest3);
                finish();
                super.onAdClosed();
            }
        });
        adRequest3 = new AdRequest.Builder().build();
        mInterstitialAdWidgetLarge.loadAd(adRequest3);

        btn_themes = (ImageButton) findViewById(R.id.themes_btn_choose_themes);
        btn_font_color = (ImageButton) findViewById(R.id.themes_btn_font_color);
        btn_font_type = (ImageButton) findViewById(R.id.themes_btn_font_type);
        // Themes tab: marks itself as the only selected tab, then swaps in the list fragment that
        // matches widget_type.
        btn_themes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                is_btn_themes_clicked = true;
                is_btn_font_type_clicked = false;
                is_btn_font_color_clicked = false;
                updateBtnWidgetGraphics();
                Fragment fr;
                if(widget_type == Constant.WIDGET_BTN_THEME_LARGE)
                    fr= new FragmentLargeWidget();
                else
                    fr = new FragmentSmallWidget();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // replace removes whatever fragment is in the panel, so only one tab's content
                // shows at a time. Each switch is also pushed onto the back stack.
                fragmentTransaction.replace(R.id.themes_fragment_panel, fr);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });
        // Font tab. The selected tab is made unclickable by updateBtnWidgetGraphics, so repeated
        // taps do not add the same fragment again.
        btn_font_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                is_btn_themes_clicked = false;
                is_btn_font_type_clicked = true;
                is_btn_font_color_clicked = false;
                updateBtnWidgetGraphics();
                Fragment fr;
                fr = new FragmentFontChooser();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.themes_fragment_panel, fr);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });
        // Colour tab. The reset in FragmentColorPicker also runs this listener through
        // performClick to rebuild the picker.
        btn_font_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                is_btn_themes_clicked = false;
                is_btn_font_type_clicked = false;
                is_btn_font_color_clicked = true;
                updateBtnWidgetGraphics();
                Fragment fr;
                fr = new FragmentColorPicker();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.themes_fragment_panel, fr);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });


        //first time fragment open
        is_btn_themes_clicked = true;
        // The initial state is the same as pressing the themes tab, so the screen opens on the
        // theme list with that tab disabled.
        is_btn_font_type_clicked = false;
        is_btn_font_color_clicked = false;
        updateBtnWidgetGraphics();
        Fragment fr;
        if(widget_type == Constant.WIDGET_BTN_THEME_LARGE)
            fr= new FragmentLargeWidget();
        else
            fr = new FragmentSmallWidget();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.themes_fragment_panel, fr);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    /**
     * Collects the ids of every placed large widget. When there is at least one, it calls onUpdate
     * directly on a fresh provider instance so the new settings are drawn at once. With no widgets
     * placed, nothing happens.
     */
    public void updateAllLargeWidgets(){
        final android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(this.getApplicationContext()); //Getting Appwidget Manager Instance
        int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(this, MyWidgetProviderLarge.class));
        if(ids.length>0){
            MyWidgetProviderLarge myWidget = new MyWidgetProviderLarge();
            myWidget.onUpdate(this, appWidgetManager, ids);
        }
    }
    /**
     * Small-widget counterpart of updateAllLargeWidgets, keyed to MyWidgetProviderSmall.
     */
    public void updateAllSmallWidgets(){
        final android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(this.getApplicationContext()); //Getting Appwidget Manager Instance
        int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(this, MyWidgetProviderSmall.class));
        if(ids.length>0){
            MyWidgetProviderSmall myWidget = new MyWidgetProviderSmall();
            myWidget.onUpdate(this, appWidgetManager, ids);
        }
    }

    /**
     * A tab whose flag is true gets its pressed image and is made unclickable; otherwise it gets
     * its normal image and becomes clickable again. The three checks are independent, so the
     * result is a single selected tab only because callers keep exactly one flag true.
     */
    public void updateBtnWidgetGraphics(){
        if(is_btn_font_color_clicked){
            btn_font_color.setImageResource(R.drawable.color_pressed);
            btn_font_color.setClickable(false);
        }else{
            btn_font_color.setImageResource(R.drawable.color_normal);
            btn_font_color.setClickable(true);
        }
        if(is_btn_font_type_clicked){
            btn_font_type.setImageResource(R.drawable.font_pressed);
            btn_font_type.setClickable(false);
        }else{
            btn_font_type.setImageResource(R.drawable.font_normal);
            btn_font_type.setClickable(true);
        }
        if(is_btn_themes_clicked){
            btn_themes.setImageResource(R.drawable.theme_pressed);
            btn_themes.setClickable(false);
        }else{
            btn_themes.setImageResource(R.drawable.theme_normal);
            btn_themes.setClickable(true);
        }
    }

    /**
     * Draws text in the given asset font into a bitmap exactly as wide as the measured text and as
     * tall as the text size in pixels. The typeface is loaded from assets on every call, and
     * font_path must name an existing asset. Text that measures under one pixel wide gives a width
     * of zero, which Bitmap.createBitmap rejects with an exception.
     */
    public Bitmap createBitmapFromText(Context context, String text, float textSizePixels, int textColour , String font_path) {
        TextPaint textPaint = new TextPaint();
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),font_path);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(textSizePixels);
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setColor(textColour);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);

        // draw text to the Canvas center
        Bitmap myBitmap = Bitmap.createBitmap((int) textPaint.measureText(text), (int) textSizePixels, Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(myBitmap);

        // Centre alignment makes x the middle of the text. The baseline sits three quarters down
        // using integer division: size 40 gives height 40 and a baseline of 20 + 10 = 30, leaving
        // the bottom quarter below the baseline.
        myCanvas.drawText(text, myBitmap.getWidth()/2 , myBitmap.getHeight()/2 + myBitmap.getHeight()/4, textPaint);
        return myBitmap;
    }

    @Override
    protected void onDestroy() {
        // The banner and the Facebook interstitials are destroyed here.
        if(adView != null)
            adView.destroy();
        if(mInterstitialAdFacebookWidgetLarge != null)
            mInterstitialAdFacebookWidgetLarge.destroy();
        if(mInterstitialAdFacebookWidgetSmall != null)
            mInterstitialAdFacebookWidgetSmall.destroy();
        super.onDestroy();
    }
}
