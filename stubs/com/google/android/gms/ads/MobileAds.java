// Stand-in for the Google Mobile Ads SDK: nothing to start up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        // nothing to initialize
    }
}
