// Working replacement of the Dallanex SDK entry point (not the vendor's code): keeps the application, the failure
// callback and the configuration, starts and stops the BLE service, and hands out the SDK's interactors.
package com.dallanex.kastlesdk;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.dallanex.kastlesdk.allegion.KSAllegionCMSSetupInteractor;
import com.dallanex.kastlesdk.ble.KSBLEElevatorInteractor;
import com.dallanex.kastlesdk.ble.KSBLEReaderInteractor;
import com.dallanex.kastlesdk.ble.KSBLEService;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel;
import com.dallanex.kastlesdk.config.KSConfiguration;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.logging.KSLoggingInteractor;
import com.dallanex.kastlesdk.permission.KSPermission;
import com.dallanex.kastlesdk.push.KSPushNotificationInteractor;
import com.dallanex.kastlesdk.services.KSServiceManagerInteractor;
import com.dallanex.kastlesdk.services.cloud.KSCloudService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DallanexManager {
    private static final String TAG = "DallanexManager";
    /** initBLE's failure codes (KSInitBLEErrorCode). */
    private static final int UNAUTHORIZED_USER_ERROR = 1, PERMISSION_ERROR = 2;
    /** The failure codes (KSBLEReaderErrorCode) that reportBLEFailure hands to the application. */
    public static final int DEVICE_BLUETOOTH_OFF = 1, RESTART_PROCESS_ON_SCANNING_FAILED = 4,
            RESTART_PROCESS_ON_GATT_CONNECTION_FAILED = 5;
    private static final int STATUS_DENIED = -1;
    /** Each runtime permission the SDK may need and what it is for. */
    private static final String[][] PERMISSIONS = {
            {Manifest.permission.BLUETOOTH_SCAN, "find the door readers near you"},
            {Manifest.permission.BLUETOOTH_CONNECT, "connect to the door readers and locks"},
            {Manifest.permission.ACCESS_FINE_LOCATION, "find the door readers near you by Bluetooth"},
            {Manifest.permission.POST_NOTIFICATIONS, "show that door access runs in the background"},
    };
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
    private BroadcastReceiver mBluetoothReceiver;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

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

    /**
     * Starts the BLE service for a registered user once the mandatory permissions are granted. With Bluetooth off the
     * failure callback gets code 1 and the start waits until Bluetooth is turned on.
     */
    public void initBLE(KSInitBLECallback callback) {
        stopWaitingForBluetooth();
        if (!mCloudService.isRegistered()) {
            callback.onInitFailure(UNAUTHORIZED_USER_ERROR, "No registered user; register the user before starting BLE.");
            return;
        }
        List<KSPermission> missing = missingPermissions();
        if (mandatoryMissing(missing)) {
            callback.onInitFailure(PERMISSION_ERROR, "Some permissions the Dallanex SDK needs are not granted.", missing);
            return;
        }
        BluetoothAdapter adapter = mApplication.getSystemService(BluetoothManager.class).getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            mBluetoothReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                        initBLE(callback);
                    }
                }
            };
            ContextCompat.registerReceiver(mApplication, mBluetoothReceiver,
                    new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);
            reportBLEFailure(DEVICE_BLUETOOTH_OFF, "Bluetooth is off");
            return;
        }
        KSBLEService.start(mApplication);
        KSLogger.i(mApplication, TAG, "BLE started");
        callback.onInitSuccess();
    }

    public void onRequestPermissionsResult(KSPermissionCallback callback) {
        List<KSPermission> missing = missingPermissions();
        callback.onPermissionStatusUpdate(!mandatoryMissing(missing), missing);
    }

    private static boolean mandatoryMissing(List<KSPermission> missing) {
        for (KSPermission permission : missing) {
            if (permission.isMandatoryPermission()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The runtime permissions the manifest declares that BLE needs on this Android version and aren't granted:
     * Bluetooth scan and connect (Android 12+), fine location (before Android 12, or when the configuration requires
     * location), notifications (Android 13+).
     */
    private List<KSPermission> missingPermissions() {
        List<String> declared;
        try {
            String[] requested = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            declared = requested == null ? new ArrayList<>() : Arrays.asList(requested);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        boolean s = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
        boolean[] needed = {s, s, !s || mConfiguration.isBluetoothWithLocationRequired(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU};
        List<KSPermission> missing = new ArrayList<>();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            String permission = PERMISSIONS[i][0];
            if (needed[i] && declared.contains(permission)
                    && ContextCompat.checkSelfPermission(mApplication, permission) != PackageManager.PERMISSION_GRANTED) {
                boolean mandatory = !permission.equals(Manifest.permission.POST_NOTIFICATIONS);
                missing.add(new KSPermission(permission, STATUS_DENIED, "Needed to " + PERMISSIONS[i][1], mandatory, false,
                        "This app uses this permission to " + PERMISSIONS[i][1] + ", also while it runs in the background.",
                        mandatory ? "Without it doors can't be opened from the app." : "Without it the app runs without notice."));
            }
        }
        return missing;
    }

    private void stopWaitingForBluetooth() {
        if (mBluetoothReceiver != null) {
            mApplication.unregisterReceiver(mBluetoothReceiver);
            mBluetoothReceiver = null;
        }
    }

    public void forceStopBLEService() {
        stopWaitingForBluetooth();
        KSBLEService.stop(mApplication);
    }

    /** A scan result of the BLE service, offered to the reader and elevator interactors. */
    public void onScanResult(ScanResult result) {
        mReaderInteractor.onScanResult(result);
        mElevatorInteractor.onScanResult(result);
    }

    /** Reports a failure the SDK can't recover from to the application's callback, on the main thread. */
    public void reportBLEFailure(int errorCode, String errorMessage) {
        KSLogger.e(mApplication, TAG, "BLE failure " + errorCode + ": " + errorMessage);
        KSBLEFailureCallback callback = mFailureCallback;
        if (callback != null) {
            mMainHandler.post(() -> callback.onBLEProcessFailed(new KSBLEReaderErrorModel(errorCode, errorMessage)));
        }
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
