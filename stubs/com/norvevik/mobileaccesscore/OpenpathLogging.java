// Working replacement of the mobile access core's logging: writes to Android's log under the tag "Openpath".
package com.norvevik.mobileaccesscore;

import android.util.Log;

final class OpenpathLogging {
    private static final String TAG = "Openpath";

    static void v(String message) {
        Log.v(TAG, message);
    }

    static void v(String message, Throwable e) {
        Log.v(TAG, message, e);
    }

    static void d(String message) {
        Log.d(TAG, message);
    }

    static void e(String message) {
        Log.e(TAG, message);
    }

    static void e(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
