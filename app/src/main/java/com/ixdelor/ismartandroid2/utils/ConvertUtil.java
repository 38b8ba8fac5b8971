/*
 * Passes dp-to-pixel conversion on to SystemUtil.dip2px.
 */
package com.ixdelor.ismartandroid2.utils;

import android.content.Context;

public class ConvertUtil {
    public static int dip2px(Context context, float dp) {
        return SystemUtil.dip2px(context, dp);
    }
}
