// Stand-in for Firebase Crash Reporting (not served by the registry): writes to android.util.Log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logcat(int level, String tag, String message) {
        Log.println(level, String.valueOf(tag), String.valueOf(message));
    }

    public static void report(Throwable t) {
        Log.e(TAG, "report", t);
    }
}
