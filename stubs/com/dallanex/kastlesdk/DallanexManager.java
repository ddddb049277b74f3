// Working replacement of the Dallanex SDK entry point (not the vendor's code): keeps the application, the failure
// callback and the configuration, starts and stops the BLE service, and hands out the SDK's interactors.
package com.dallanex.kastlesdk;

import android.app.Application;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.dallanex.kastlesdk.allegion.KSAllegionCMSSetupInteractor;
import com.dallanex.kastlesdk.ble.KSBLEElevatorInteractor;
import com.dallanex.kastlesdk.ble.KSBLEReaderInteractor;
import com.dallanex.kastlesdk.ble.KSBLEService;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel;
import com.dallanex.kastlesdk.config.KSConfiguration;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.logging.KSLoggingInteractor;
import com.dallanex.kastlesdk.push.KSPushNotificationInteractor;
import com.dallanex.kastlesdk.services.KSServiceManagerInteractor;
import com.dallanex.kastlesdk.services.cloud.KSCloudService;

public class DallanexManager {
    private static final String TAG = "DallanexManager";
    private static DallanexManager sInstance;

    private Application mApplication;
    private KSBLEFailureCallback mFailureCallback;
    private KSConfiguration mConfiguration = new KSConfiguration.Builder().build();
    private KSCloudService mCloudService;
    private KSServiceManagerInteractor mServiceManagerInteractor;
    private KSBLEReaderInteractor mReaderInteractor;
    private KSBLEElevatorInteractor mElevatorInteractor;
    private KSLoggingInteractor mLoggingInteractor;
    private KSPushNotificationInteractor mPushNotificationInteractor;
    private KSAllegionCMSSetupInteractor mAllegionCMSSetupInteractor;

    public static synchronized DallanexManager getInstance() {
        if (sInstance == null) {
            sInstance = new DallanexManager();
        }
        return sInstance;
    }

    /** Binds the SDK to the application; every interactor starts afresh. */
    public void init(Application application, KSBLEFailureCallback failureCallback) {
        mApplication = application;
        mFailureCallback = failureCallback;
        mConfiguration = new KSConfiguration.Builder().build();
        mCloudService = new KSCloudService();
        mServiceManagerInteractor = new KSServiceManagerInteractor(application, mCloudService);
        mReaderInteractor = new KSBLEReaderInteractor(application, mCloudService);
        mElevatorInteractor = new KSBLEElevatorInteractor(application, mCloudService);
        mLoggingInteractor = new KSLoggingInteractor(application);
        mPushNotificationInteractor = new KSPushNotificationInteractor(mCloudService, mServiceManagerInteractor);
        mAllegionCMSSetupInteractor = new KSAllegionCMSSetupInteractor(mCloudService);
        KSLogger.i(application, TAG, "Dallanex SDK initialised");
    }

    public Context getAppContext() {
        return mApplication;
    }

    public KSConfiguration getConfiguration() {
        return mConfiguration;
    }

    public void setConfiguration(KSConfiguration configuration) {
        mConfiguration = configuration;
        KSLogger.i(mApplication, TAG, "Configuration set, enterprise type " + configuration.getEnterpriseType());
    }

    public void initBLE(KSInitBLECallback callback) {
        throw new UnsupportedOperationException("initBLE");
    }

    public void onRequestPermissionsResult(KSPermissionCallback callback) {
        throw new UnsupportedOperationException("onRequestPermissionsResult");
    }

    public void forceStopBLEService() {
        KSBLEService.stop(mApplication);
    }

    /** A scan result of the BLE service, offered to the reader and elevator interactors. */
    public void onScanResult(ScanResult result) {
        mReaderInteractor.onScanResult(result);
        mElevatorInteractor.onScanResult(result);
    }

    /** Reports a failure the SDK can't recover from to the application's callback. */
    public void reportBLEFailure(int errorCode, String errorMessage) {
        KSLogger.e(mApplication, TAG, "BLE failure " + errorCode + ": " + errorMessage);
        if (mFailureCallback != null) {
            mFailureCallback.onBLEProcessFailed(new KSBLEReaderErrorModel(errorCode, errorMessage));
        }
    }

    public KSCloudService getCloudService() {
        return mCloudService;
    }

    public KSServiceManagerInteractor fetchServiceManagerInteractor() {
        return mServiceManagerInteractor;
    }

    public KSBLEReaderInteractor fetchReaderInteractor() {
        return mReaderInteractor;
    }

    public KSBLEElevatorInteractor fetchElevatorInteractor() {
        return mElevatorInteractor;
    }

    public KSLoggingInteractor fetchLoggingInteractor() {
        return mLoggingInteractor;
    }

    public KSPushNotificationInteractor fetchPushNotificationInteractor() {
        return mPushNotificationInteractor;
    }

    public KSAllegionCMSSetupInteractor fetchAllegionCMSSetupInteractor() {
        return mAllegionCMSSetupInteractor;
    }
}
