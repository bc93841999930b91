// Stand-in for the ad network's SDK, which is not built here: no ad is ever fetched or shown.
package com.facebook.ads;

/**
 * Banner sizes; c is the one the app asks for.
 */
public class e {
    public static final e c = new e();
}
