// Working replacement of a Dallanex SDK touring command (not the vendor's code): common part of the commands written
// to an Allegion lock. A command's packet goes to the lock's RX characteristics on the touring background handler:
// its length header (length, reserved byte, command code), its data in 20-byte chunks and its CRC-16, each write
// waiting for its confirmation (onCharacteristicWrite).
package com.dallanex.kastlesdk.allegion.touring.commands;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringDataModel;
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringHelper;
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringManager;
import com.dallanex.kastlesdk.allegion.touring.constants.KSAllegionTourCommand;

import java.util.Arrays;
import java.util.UUID;

public abstract class KSAllegionTourBaseCommand {
    private static final long WRITE_TIMEOUT_MILLIS = 2000;
    private final KSAllegionTourCommand mCommand;
    private volatile boolean mCharacteristicWriteConfirmation;

    protected KSAllegionTourBaseCommand(KSAllegionTourCommand command) {
        mCommand = command;
    }

    public String getCommandName() {
        return mCommand.getCommandName();
    }

    public void setCharacteristicWriteConfirmation(boolean confirmation) {
        mCharacteristicWriteConfirmation = confirmation;
    }

    /** The packet's data. */
    protected abstract byte[] getPacket();

    public void execute() {
        KSAllegionTouringManager.getInstance().postRunnableOnBackgroundHandler(this::writePacket);
    }

    private void writePacket() {
        KSAllegionTouringDataModel model = KSAllegionTouringDataModel.getInstance();
        float progress = 0.3f + 0.7f * model.getProcessedAcknowledgementCount() / model.getTotalAcknowledgementCount();
        KSAllegionTouringManager.getInstance().onReaderConfigureProgressUpdate(progress, "Writing " + getCommandName());
        byte[] packet = getPacket();
        short crc = KSAllegionTouringHelper.generateCrc16(packet, packet.length);
        boolean written = write(KSAllegionTouringDataModel.UUID_RX_LENGTH_CHARACTERISTIC,
                new byte[] {(byte) (packet.length >> 8), (byte) packet.length, 0, (byte) mCommand.getCode()});
        for (int i = 0; written && i < packet.length; i += KSAllegionTouringDataModel.CHUNK_SIZE) {
            written = write(KSAllegionTouringDataModel.UUID_RX_DATA_CHARACTERISTIC,
                    Arrays.copyOfRange(packet, i, Math.min(packet.length, i + KSAllegionTouringDataModel.CHUNK_SIZE)));
        }
        if (!(written && write(KSAllegionTouringDataModel.UUID_RX_CRC_CHARACTERISTIC, new byte[] {(byte) (crc >> 8), (byte) crc}))) {
            KSAllegionTouringManager.getInstance().onReaderConfigureError(4,
                    DallanexManager.getInstance().getAppContext().getString(R.string.error_touring_ble_communication));
        }
    }

    private boolean write(UUID uuid, byte[] value) {
        BluetoothGatt gatt = KSAllegionTouringDataModel.getInstance().getBluetoothGatt();
        BluetoothGattService service = KSAllegionTouringDataModel.getInstance().getDataService();
        if (gatt == null || service == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        mCharacteristicWriteConfirmation = false;
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(value);
        if (!gatt.writeCharacteristic(characteristic)) {
            return false;
        }
        try {
            for (long waited = 0; !mCharacteristicWriteConfirmation && waited < WRITE_TIMEOUT_MILLIS; waited += 10) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return mCharacteristicWriteConfirmation;
    }
}
