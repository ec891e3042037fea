// Stand-in for Google Mobile Ads (not served here; no ad service is rebuilt): ad events.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
