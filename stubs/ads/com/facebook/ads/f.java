// Stand-in for the ad network's SDK, which is not built here: no ad is ever fetched or shown.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * The banner view: an empty view whose a() (load) fetches nothing.
 */
public class f extends View implements Ad {
    public f(Context context, String placementId, e size) {
        super(context);
    }

    public void a() {
    }
}
