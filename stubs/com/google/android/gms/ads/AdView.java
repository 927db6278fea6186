// Stand-in for the ads SDK's banner: an empty view that never fills, so nothing shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the request; the SDK's loadAd fetches a banner.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
