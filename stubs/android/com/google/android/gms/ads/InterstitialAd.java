// Stand-in for Google Mobile Ads' InterstitialAd: the ad service is not rebuilt, so no ad ever loads or shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        // No ad is served
    }

    public void setAdListener(AdListener listener) {
    }

    public void show() {
    }
}
