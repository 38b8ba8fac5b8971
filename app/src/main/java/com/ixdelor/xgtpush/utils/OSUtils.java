package com.ixdelor.xgtpush.utils;

import android.content.Context;
import android.content.res.Configuration;

public class OSUtils {

    /**
     * A tablet: a screen of the large size class or bigger.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
