// Stand-in for the ad SDK's banner view, which can't be had here: an empty container that loads no ad.
package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class AdView extends ViewGroup {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The size and unit id are ignored in this stub, unlike the ad SDK's AdView, which uses them
     * for its banner.
     */
    public AdView(Activity activity, AdSize size, String unitId) {
        super(activity);
    }

    /**
     * Does nothing in this stub, whereas the ad SDK's loadAd requests and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
