// Working replacement of the Dallanex SDK's touring manager (not the vendor's code): runs a tour of an Allegion lock
// on a background handler and reports its progress and result.
package com.dallanex.kastlesdk.allegion.touring;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.cloud.KSCloudService;

import org.json.JSONObject;

public class KSAllegionTouringManager {
    private static final String TAG = "KSAllegionTouringManager";
    private static final long RETRY_DELAY_MILLIS = 1000;
    private static KSAllegionTouringManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private HandlerThread mThread;
    private Handler mHandler;
    private KSBLEReaderModel mReader;
    private boolean mActive;
    private boolean mBusy;
    private Runnable mPendingTour;

    private KSAllegionTouringManager(Context context) {
        mContext = context;
    }

    /** One manager per SDK init: the SDK bound to another application gets a new one, and the old one's thread ends. */
    public static synchronized KSAllegionTouringManager getInstance() {
        Context context = DallanexManager.getInstance().getAppContext();
        if (sInstance == null || sInstance.mContext != context) {
            if (sInstance != null && sInstance.mThread != null) {
                sInstance.mThread.quit();
            }
            sInstance = new KSAllegionTouringManager(context);
        }
        return sInstance;
    }

    /**
     * Tours the reader's lock: connects to it after the configuration's touring unlock delay; while the lock of the
     * tour before is still connected, the tour waits for its disconnect.
     */
    public synchronized void startTour(KSBLEReaderModel reader, KSCloudService cloudService) {
        if (mBusy) {
            KSLogger.i(mContext, TAG, "Reader " + reader.getReaderId() + " waits for the lock of the last tour to disconnect");
            mPendingTour = () -> startTour(reader, cloudService);
            return;
        }
        mReader = reader;
        mActive = true;
        JSONObject touring = cloudService.getTouringData(reader.getReaderId());
        if (touring == null) {
            onReaderConfigureError(2, "No touring data for reader " + reader.getReaderId());
            return;
        }
        mBusy = true;
        KSAllegionTouringDataModel.getInstance().startTour(reader, touring, cloudService.isProspectLeaseHolder());
        int delay = DallanexManager.getInstance().getConfiguration().getAllegionTourUnlockDelay();
        KSLogger.i(mContext, TAG, "Touring reader " + reader.getReaderId() + " in " + delay + " ms");
        postRunnableOnBackgroundHandler(() -> connect(new KSAllegionTouringGattCallback()), delay);
    }

    private void connect(KSAllegionTouringGattCallback callback) {
        KSBLEReaderModel reader;
        synchronized (this) {
            if (!mActive) return;
            reader = mReader;
        }
        BluetoothDevice lock = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(reader.getMacAddress());
        lock.connectGatt(mContext, false, callback, BluetoothDevice.TRANSPORT_LE);
    }

    public void postRunnableOnBackgroundHandler(Runnable runnable) {
        postRunnableOnBackgroundHandler(runnable, 0);
    }

    /** Posts to the background handler; its thread, quit when the last tour ended, starts again. */
    public synchronized void postRunnableOnBackgroundHandler(Runnable runnable, long delayMillis) {
        if (mHandler == null || !mHandler.postDelayed(runnable, delayMillis)) {
            mThread = new HandlerThread(TAG);
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
            mHandler.postDelayed(runnable, delayMillis);
        }
    }

    public void retryForConnection(KSAllegionTouringGattCallback callback) {
        postRunnableOnBackgroundHandler(() -> connect(callback), RETRY_DELAY_MILLIS);
    }

    /** The end of a tour: the next tour waiting starts, or else the background thread ends. */
    public void onDeviceDisconnected() {
        KSLogger.i(mContext, TAG, "Lock disconnected");
        Runnable pendingTour;
        synchronized (this) {
            mBusy = false;
            pendingTour = mPendingTour;
            mPendingTour = null;
            if (pendingTour == null && mThread != null) {
                mThread.quitSafely();
            }
        }
        if (pendingTour != null) {
            pendingTour.run();
        }
    }

    public void onReaderConfigureSuccess() {
        onReaderConfigureProgressUpdate(1f, "Tour complete");
        finish(null);
    }

    public void onReaderConfigureProgressUpdate(float progress, String message) {
        KSLogger.i(mContext, TAG, "Tour progress " + Math.round(progress * 100) + "%: " + message);
    }

    public void onReaderConfigureError(int errorCode, String message) {
        KSLogger.e(mContext, TAG, "Tour error " + errorCode + ": " + message);
        finish(message != null ? message : "Touring error " + errorCode);
    }

    /**
     * The first result of a tour goes to the reader interactor; what follows (e.g. the disconnect) is only logged. An
     * error lets go of the lock.
     */
    private synchronized void finish(String errorMessage) {
        if (mActive) {
            mActive = false;
            BluetoothGatt gatt = KSAllegionTouringDataModel.getInstance().getBluetoothGatt();
            if (errorMessage != null && gatt != null) {
                postRunnableOnBackgroundHandler(gatt::disconnect);
            }
            KSBLEReaderModel reader = mReader;
            mMainHandler.post(() -> DallanexManager.getInstance().fetchReaderInteractor().onUnlockResult(reader, errorMessage));
        }
    }
}
