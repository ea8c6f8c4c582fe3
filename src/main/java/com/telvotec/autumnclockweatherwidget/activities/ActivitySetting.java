/*
 * Shows a full-screen settings screen whose buttons close it, open an about dialog, a
 * temperature-unit picker or an open-source licence dialog, or hand store links to whichever app
 * handles them. The unit choice is read from and written to the application object under the
 * "i_key_unit" integer preference. A banner ad is requested at creation. Once a banner loads, its
 * listener moves the settings layout above it, and onDestroy releases the banner view. All views
 * are looked up in onCreate after setContentView, and the click handlers depend on those fields
 * already being set.
 */
package com.telvotec.autumnclockweatherwidget.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.data.GlobalVariable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActivitySetting extends Activity {

    private Context m_context;
    private ImageButton btn_back, btn_about, btn_degrees, btn_rate, btn_licence, btn_more_apps;
    private GlobalVariable global;
    private LinearLayout lyt_rate, lyt_about, lyt_unit, lyt_licenses;
    /**
     * Labels for the unit picker, loaded in onCreate. A label's position in this array is the
     * value stored in the preference when it is picked.
     */
    String[] string_unit;
    /**
     * Kept as a field so the choice and cancel listeners can dismiss the dialog they belong to. It
     * is assigned before show(), so it is set whenever those listeners run.
     */
    AlertDialog unitDialog = null;
    AlertDialog mLicenceDialog;
    AdView adView;	
    AdRequest adRequest1, adRequest2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags and the no-title feature are set before setContentView, because
        // requestWindowFeature has to be called before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);

        // The cast only works when GlobalVariable is declared as the application class; otherwise
        // it throws ClassCastException.
        global = (GlobalVariable) getApplication();

        m_context = this;

        string_unit = getResources().getStringArray(R.array.string_unit);

        btn_back = (ImageButton) findViewById(R.id.settings_btn_back);
        btn_about = (ImageButton) findViewById(R.id.settings_btn_about);
        btn_degrees = (ImageButton) findViewById(R.id.settings_btn_degrees);
        btn_rate = (ImageButton) findViewById(R.id.settings_btn_rate);
        btn_licence = (ImageButton) findViewById(R.id.settings_btn_licences);
        btn_more_apps = (ImageButton) findViewById(R.id.settings_btn_more_apps);
       
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                finish();
            }
        });
 
        btn_about.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                dialogAbout();
            }
        });

        btn_degrees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                dialogUnit();
            }
        });

        btn_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // The view intent uses the URI from resources. If no installed app handles it,
                // startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.rate_link)));
                startActivity(intent);

            }
        });

        btn_licence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                displayLicensesAlertDialog();
            }
        });

        btn_more_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.more_apps_link)));
                startActivity(intent);
            }
        });

        	   
		adView = (AdView)this.findViewById(R.id.activity_settings_adView);
		adRequest1 = new AdRequest.Builder().build();
		adView.loadAd(adRequest1);
		adView.setAdListener(new AdListener() {
		@Override
		public void onAdLoaded() {
			// Move the settings content above the loaded banner
			RelativeLayout settingsLayout = (RelativeLayout) findViewById(R.id.settings_relative_layout);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)settingsLayout.getLayoutParams();
	        
	    	// A subject of 0 removes the bottom-alignment rule, so only the ABOVE rule positions
	    	// the content and it ends just above the banner.
	    	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
	    
	        params.addRule(RelativeLayout.ABOVE, R.id.activity_settings_adView);
	      
	        // Setting the params back makes the changed rules take effect in a new layout pass.
	        settingsLayout.setLayoutParams(params);
			super.onAdLoaded();
		}
		});
    }

    /**
     * Builds a title-less dialog from dialog_about whose OK button only dismisses it. Its window
     * is widened to the full screen width, while the height wraps the content.
     */
    protected void dialogAbout() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_about);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the dialog window's current attributes so that only width and height differ.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Button button_ok = (Button) dialog.findViewById(R.id.button_ok);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        dialog.show();
        // The size attributes are applied once the dialog window has been shown.
        dialog.getWindow().setAttributes(lp);
    }

    @SuppressWarnings("deprecation")
    public void dialogUnit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Unit Of Temperature");
        int selected = global.getIntPref("i_key_unit", 0);

        builder.setSingleChoiceItems(string_unit, selected,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        global.setIntPref("i_key_unit", 0);
                        break;
                    case 1:
                        global.setIntPref("i_key_unit", 1);
                        break;

                    default:
                        break;
                }
                unitDialog.dismiss();
            }

        });
        // Cancel only closes the dialog and leaves the stored unit unchanged.
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                unitDialog.dismiss();
            }
        });

        unitDialog = builder.create();
        unitDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen with nothing left to save, because a unit is stored as soon as it
        // is picked.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before super.onDestroy so it stops its work together with the
        // activity.
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Inflates a WebView from licence_dialog with no parent, since the dialog attaches it as its
     * view, and loads the bundled HTML page from assets. The OK button has no listener, so it just
     * closes the dialog.
     */
    private void displayLicensesAlertDialog() {
        WebView webView = (WebView) LayoutInflater.from(this).inflate(R.layout.licence_dialog, null);
        webView.loadUrl("file:///android_asset/open_source_licenses.html");
        mLicenceDialog = new AlertDialog.Builder(m_context)
                .setTitle(getString(R.string.settings_licenses_title))
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    
}
