package com.ralnelio;

import android.util.Log;

/**
 * Debug logging of the com.ralnelio views and loaders.
 */
public class ILLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
