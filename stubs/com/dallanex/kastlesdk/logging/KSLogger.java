// Working replacement of the Dallanex SDK logger (not the vendor's code): logs through android.util.Log and keeps the
// SDK's lines so that the logging interactor can export them.
package com.dallanex.kastlesdk.logging;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class KSLogger {
    private static final List<String> sLines = new ArrayList<>();

    private KSLogger() {
    }

    public static void i(Context context, String tag, String message) {
        Log.i(tag, message);
        keep("I", tag, message);
    }

    public static void d(Context context, String tag, String message) {
        Log.d(tag, message);
        keep("D", tag, message);
    }

    public static void e(Context context, String tag, String message) {
        Log.e(tag, message);
        keep("E", tag, message);
    }

    public static void exception(Context context, String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
        keep("E", tag, String.valueOf(throwable));
    }

    /** The lines kept since the last clear, oldest first. */
    public static synchronized List<String> getLines() {
        return new ArrayList<>(sLines);
    }

    public static synchronized void clear() {
        sLines.clear();
    }

    private static synchronized void keep(String level, String tag, String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        sLines.add(time + " " + level + "/" + tag + ": " + message);
    }
}
