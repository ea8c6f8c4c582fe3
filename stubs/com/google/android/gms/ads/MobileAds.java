/* Stand-in for the ad SDK (ads are never rebuilt here): no ad ever loads or is ready, and no listener is called. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    /**
     * Does nothing here, unlike Google's, which initializes the ads SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
