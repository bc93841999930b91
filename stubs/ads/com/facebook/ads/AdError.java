// Stand-in for the ad network's SDK, which is not built here: no ad is ever fetched or shown.
package com.facebook.ads;

public class AdError {
}
