// Stand-in for Google Mobile Ads (not served here; no ad service is rebuilt): the SDK's start.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
    }
}
