// Working replacement of a Dallanex SDK callback (not the vendor's code): reader events of the BLE service.
package com.dallanex.kastlesdk.ble;

import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel;

public interface KSBLECallback {
    /** @deprecated use onBLEReaderScan */
    @Deprecated
    void onReaderProcessUpdate(KSBLEReaderModel bleReaderModel);

    /** @deprecated use onError */
    @Deprecated
    void notifyState(KSBLEReaderErrorModel bleReaderErrorModel);

    void onReaderUnlocked(KSBLEReaderModel readerModel);

    void onReaderAccessStateUpdate(KSBLEReaderModel readerModel, int state);

    void onBLEReaderScan(KSBLEReaderModel bleReaderModel);

    void onError(KSBLEReaderErrorModel bleReaderErrorModel);
}
