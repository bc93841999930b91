// Stand-in for the ad network's SDK, which is not built here: no ad is ever fetched or shown.
package com.facebook.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads: a() (load) does nothing, b() (loaded) is always false, so
 * c() (show) is never reached through the app's own checks and shows nothing.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void a() {
    }

    public boolean b() {
        return false;
    }

    public void c() {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }
}
