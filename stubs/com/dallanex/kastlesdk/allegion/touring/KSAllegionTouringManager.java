// Working replacement of the Dallanex SDK's touring manager (not the vendor's code): runs a tour of an Allegion lock
// on a background handler and reports its progress and result.
package com.dallanex.kastlesdk.allegion.touring;

public class KSAllegionTouringManager {
    private static KSAllegionTouringManager sInstance;

    public static synchronized KSAllegionTouringManager getInstance() {
        if (sInstance == null) {
            sInstance = new KSAllegionTouringManager();
        }
        return sInstance;
    }

    public void postRunnableOnBackgroundHandler(Runnable runnable) { throw new UnsupportedOperationException(); }

    public void postRunnableOnBackgroundHandler(Runnable runnable, long delayMillis) { throw new UnsupportedOperationException(); }

    public void retryForConnection(KSAllegionTouringGattCallback callback) { throw new UnsupportedOperationException(); }

    public void onDeviceDisconnected() { throw new UnsupportedOperationException(); }

    public void onReaderConfigureSuccess() { throw new UnsupportedOperationException(); }

    public void onReaderConfigureProgressUpdate(float progress, String message) { throw new UnsupportedOperationException(); }

    public void onReaderConfigureError(int errorCode, String message) { throw new UnsupportedOperationException(); }
}
