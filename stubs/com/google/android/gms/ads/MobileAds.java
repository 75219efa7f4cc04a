/*
 * Stand-in for the Google Mobile Ads SDK's entry point. There is no ad service here: nothing is
 * initialised and no ad is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
