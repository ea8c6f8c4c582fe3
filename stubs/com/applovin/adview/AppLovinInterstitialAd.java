/* Stand-in for the ad SDK (ads are never rebuilt here): no ad ever loads or is ready, and no listener is called. */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
            }

            public boolean isAdReadyToDisplay() {
                return false;
            }

            public void show() {
            }
        };
    }
}
