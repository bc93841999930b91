// Stand-in for the ad network's SDK, which is not built here: no ad is ever fetched or shown.
package com.facebook.ads;

/**
 * Banner sizes; BANNER_HEIGHT_50 is the one the app asks for.
 */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
