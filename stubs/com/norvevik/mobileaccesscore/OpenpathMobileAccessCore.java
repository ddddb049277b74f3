// Working replacement of the mobile access core's entry point: provisioned users (kept in the app's preferences, the
// cloud part answered by the OpenpathCloud stand-in), the permissions the core needs, connectivity and Bluetooth
// state, and OpenpathForegroundService, which runs for the current user.
package com.norvevik.mobileaccesscore;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenpathMobileAccessCore {
    /** An intent with this action (extra EXTRA_ACU_ID, default the user's ACU) handed to onNewIntent unlocks. */
    public static final String ACTION_UNLOCK = "com.norvevik.mobileaccesscore.action.UNLOCK";
    public static final String EXTRA_ACU_ID = "acuId";
    static final int PERMISSION_REQUEST_CODE = 7301;
    private static final String VERSION = "1.0.0";
    private static OpenpathMobileAccessCore instance;

    private Application app;
    private OpenpathEventHandler handler;
    private Handler main;
    private OpenpathCloud cloud;
    private final Map<String, OpenpathUser> users = new LinkedHashMap<>();
    private String currentOpal;
    private final Set<String> denied = new HashSet<>();
    OpenpathForegroundService service;

    public static synchronized OpenpathMobileAccessCore getInstance() {
        if (instance == null) {
            instance = new OpenpathMobileAccessCore();
        }
        return instance;
    }

    public void init(Application application, OpenpathEventHandler eventHandler) {
        handler = eventHandler;
        if (app != application) {
            app = application;
            main = new Handler(Looper.getMainLooper());
            cloud = new OpenpathCloud();
            load();
            denied.clear();
            ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(
                    new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            onInternet(true);
                        }

                        @Override
                        public void onLost(Network network) {
                            onInternet(false);
                        }
                    });
            ContextCompat.registerReceiver(app, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean on = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON;
                    handler.onBluetoothStatusChanged(on, on && hasPairedDevice());
                    if (on && service != null) {
                        service.startScan();
                    }
                }
            }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), ContextCompat.RECEIVER_EXPORTED);
        }
        handler.onInit();
        updateService();
    }

    public SdkVersion getSdkVersion() {
        return new SdkVersion(VERSION);
    }

    public void provision(String name, String setupToken) {
        JSONObject data = cloud.provision(setupToken);
        if (data == null) {
            OpenpathLogging.d("provision as " + name + " failed: unknown setup token");
            handler.onProvisionResponse(new OpenpathProvisionResponse(
                    new OpenpathResponse.Error("invalidSetupToken", "unknown setup token " + setupToken), null));
            return;
        }
        OpenpathUser user = new OpenpathUser(data);
        users.put(user.getOpal(), user);
        currentOpal = user.getOpal();
        saveAndUpdateService();
        OpenpathLogging.d("provisioned " + currentOpal + " as " + name);
        handler.onProvisionResponse(new OpenpathProvisionResponse(null, user));
    }

    public void unprovision(String opal) {
        OpenpathResponse.Error error = null;
        if (users.remove(opal) == null) {
            error = new OpenpathResponse.Error("userNotFound", "no provisioned user " + opal);
        } else {
            if (opal.equals(currentOpal)) {
                currentOpal = users.isEmpty() ? null : users.keySet().iterator().next();
            }
            saveAndUpdateService();
        }
        handler.onUnprovisionResponse(new OpenpathUnprovisionResponse(error));
    }

    public void switchUser(String opal) {
        if (!users.containsKey(opal)) {
            handler.onSwitchUserResponse(new OpenpathSwitchUserResponse(
                    new OpenpathResponse.Error("userNotFound", "no provisioned user " + opal), currentOpal));
            return;
        }
        currentOpal = opal;
        saveAndUpdateService();
        handler.onSwitchUserResponse(new OpenpathSwitchUserResponse(null, opal));
    }

    public void syncUser() {
        OpenpathUser user = currentUser();
        JSONObject data = user == null ? null : cloud.user(user.getOpal());
        OpenpathResponse.Error error = null;
        if (user == null) {
            error = new OpenpathResponse.Error("noUser", "no user is provisioned");
        } else if (data == null) {
            error = new OpenpathResponse.Error("userNotFound", "the cloud has no user " + user.getOpal());
        } else {
            users.put(user.getOpal(), new OpenpathUser(data));
            saveAndUpdateService();
        }
        handler.onSyncUserResponse(new OpenpathSyncUserResponse(error));
    }

    /** Each permission type the core needs: 1 granted, -1 not granted yet, -2 denied when last asked. */
    public List<AuthorizationStatus> getAuthorizationStatuses() {
        List<AuthorizationStatus> statuses = new ArrayList<>();
        for (String type : permissions().keySet()) {
            statuses.add(new AuthorizationStatus(type, isGranted(type) ? 1 : denied.contains(type) ? -2 : -1));
        }
        return statuses;
    }

    public void requestAuthorization(Activity activity, String type) {
        String[] needed = permissions().get(type);
        if (activity == null || needed == null) {
            OpenpathLogging.d("cannot request " + type + (activity == null ? ": no activity" : ": unknown type"));
            return;
        }
        ActivityCompat.requestPermissions(activity, needed, PERMISSION_REQUEST_CODE);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE || permissions == null || grantResults == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            for (Map.Entry<String, String[]> type : permissions().entrySet()) {
                if (Arrays.asList(type.getValue()).contains(permissions[i])) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        denied.remove(type.getKey());
                    } else {
                        denied.add(type.getKey());
                    }
                }
            }
        }
        if (service != null) {
            service.startScan();
        }
    }

    public void onNewIntent(Intent intent) {
        if (intent == null || !ACTION_UNLOCK.equals(intent.getAction())) {
            return;
        }
        OpenpathUser user = currentUser();
        if (service == null || user == null) {
            OpenpathLogging.d("unlock ignored: the service is not running");
            return;
        }
        service.unlock(intent.getIntExtra(EXTRA_ACU_ID, user.acuId()));
    }

    OpenpathUser currentUser() {
        return currentOpal == null ? null : users.get(currentOpal);
    }

    boolean isGranted(String type) {
        String[] needed = permissions().get(type);
        if (needed != null) {
            for (String permission : needed) {
                if (ContextCompat.checkSelfPermission(app, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /** How the service reports to the core; the handler hears it on the main thread. */
    final AccessCore.Listener listener = new AccessCore.Listener() {
        @Override
        public void onEvent(JSONObject event) {
            main.post(() -> handler.onEvent(event));
        }

        @Override
        public void onBluetoothError(int errorCode, String message) {
            main.post(() -> handler.onBluetoothError(errorCode, message));
        }
    };

    private void onInternet(boolean connected) {
        main.post(() -> handler.onInternetStatusChanged(connected));
        if (connected && service != null) {
            service.onOnline();
        }
    }

    private boolean hasPairedDevice() {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null && isGranted("bluetooth") && !adapter.getBondedDevices().isEmpty();
    }

    private static Map<String, String[]> permissions() {
        Map<String, String[]> types = new LinkedHashMap<>();
        types.put("location", new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            types.put("bluetooth", new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT});
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            types.put("notification", new String[]{Manifest.permission.POST_NOTIFICATIONS});
        }
        return types;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("openpath_mobile_access_core", Context.MODE_PRIVATE);
    }

    private void load() {
        users.clear();
        try {
            JSONArray saved = new JSONArray(prefs().getString("users", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                OpenpathUser user = new OpenpathUser(saved.getJSONObject(i));
                users.put(user.getOpal(), user);
            }
        } catch (JSONException e) {
            OpenpathLogging.e("cannot read the saved users", e);
        }
        currentOpal = prefs().getString("current", null);
    }

    /** Saves the users; the service runs for the current user, or stops when there is none. */
    private void saveAndUpdateService() {
        JSONArray saved = new JSONArray();
        for (OpenpathUser user : users.values()) {
            saved.put(user.json);
        }
        prefs().edit().putString("users", saved.toString()).putString("current", currentOpal).apply();
        updateService();
    }

    /** The service runs for the current user: started for the first, told of changes, stopped with none left. */
    private void updateService() {
        if (service != null) {
            service.onUserChanged();
        } else if (currentUser() != null) {
            ContextCompat.startForegroundService(app, new Intent(app, OpenpathForegroundService.class));
        }
    }

    public static final class SdkVersion {
        private final String sdkVersion;

        SdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }
    }

    public static final class AuthorizationStatus {
        private final String type;
        private final int status;

        AuthorizationStatus(String type, int status) {
            this.type = type;
            this.status = status;
        }

        public String getType() {
            return type;
        }

        public int getStatus() {
            return status;
        }
    }

    public interface OpenpathEventHandler {
        void onInit();

        void onProvisionResponse(@NotNull OpenpathProvisionResponse provisionResponse);

        void onInternetStatusChanged(boolean isConnected);

        void onLocationStatusChanged(@Nullable OpenpathLocationStatus status);

        void onBluetoothStatusChanged(boolean isConnected, boolean isDevicePaired);

        void onBatteryOptimizationStatusChanged(boolean isIgnoringBatteryOptimizations);

        void onEvent(@Nullable JSONObject event);

        void onBluetoothError(int errorCode, @Nullable String message);

        void onTriggerLockdownPlanResponse(@Nullable OpenpathRequestResponse response);

        void onRevertLockdownPlanResponse(@Nullable OpenpathRequestResponse response);

        void onSyncUserResponse(@NotNull OpenpathSyncUserResponse response);

        void onNotificationClicked(@Nullable String notificationId, int id);

        void onLockdownPlansSet(@Nullable ArrayList<OpenpathLockdownPlan> plans);

        void onUnprovisionResponse(@Nullable OpenpathUnprovisionResponse response);

        void onUnlockResponse(@Nullable OpenpathRequestResponse response);

        void onRevertResponse(@Nullable OpenpathRequestResponse response);

        void onOverrideResponse(@Nullable OpenpathRequestResponse response);

        void onFeedbackResponse(@Nullable OpenpathResponse response);

        void onUserSettingsSet(@Nullable OpenpathUserSettings settings);

        void onItemsSet(@Nullable ArrayList<OpenpathItem> items, @Nullable ArrayList<OpenpathOrderingItem> orderingItems);

        void onSwitchUserResponse(@NotNull OpenpathSwitchUserResponse response);

        void onItemsUpdated(@Nullable ArrayList<OpenpathItem> items);
    }
}
