// Stand-in for the ad network's SDK, which is not built here: no ad is ever fetched or shown.
package com.facebook.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads: loadAd does nothing and isAdLoaded is always false, so show
 * is never reached through the app's own checks, and it shows nothing.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }
}
