// Working replacement of a Dallanex SDK callback (not the vendor's code): BLE failures the SDK cannot recover from.
package com.dallanex.kastlesdk;

import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel;

public interface KSBLEFailureCallback {
    void onBLEProcessFailed(KSBLEReaderErrorModel bleErrorModel);
}
