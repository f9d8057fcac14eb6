package com.mellerel.forgoogle;

import android.content.Context;

/**
 * Reads the language table: the app's string resources, for the current locale.
 */
public class LanguageReader {

    private static LanguageReader _instance = null;

    public static LanguageReader getInstance() {
        if (_instance == null) {
            _instance = new LanguageReader();
        }
        return _instance;
    }

    /**
     * The string named key, or null when there is none.
     */
    public String getString(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
