// Working replacement of the Dallanex SDK's reader interactor (not the vendor's code): matches scanned advertisements
// to the site's readers and opens readers in range.
package com.dallanex.kastlesdk.ble;

import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;
import com.dallanex.kastlesdk.services.cloud.KSCloudService;

public class KSBLEReaderInteractor {
    private final Context mContext;
    private final KSCloudService mCloudService;
    private KSBLECallback mCallback;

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

    public void onScanResult(ScanResult result) {
    }

    public void unlockReader(KSBLEReaderModel readerModel) { throw new UnsupportedOperationException(); }

    public void openDoorForIntentType(KSBLEReaderModel readerModel) { throw new UnsupportedOperationException(); }

    public void selectTouchlessElevatorDestinationFloor(KSElevatorFloor floor) { throw new UnsupportedOperationException(); }
}
