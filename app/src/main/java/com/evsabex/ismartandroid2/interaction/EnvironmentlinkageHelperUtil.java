package com.evsabex.ismartandroid2.interaction;

import android.content.Context;

import com.evsabex.ismartandroid2.R;

import java.util.Locale;

/**
 * Readable words for an environment linkage's condition.
 */
public class EnvironmentlinkageHelperUtil {

    /**
     * The measured quantity: index into R.array.environment_scheme, else the number itself.
     */
    public static String getSchemeStr(int scheme, Context ctx) {
        String[] names = ctx.getResources().getStringArray(R.array.environment_scheme);
        return scheme >= 0 && scheme < names.length ? names[scheme] : "" + scheme;
    }

    /**
     * The comparison word R.string.logic_&lt;logic&gt;, else the logic text itself.
     */
    public static String getLogicStr(String logic, Context ctx) {
        int id = ctx.getResources().getIdentifier("logic_" + logic.toLowerCase(Locale.US), "string", ctx.getPackageName());
        return id == 0 ? logic : ctx.getString(id);
    }
}
