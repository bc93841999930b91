// Stand-in for the ad network's SDK, which is not built here: no ad is ever fetched or shown.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * The banner view: an empty view whose loadAd fetches nothing.
 */
public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void loadAd() {
    }
}
