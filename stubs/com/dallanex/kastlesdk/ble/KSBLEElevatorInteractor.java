// Working replacement of the Dallanex SDK's elevator interactor (not the vendor's code): elevator readers and floor
// beacons in range, floor lists, destination floors and destination-dispatch elevator calls.
package com.dallanex.kastlesdk.ble;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dallanex.kastlesdk.ble.model.KSBLEElevatorReader;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCallElevator;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSDDElevatorDescription;
import com.dallanex.kastlesdk.services.api.model.response.KSBLEBeacon;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;
import com.dallanex.kastlesdk.services.cloud.KSCloudService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KSBLEElevatorInteractor {
    private static final String TAG = "KSBLEElevatorInteractor";
    private final Context mContext;
    private final KSCloudService mCloudService;
    /** The scan's thread: the public calls run there, so the callbacks come on it and only it touches the maps. */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, KSBLEElevatorReader> mInRange = new HashMap<>();
    private final Map<Integer, Long> mSeenAt = new HashMap<>();
    private KSElevatorFloor mSourceFloor;
    private long mSourceSeenAt;
    private KSElevatorFloor mDestinationFloor;
    private KSBLEElevatorCallback mCallback;
    private KSBLEDDElevatorDescriptionCallback mDDDescriptionCallback;

    public KSBLEElevatorInteractor(Context context, KSCloudService cloudService) {
        mContext = context;
        mCloudService = cloudService;
    }

    public void registerElevatorCallBack(KSBLEElevatorCallback callback) {
        mCallback = callback;
    }

    public void unregisterElevatorCallBack() {
        mCallback = null;
    }

    public void registerDDElevatorDescriptionCallBack(KSBLEDDElevatorDescriptionCallback callback) {
        mDDDescriptionCallback = callback;
    }

    public void unregisterDDElevatorDescriptionCallBack() {
        mDDDescriptionCallback = null;
    }

    /** An elevator reader or a floor beacon in range; a beacon's floor is the current source floor. */
    public void onScanResult(ScanResult result) {
        String address = result.getDevice().getAddress();
        int zone = KSBLEReaderInteractor.zone(result.getRssi(), mCloudService.getUnlockDoorDistance());
        KSBLEBeacon beacon = mCloudService.findBeacon(address);
        if (beacon != null) {
            if (zone != KSBLEReaderInteractor.ZONE_NONE) {
                mSourceFloor = mCloudService.findFloor(0, beacon.getBeaconFloor().getFloorId());
                mSourceSeenAt = SystemClock.elapsedRealtime();
                if (mCallback != null) {
                    mCallback.onBLEElevatorBeaconScan(beacon);
                    mCallback.onCurrentSourceFloorFetched(mSourceFloor);
                }
            }
            return;
        }
        JSONObject reader = mCloudService.findReaderByAddress(address);
        if (reader == null || reader.optInt("readerType") != KSBLEReaderInteractor.READER_TYPE_ELEVATOR) {
            return;
        }
        if (zone == KSBLEReaderInteractor.ZONE_NONE) {
            mInRange.remove(reader.optInt("readerId"));
            return;
        }
        KSBLEElevatorReader model = KSBLEReaderInteractor.readerModel(KSBLEElevatorReader.class, reader, result, zone);
        model.setElevatorFloorList(mCloudService.getFloorList(model.getBuildingId()));
        model.setDestinationFloor(mDestinationFloor);
        mInRange.put(model.getReaderId(), model);
        mSeenAt.put(model.getReaderId(), SystemClock.elapsedRealtime());
        if (mCallback != null) {
            mCallback.onBLEElevatorReaderScan(model);
        }
    }

    /** Takes the floor as destination and writes it to the nearest hallway reader in range. */
    public void selectCurrentDestinationFloor(KSElevatorFloor floor) {
        mMainHandler.post(() -> selectDestination(floor));
    }

    private void selectDestination(KSElevatorFloor floor) {
        KSElevatorFloor destination = mCloudService.findFloor(0, floor.getFloorId());
        if (destination == null) {
            reportError(KSBLEReaderInteractor.UNLOCKING_FAILED, "Floor " + floor.getFloorId() + " is not a floor of the site");
            return;
        }
        mDestinationFloor = destination;
        if (mCallback != null) {
            mCallback.onCurrentDestinationFloorFetched(destination);
        }
        KSBLEElevatorReader nearest = null;
        for (KSBLEElevatorReader reader : mInRange.values()) {
            if (!reader.isTypeCIElevatorCarReader() && KSBLEReaderInteractor.inRange(mSeenAt.get(reader.getReaderId()))
                    && (nearest == null || reader.getReaderRSSI() > nearest.getReaderRSSI())) {
                nearest = reader;
            }
        }
        if (nearest == null) {
            reportError(KSBLEReaderInteractor.NOT_IN_RANGE, "No elevator hallway reader in range");
            return;
        }
        KSBLEElevatorReader reader = nearest;
        reader.setDestinationFloor(destination);
        send(reader, KSBLEReaderConnection.DESTINATION_FLOOR, () -> {
            if (mCallback != null) mCallback.onDestinationFloorWrite(reader);
        });
    }

    public List<KSElevatorFloor> getElevatorFloorList() {
        return mCloudService.getFloorList(0);
    }

    /** The floors of the reader's building; none for a reader without one. */
    public List<KSElevatorFloor> getElevatorFloorList(int readerId) {
        JSONObject reader = mCloudService.findReader(readerId);
        return reader != null && reader.has("buildingId") ? mCloudService.getFloorList(reader.optInt("buildingId")) : new ArrayList<>();
    }

    public boolean hasTouchLessElevatorSubscription() {
        return mCloudService.hasSubscription("TOUCHLESS_ELEVATOR");
    }

    /** A destination-dispatch hallway reader calls an elevator; any other elevator reader unlocks. */
    public void unlockReader(KSBLEElevatorReader elevatorReader) {
        mMainHandler.post(() -> unlock(elevatorReader));
    }

    private void unlock(KSBLEElevatorReader elevatorReader) {
        KSBLEElevatorReader reader = mInRange.get(elevatorReader.getReaderId());
        if (reader == null || !KSBLEReaderInteractor.inRange(mSeenAt.get(reader.getReaderId()))) {
            reportError(KSBLEReaderInteractor.NOT_IN_RANGE, "Elevator reader " + elevatorReader.getReaderId() + " is not in range");
        } else if (reader.isDestinationDispatchHallwayReader()) {
            callElevator(reader);
        } else {
            send(reader, KSBLEReaderConnection.UNLOCK, () -> {
                reader.setDoorOpened(true);
                reader.setDoorOpenTime(System.currentTimeMillis());
                if (mCallback != null) mCallback.onReaderUnlocked(reader);
            });
        }
    }

    /** From the beacon's floor to the chosen floor, or to the building's default floor (its down floor from there). */
    private void callElevator(KSBLEElevatorReader reader) {
        KSElevatorFloor source = mSourceFloor != null && KSBLEReaderInteractor.inRange(mSourceSeenAt) ? mSourceFloor : null;
        KSElevatorFloor destination = mDestinationFloor;
        boolean atDefaultFloor = source != null && source.isDefaultFloor();
        for (KSElevatorFloor floor : reader.getElevatorFloorList()) {
            if (destination == null && (atDefaultFloor ? floor.isDefaultDownFloor() : floor.isDefaultFloor())) {
                destination = floor;
            }
        }
        KSError error = null;
        KSCallElevator call = null;
        if (source == null) {
            error = new KSError(404, "No source floor known: no floor beacon in range");
        } else {
            try {
                call = mCloudService.callElevator(reader.getBuildingId(), source.getFloorId(),
                        destination != null ? destination.getFloorId() : 0);
            } catch (KSCloudService.KSCloudException e) {
                error = e.toError();
            }
        }
        if (call == null) {
            KSLogger.e(mContext, TAG, "Elevator call failed: " + error);
            call = new KSCallElevator();
            call.setSourceFloor(source);
            call.setDestinationFloor(destination);
            if (mCallback != null) mCallback.onCallElevatorResponse(call, error);
            return;
        }
        if (mCallback != null) mCallback.onCallElevatorResponse(call, null);
        KSDDElevatorDescription description = mCloudService.fetchDDElevatorDescription(reader.getBuildingId(), call);
        if (mCallback != null) mCallback.onFetchDDElevatorDescription(description);
        if (mDDDescriptionCallback != null) mDDDescriptionCallback.onFetchDDElevatorDescription(description);
    }

    /** Writes a command (with the destination floor, if any) to the reader; granted runs onGranted. */
    private void send(KSBLEElevatorReader reader, byte code, Runnable onGranted) {
        int floorId = mDestinationFloor != null ? mDestinationFloor.getFloorId() : 0;
        KSBLEReaderConnection.send(mContext, reader.getMacAddress(), code, reader.getReaderId(), floorId,
                new KSBLEReaderConnection.Listener() {
                    @Override
                    public void onAnswer(int state) {
                        if (state == KSBLEReaderConnection.GRANTED) onGranted.run();
                        else reportError(KSBLEReaderInteractor.UNLOCKING_FAILED, "Elevator reader " + reader.getReaderId() + " refused");
                    }

                    @Override
                    public void onFailure(String message) {
                        reportError(KSBLEReaderInteractor.UNLOCKING_FAILED, message);
                    }
                });
    }

    private void reportError(int code, String message) {
        KSLogger.e(mContext, TAG, "Error " + code + ": " + message);
        if (mCallback != null) {
            mCallback.onElevatorStateError(new KSBLEReaderErrorModel(code, message));
        }
    }
}
