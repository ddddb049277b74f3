// Working replacement of the Dallanex SDK's reader exchange (not the vendor's code): one command written to a reader
// over BLE GATT (its command characteristic) and the reader's one-byte answer, notified on its answer characteristic.
package com.dallanex.kastlesdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.logging.KSLogger;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class KSBLEReaderConnection extends BluetoothGattCallback {
    public static final UUID SERVICE_UUID = UUID.fromString("6d0a1c00-3b5e-4f7a-9c21-d411a5e0b100");
    public static final UUID COMMAND_UUID = UUID.fromString("6d0a1c00-3b5e-4f7a-9c21-d411a5e0b101");
    public static final UUID ANSWER_UUID = UUID.fromString("6d0a1c00-3b5e-4f7a-9c21-d411a5e0b102");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Command codes: the first byte of a command; the reader id and a floor id (0 for none) follow, 4 bytes each. */
    public static final byte UNLOCK = 1, INTENT_UNLOCK = 2, DESTINATION_FLOOR = 3;
    /** The reader's answer: its access state, GRANTED or DENIED. */
    public static final int GRANTED = 1, DENIED = 2;
    private static final String TAG = "KSBLEReaderConnection";

    interface Listener {
        void onAnswer(int state);

        void onFailure(String message);
    }

    private final byte[] mCommand;
    private final Listener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDone;

    private KSBLEReaderConnection(byte[] command, Listener listener) {
        mCommand = command;
        mListener = listener;
    }

    /** Connects to the reader at this address, writes the command and hands its answer to the listener (main thread). */
    static void send(Context context, String address, byte code, int readerId, int floorId, Listener listener) {
        byte[] command = ByteBuffer.allocate(9).put(code).putInt(readerId).putInt(floorId).array();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        device.connectGatt(context, false, new KSBLEReaderConnection(command, listener), BluetoothDevice.TRANSPORT_LE);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            DallanexManager.getInstance().reportBLEFailure(DallanexManager.RESTART_PROCESS_ON_GATT_CONNECTION_FAILED,
                    "GATT connection failed with status " + status);
            finish(gatt, 0, "Could not connect to the reader");
        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            finish(gatt, 0, "The reader disconnected before answering");
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
            finish(gatt, 0, "The reader has no unlock service");
            return;
        }
        BluetoothGattCharacteristic answer = service.getCharacteristic(ANSWER_UUID);
        gatt.setCharacteristicNotification(answer, true);
        BluetoothGattDescriptor descriptor = answer.getDescriptor(CLIENT_CONFIG_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        BluetoothGattCharacteristic command = descriptor.getCharacteristic().getService().getCharacteristic(COMMAND_UUID);
        command.setValue(mCommand);
        if (status != BluetoothGatt.GATT_SUCCESS || !gatt.writeCharacteristic(command)) {
            finish(gatt, 0, "The reader refused the command");
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if (ANSWER_UUID.equals(characteristic.getUuid()) && value != null && value.length > 0) {
            finish(gatt, value[0], null);
        }
    }

    /** Reports once, the answer or the failure, and lets go of the reader. */
    private void finish(BluetoothGatt gatt, int state, String failure) {
        if (!mDone) {
            mDone = true;
            KSLogger.i(null, TAG, failure != null ? failure : "Reader answered " + state);
            mMainHandler.post(() -> {
                if (failure != null) mListener.onFailure(failure);
                else mListener.onAnswer(state);
            });
            gatt.disconnect();
        }
        gatt.close();
    }
}
