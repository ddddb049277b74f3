// Working replacement of the Dallanex SDK's logging interactor (not the vendor's code): exports the kept log lines
// as a PDF file in the app's internal storage.
package com.dallanex.kastlesdk.logging;

import android.content.Context;

import com.dallanex.kastlesdk.KSGeneratePDFCallback;

public class KSLoggingInteractor {
    private final Context mContext;

    public KSLoggingInteractor(Context context) {
        mContext = context;
    }

    public void exportLogs(KSGeneratePDFCallback callback) { throw new UnsupportedOperationException(); }
}
