// Stand-in for the Google Mobile Ads SDK, which is not served here: the callbacks of an ad load,
// which the stand-in never calls, since it has no ad to give.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
