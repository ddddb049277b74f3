// Working replacement of the Dallanex SDK's reader interactor (not the vendor's code): matches scanned advertisements
// to the site's readers and opens readers in range.
package com.dallanex.kastlesdk.ble;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringManager;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;
import com.dallanex.kastlesdk.services.cloud.KSCloudService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class KSBLEReaderInteractor {
    private static final String TAG = "KSBLEReaderInteractor";
    static final int ZONE_NONE = 0, ZONE_PRESENCE = 1, ZONE_FAST_SCAN = 2, ZONE_SURE_SHOT = 3, ZONE_ACTION = 5;
    static final int READER_TYPE_ELEVATOR = 1;
    static final int NOT_IN_RANGE = 7, ALLEGION_UNLOCK_ERROR = 8, UNLOCKING_FAILED = 11;
    /** How long an advertisement keeps its reader in range. */
    static final long IN_RANGE_MILLIS = 10_000;
    private static final int[] ZONE_THRESHOLDS = {-60, -70, -80, -95};
    private static final int[] ZONES = {ZONE_ACTION, ZONE_SURE_SHOT, ZONE_FAST_SCAN, ZONE_PRESENCE};

    private final Context mContext;
    private final KSCloudService mCloudService;
    /** The scan's thread: the public calls run there, so the callbacks come on it and only it touches the maps. */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, KSBLEReaderModel> mInRange = new HashMap<>();
    private final Map<Integer, Long> mSeenAt = new HashMap<>();
    private KSBLECallback mCallback;
    private KSElevatorFloor mDestinationFloor;

    public KSBLEReaderInteractor(Context context, KSCloudService cloudService) {
        mContext = context;
        mCloudService = cloudService;
    }

    public void registerReaderCallback(KSBLECallback callback) {
        mCallback = callback;
    }

    public void unregisterReaderCallback() {
        mCallback = null;
    }

    /**
     * The zone of a signal: the user's unlock distance (KSReaderUnlockingDistance, NEAR 4 or FAR -4 dB) moves every
     * threshold up or down by that much.
     */
    static int zone(int rssi, int unlockDistance) {
        for (int i = 0; i < ZONE_THRESHOLDS.length; i++) {
            if (rssi >= ZONE_THRESHOLDS[i] + unlockDistance) {
                return ZONES[i];
            }
        }
        return ZONE_NONE;
    }

    /** A reader model of the site's reader and the scan. */
    static <T extends KSBLEReaderModel> T readerModel(Class<T> type, JSONObject reader, ScanResult result, int zone) {
        T model = KSCloudService.model(reader, type);
        model.setReaderTappingEnabled(model.getReaderModeOfOperation() >= 3);
        model.setReaderRSSI(result.getRssi());
        model.setReaderZone(zone);
        return model;
    }

    static boolean inRange(long seenAt) {
        return SystemClock.elapsedRealtime() - seenAt <= IN_RANGE_MILLIS;
    }

    public void onScanResult(ScanResult result) {
        JSONObject reader = mCloudService.findReaderByAddress(result.getDevice().getAddress());
        if (reader == null || (reader.optInt("readerType") == READER_TYPE_ELEVATOR && !reader.optBoolean("smartElevatorReader"))) {
            return;
        }
        int zone = zone(result.getRssi(), mCloudService.getUnlockDoorDistance());
        if (zone == ZONE_NONE) {
            mInRange.remove(reader.optInt("readerId"));
            return;
        }
        KSBLEReaderModel model = readerModel(KSBLEReaderModel.class, reader, result, zone);
        if (model.isSmartElevatorReader()) {
            model.setElevatorFloorList(mCloudService.getFloorList(reader.optInt("buildingId")));
            model.setCurrentDestinationFloor(mDestinationFloor);
        }
        mInRange.put(model.getReaderId(), model);
        mSeenAt.put(model.getReaderId(), SystemClock.elapsedRealtime());
        if (mCallback != null) {
            mCallback.onBLEReaderScan(model);
            mCallback.onReaderProcessUpdate(model);
        }
    }

    /** Opens the reader if it is in range: a GATT exchange with it, or a tour for an Allegion lock. */
    public void unlockReader(KSBLEReaderModel readerModel) {
        mMainHandler.post(() -> unlock(readerModel));
    }

    private void unlock(KSBLEReaderModel readerModel) {
        KSBLEReaderModel reader = mInRange.get(readerModel.getReaderId());
        if (reader == null || !inRange(mSeenAt.get(reader.getReaderId()))) {
            reportError(NOT_IN_RANGE, "Reader " + readerModel.getReaderId() + " is not in range");
        } else if ("ALLEGION".equals(reader.getDeviceType())) {
            KSAllegionTouringManager.getInstance().startTour(reader, mCloudService);
        } else {
            int floorId = reader.isSmartElevatorReader() && mDestinationFloor != null ? mDestinationFloor.getFloorId() : 0;
            byte code = reader.isNCBLEIntentRequired() ? KSBLEReaderConnection.INTENT_UNLOCK : KSBLEReaderConnection.UNLOCK;
            KSBLEReaderConnection.send(mContext, reader.getMacAddress(), code, reader.getReaderId(), floorId,
                    new KSBLEReaderConnection.Listener() {
                        @Override
                        public void onAnswer(int state) {
                            if (mCallback != null) mCallback.onReaderAccessStateUpdate(reader, state);
                            if (state == KSBLEReaderConnection.GRANTED) onUnlockResult(reader, null);
                            else reportError(UNLOCKING_FAILED, "Reader " + reader.getReaderId() + " denied access");
                        }

                        @Override
                        public void onFailure(String message) {
                            reportError(UNLOCKING_FAILED, message);
                        }
                    });
        }
    }

    /** Readers that need the user's intent (NCBLEIntentRequired) get it with the unlock command. */
    public void openDoorForIntentType(KSBLEReaderModel readerModel) {
        unlockReader(readerModel);
    }

    /** The destination floor that the smart elevator reader gets, shown in its next events and sent when unlocking. */
    public void selectTouchlessElevatorDestinationFloor(KSElevatorFloor floor) {
        mMainHandler.post(() -> mDestinationFloor = mCloudService.findFloor(0, floor.getFloorId()));
    }

    /** The end of an unlock: the reader unlocked (no error message), or the error of an Allegion tour. */
    public void onUnlockResult(KSBLEReaderModel reader, String errorMessage) {
        if (errorMessage != null) {
            reportError(ALLEGION_UNLOCK_ERROR, errorMessage);
        } else if (mCallback != null) {
            reader.setDoorOpened(true);
            reader.setDoorOpenTime(System.currentTimeMillis());
            if ("ALLEGION".equals(reader.getDeviceType())) {
                mCallback.onReaderAccessStateUpdate(reader, KSBLEReaderConnection.GRANTED);
            }
            mCallback.onReaderUnlocked(reader);
        }
    }

    private void reportError(int code, String message) {
        KSLogger.e(mContext, TAG, "Error " + code + ": " + message);
        if (mCallback != null) {
            KSBLEReaderErrorModel error = new KSBLEReaderErrorModel(code, message);
            mCallback.onError(error);
            mCallback.notifyState(error);
        }
    }
}
