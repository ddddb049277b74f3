// Working replacement of the mobile access core's foreground service. It runs while a user is provisioned and owns
// IotMqttClient (the user's topic, messages to the handler's onEvent), MovementDetector (BLE scanning while the device
// moves; the RSSI readings are the location measurements of an unlock) and TitaniumNetworkService (unlocks).
package com.norvevik.mobileaccesscore;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenpathForegroundService extends Service {
    private static final String CHANNEL = "openpath_access";
    private static final int MAX_READINGS = 10;

    private final OpenpathMobileAccessCore core = OpenpathMobileAccessCore.getInstance();
    private final TitaniumNetworkService network = new TitaniumNetworkService();
    private final ArrayDeque<Double> readings = new ArrayDeque<>();
    /** Blocking work off the main thread: connecting (network time, DNS) and unlocks. */
    private ExecutorService worker;
    private MovementDetector movement;
    private IotMqttClient mqtt;
    private OpenpathUser user;
    private boolean running;
    private boolean scanning;

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        core.service = this;
        NotificationManager notifications = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifications.createNotificationChannel(new NotificationChannel(CHANNEL, "Mobile access", NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL).setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle("Mobile access").setOngoing(true).build());
        worker = Executors.newSingleThreadExecutor();
        network.start();
        movement = new MovementDetector(this, new MovementDetector.MovementListener() {
            @Override
            public void onMovementStopped() {
                stopScan();
            }

            @Override
            public void onMovementDetected() {
                startScan();
            }
        });
        movement.start();
        startScan();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onUserChanged();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        shutDown();
        super.onDestroy();
    }

    /** Connects for the core's current user if it changed (provision, switch, sync); with none, stops. */
    void onUserChanged() {
        OpenpathUser current = core.currentUser();
        if (current == null) {
            shutDown();
            stopSelf();
        } else if (user == null || !user.json.toString().equals(current.json.toString())) {
            connect(current);
        }
    }

    private void shutDown() {
        if (!running) {
            return;
        }
        running = false;
        if (core.service == this) {
            core.service = null;
        }
        if (mqtt != null) {
            mqtt.stop();
        }
        stopScan();
        movement.stop();
        network.stop();
        worker.shutdown();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    boolean isRunning() {
        return running;
    }

    boolean isOnline() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    void onOnline() {
        IotMqttClient client = mqtt;
        if (client != null && running) {
            worker.execute(client::connect);
        }
    }

    private void connect(OpenpathUser newUser) {
        if (mqtt != null) {
            mqtt.stop();
        }
        user = newUser;
        IotMqttClient client = new IotMqttClient(this, new IotMqttClient.ConnectionListener() {
            @Override
            void onStatusChanged(IotMqttClient.ConnectionState state) {
                if (state == IotMqttClient.ConnectionState.Connected) {
                    mqtt.subscribe(newUser.topic());
                }
            }

            @Override
            void onMessage(String topic, String message) {
                try {
                    core.listener.onEvent(new JSONObject(message));
                } catch (JSONException e) {
                    OpenpathLogging.e("event is not JSON: " + message, e);
                }
            }

            @Override
            void onError(Throwable e) {
                OpenpathLogging.e("mqtt error", e);
            }
        });
        mqtt = client;
        client.start();
        client.updateCredentials(newUser.iotEndpoint(), newUser.credentials());
        worker.execute(client::connect);
    }

    synchronized void startScan() {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        if (scanning || !running || !movement.isMovementDetected() || adapter == null || !adapter.isEnabled()
                || !core.isGranted("bluetooth") || !core.isGranted("location")) {
            return;
        }
        adapter.getBluetoothLeScanner().startScan(scanCallback);
        scanning = true;
        OpenpathLogging.d("BLE scan started");
    }

    private synchronized void stopScan() {
        if (scanning) {
            scanning = false;
            BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
            if (adapter.isEnabled()) {
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
            synchronized (readings) {
                readings.clear();
            }
            OpenpathLogging.d("BLE scan stopped");
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            synchronized (readings) {
                readings.addLast((double) result.getRssi());
                if (readings.size() > MAX_READINGS) {
                    readings.removeFirst();
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            scanning = false;
            core.listener.onBluetoothError(errorCode, "BLE scan failed");
        }
    };

    /** TitaniumNetworkService.unlock waits for the API's answer, so it runs on the worker. */
    void unlock(int acuId) {
        final OpenpathUser unlockUser = user;
        if (unlockUser == null) {
            return;
        }
        final UnlockContext context = new UnlockContext() {
            private ArrayList<Double> measurements;

            @Override
            public void onUnlockStart() {
                StringBuilder values = new StringBuilder();
                for (double value : getLocationData()) {
                    values.append(' ').append(formatValue(value));
                }
                OpenpathLogging.d("unlock " + acuId + " started, measurements:" + values);
            }

            @Override
            public void onUnlockStop() {
                OpenpathLogging.d("unlock " + acuId + " done");
            }

            @Override
            public AccessCore.Info getRegionInfo() {
                return new AccessCore.Info(unlockUser.region());
            }

            @Override
            public ArrayList<Double> getLocationData() {
                if (measurements == null) {
                    synchronized (readings) {
                        measurements = new ArrayList<>(readings);
                    }
                }
                return measurements;
            }

            @Override
            public String formatValue(double value) {
                return String.format(Locale.US, "%.1f", value);
            }

            @Override
            public String getAccessToken() {
                return unlockUser.accessToken();
            }
        };
        worker.execute(() -> {
            context.onUnlockStart();
            network.unlock(context.getRegionInfo().region, acuId, context.getLocationData(), context.getAccessToken());
            context.onUnlockStop();
        });
    }
}
