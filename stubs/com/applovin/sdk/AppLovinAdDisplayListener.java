/* Stand-in for the ad SDK (ads are never rebuilt here): no ad ever loads or is ready, and no listener is called. */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
