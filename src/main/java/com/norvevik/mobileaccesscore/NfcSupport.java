package com.norvevik.mobileaccesscore;

import android.app.Activity;
import android.content.Context;

/**
 * Declares NFC queries: hardware support, enabled state, permissions, foreground dispatch setup,
 * availability and overall status.
 */
interface NfcSupport {
    boolean isSupported(Context context);
    boolean isEnabled(Context context);
    boolean hasPermission(Context context, String permission);

    void prepareForegroundDispatch(Activity activity);

    boolean isAvailable();

    OpenpathNfcStatus getStatus(Context appContext);
}
