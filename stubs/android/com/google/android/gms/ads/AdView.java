// Stand-in for Google Mobile Ads' AdView: the ad service is not rebuilt, so this view serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No ad, so no room taken
        setMeasuredDimension(0, 0);
    }

    public void loadAd(AdRequest request) {
        // No ad is served
    }
}
