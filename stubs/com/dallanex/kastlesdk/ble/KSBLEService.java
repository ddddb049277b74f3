// Working replacement of the Dallanex SDK's BLE service (not the vendor's code): a foreground service whose
// notification the configuration styles, scanning with Android's Bluetooth LE classes for readers and beacons.
package com.dallanex.kastlesdk.ble;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.config.KSConfiguration;
import com.dallanex.kastlesdk.logging.KSLogger;

public class KSBLEService extends Service {
    private static final String TAG = "KSBLEService";
    static final String CHANNEL_ID = "dallanex_ble";
    public static final int NOTIFICATION_ID = 7101;

    private static KSBLEService sRunning;
    private BluetoothLeScanner mScanner;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            DallanexManager.getInstance().onScanResult(result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            DallanexManager.getInstance().reportBLEFailure(DallanexManager.RESTART_PROCESS_ON_SCANNING_FAILED,
                    "BLE scanning failed with error " + errorCode);
        }
    };

    public static void start(Context context) {
        context.startForegroundService(new Intent(context, KSBLEService.class));
    }

    /** Stops scanning at once and the service with it. */
    public static void stop(Context context) {
        if (sRunning != null) {
            sRunning.stopScanning();
            sRunning.stopSelf();
        }
        context.stopService(new Intent(context, KSBLEService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sRunning = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, buildNotification(DallanexManager.getInstance().getConfiguration()));
        startScanning();
        return START_STICKY;
    }

    private Notification buildNotification(KSConfiguration configuration) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "BLE", NotificationManager.IMPORTANCE_LOW));
        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle(configuration.getNotificationContentTitle())
                .setContentText(configuration.getBLEServiceNotificationContentText())
                .setColor(configuration.getNotificationColor())
                .setOngoing(true);
        // Android refuses a foreground notification without a small icon: the framework's Bluetooth icon stands in.
        int icon = configuration.getNotificationSmallIconResId();
        return builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_sys_data_bluetooth).build();
    }

    /** Starts the scan unless it runs already (a second startScan with the same callback fails on a phone). */
    private void startScanning() {
        if (mScanner != null) {
            return;
        }
        BluetoothAdapter adapter = getSystemService(BluetoothManager.class).getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            DallanexManager.getInstance().reportBLEFailure(DallanexManager.DEVICE_BLUETOOTH_OFF, "Bluetooth is off");
            return;
        }
        mScanner = adapter.getBluetoothLeScanner();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        mScanner.startScan(null, settings, mScanCallback);
        KSLogger.i(this, TAG, "Scanning started");
    }

    private void stopScanning() {
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
            mScanner = null;
            KSLogger.i(this, TAG, "Scanning stopped");
        }
        stopForeground(STOP_FOREGROUND_REMOVE);
    }

    @Override
    public void onDestroy() {
        stopScanning();
        if (sRunning == this) {
            sRunning = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
