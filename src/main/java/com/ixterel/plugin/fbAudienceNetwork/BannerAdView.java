package com.ixterel.plugin.fbAudienceNetwork;

import android.content.Context;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

/**
 * AdView that remembers its laid-out pixel size for height and width queries.
 */
public class BannerAdView extends AdView {

    private AdSize adSize;
    private int width;
    private int height;

    public BannerAdView(Context context, String placementId, AdSize adSize) {
        super(context, placementId, adSize);

        this.adSize = adSize;
        width = 0; height = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w; height = h;
    }

    public int getWidthInPixels() {
        // Before layout, falls back to the nominal size in dp times density; a 50 dp height at
        // density 2.0 gives 100 px. A full-width size (-1) falls back to the screen width.
        return (width > 0) ? width : (adSize.getWidth() < 0 ? getContext().getResources().getDisplayMetrics().widthPixels : ((int) (adSize.getWidth() * getContext().getResources().getDisplayMetrics().density)));
    }

    public int getHeightInPixels() {
        return (height > 0) ? height : ((int) (adSize.getHeight() * getContext().getResources().getDisplayMetrics().density));
    }
}
