// Working replacement of the Dallanex SDK's touring data model (not the vendor's code): the state of the tour in
// progress: GATT objects, current command, the lock, the reader's touring data and acknowledgement counts.
package com.dallanex.kastlesdk.allegion.touring;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.dallanex.kastlesdk.allegion.touring.commands.KSAllegionTourBaseCommand;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel;

import java.util.List;
import java.util.UUID;

public class KSAllegionTouringDataModel {
    public static final UUID UUID_DATA_TRANSACTION_SERVICE = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1500");
    public static final UUID UUID_RX_LENGTH_CHARACTERISTIC = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1501");
    public static final UUID UUID_RX_DATA_CHARACTERISTIC = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1502");
    public static final UUID UUID_RX_CRC_CHARACTERISTIC = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1503");
    public static final UUID UUID_RX_ACK_CHARACTERISTIC = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1504");
    public static final UUID UUID_TX_LENGTH_CHARACTERISTIC = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1505");
    public static final UUID UUID_TX_DATA_CHARACTERISTIC = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1506");
    public static final UUID UUID_TX_CRC_CHARACTERISTIC = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1507");
    public static final UUID UUID_TX_ACK_CHARACTERISTIC = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1508");
    public static final UUID UUID_GATT_CHARACTERISTIC_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static KSAllegionTouringDataModel sInstance;

    public static synchronized KSAllegionTouringDataModel getInstance() {
        if (sInstance == null) {
            sInstance = new KSAllegionTouringDataModel();
        }
        return sInstance;
    }

    public void setBluetoothGatt(BluetoothGatt gatt) { throw new UnsupportedOperationException(); }

    public void setDataService(BluetoothGattService service) { throw new UnsupportedOperationException(); }

    public int getProcessedAcknowledgementCount() { throw new UnsupportedOperationException(); }

    public void setProcessedAcknowledgementCount(int count) { throw new UnsupportedOperationException(); }

    public int getTotalAcknowledgementCount() { throw new UnsupportedOperationException(); }

    public KSAllegionTourBaseCommand getCurrentTourCommand() { throw new UnsupportedOperationException(); }

    public void setCurrentTourCommand(KSAllegionTourBaseCommand command) { throw new UnsupportedOperationException(); }

    public List<String> getNextAllegionTourDataChunks() { throw new UnsupportedOperationException(); }

    public boolean isPendingTouringDataExists() { throw new UnsupportedOperationException(); }

    public KSBLEReaderModel getBLEDevice() { throw new UnsupportedOperationException(); }

    public KSBLEReaderModel getReaderData() { throw new UnsupportedOperationException(); }

    public boolean isProspectLeaseHolderUser() { throw new UnsupportedOperationException(); }

    public void setCurrentTouringProgress(float progress) { throw new UnsupportedOperationException(); }
}
