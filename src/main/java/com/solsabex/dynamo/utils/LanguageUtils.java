package com.solsabex.dynamo.utils;

import android.content.Context;

import java.util.Locale;

public final class LanguageUtils {

    /**
     * @return the name of the language in use as the language spinner lists it: "Francais" for
     * French, else "English"
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return Locale.FRENCH.getLanguage().equals(locale.getLanguage()) ? "Francais" : "English";
    }
}
