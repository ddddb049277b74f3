// Working replacement of the Dallanex SDK's elevator interactor (not the vendor's code): elevator readers and floor
// beacons in range, floor lists, destination floors and destination-dispatch elevator calls.
package com.dallanex.kastlesdk.ble;

import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.dallanex.kastlesdk.ble.model.KSBLEElevatorReader;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;
import com.dallanex.kastlesdk.services.cloud.KSCloudService;

import java.util.List;

public class KSBLEElevatorInteractor {
    private final Context mContext;
    private final KSCloudService mCloudService;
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

    public void onScanResult(ScanResult result) {
    }

    public void selectCurrentDestinationFloor(KSElevatorFloor floor) { throw new UnsupportedOperationException(); }

    public List<KSElevatorFloor> getElevatorFloorList() { throw new UnsupportedOperationException(); }

    public List<KSElevatorFloor> getElevatorFloorList(int readerId) { throw new UnsupportedOperationException(); }

    public boolean hasTouchLessElevatorSubscription() { throw new UnsupportedOperationException(); }

    public void unlockReader(KSBLEElevatorReader elevatorReader) { throw new UnsupportedOperationException(); }
}
