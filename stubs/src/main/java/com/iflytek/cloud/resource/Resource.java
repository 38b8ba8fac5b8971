package com.iflytek.cloud.resource;

import java.util.Locale;

/**
 * Stand-in for the speech SDK's UI language (US, China or Taiwan; US otherwise).
 */
public class Resource {
    private static Locale language = Locale.US;

    public static String getLanguage() {
        return language.toString();
    }

    public static void setUILanguage(Locale locale) {
        language = locale.equals(Locale.CHINA) || locale.equals(Locale.TRADITIONAL_CHINESE) ? locale : Locale.US;
    }
}
