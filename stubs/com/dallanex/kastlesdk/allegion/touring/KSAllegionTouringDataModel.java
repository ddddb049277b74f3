// Working replacement of the Dallanex SDK's touring data model (not the vendor's code): the state of the tour in
// progress: GATT objects, current command, the lock, the reader's touring data and acknowledgement counts. The
// lock ACKs each packet: the authentication, then config and schedule, or for a prospect lease holder each packet of
// the tour data (up to TOUR_PACKET_SIZE bytes, as CHUNK_SIZE-byte chunks of hex).
package com.dallanex.kastlesdk.allegion.touring;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.dallanex.kastlesdk.allegion.touring.commands.KSAllegionTourBaseCommand;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel;

import org.json.JSONObject;

import java.util.ArrayList;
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

    public static final int CHUNK_SIZE = 20;
    public static final int TOUR_PACKET_SIZE = 60;

    private static KSAllegionTouringDataModel sInstance;

    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattService mDataService;
    private KSAllegionTourBaseCommand mCurrentTourCommand;
    private KSBLEReaderModel mBLEDevice;
    private KSBLEReaderModel mReaderData;
    private String mSecurityToken;
    private String mConfigData;
    private String mScheduleData;
    private final List<List<String>> mTourDataPackets = new ArrayList<>();
    private int mNextTourDataPacket;
    private volatile int mProcessedAcknowledgementCount;
    private int mTotalAcknowledgementCount;
    private boolean mProspectLeaseHolderUser;

    public static synchronized KSAllegionTouringDataModel getInstance() {
        if (sInstance == null) {
            sInstance = new KSAllegionTouringDataModel();
        }
        return sInstance;
    }

    /** A new tour: the lock's BLE device (the reader in range), the reader's touring data from the cloud, the user. */
    public synchronized void startTour(KSBLEReaderModel bleDevice, JSONObject touring, boolean prospectLeaseHolderUser) {
        mBluetoothGatt = null;
        mDataService = null;
        mCurrentTourCommand = null;
        mBLEDevice = bleDevice;
        mReaderData = new KSBLEReaderModel();
        mReaderData.setReaderId(bleDevice.getReaderId());
        mReaderData.setSerialNumber(bleDevice.getSerialNumber());
        mSecurityToken = touring.optString("securityToken");
        mConfigData = touring.optString("config");
        mScheduleData = touring.optString("schedule");
        String tourData = touring.optString("tourData");
        mTourDataPackets.clear();
        for (int packet = 0; packet < tourData.length(); packet += 2 * TOUR_PACKET_SIZE) {
            List<String> chunks = new ArrayList<>();
            int end = Math.min(tourData.length(), packet + 2 * TOUR_PACKET_SIZE);
            for (int chunk = packet; chunk < end; chunk += 2 * CHUNK_SIZE) {
                chunks.add(tourData.substring(chunk, Math.min(end, chunk + 2 * CHUNK_SIZE)));
            }
            mTourDataPackets.add(chunks);
        }
        mNextTourDataPacket = 0;
        mProcessedAcknowledgementCount = 0;
        mTotalAcknowledgementCount = 1 + (prospectLeaseHolderUser ? mTourDataPackets.size() : 2);
        mProspectLeaseHolderUser = prospectLeaseHolderUser;
    }

    public synchronized BluetoothGatt getBluetoothGatt() { return mBluetoothGatt; }

    public synchronized void setBluetoothGatt(BluetoothGatt gatt) { mBluetoothGatt = gatt; }

    public synchronized BluetoothGattService getDataService() { return mDataService; }

    public synchronized void setDataService(BluetoothGattService service) { mDataService = service; }

    public int getProcessedAcknowledgementCount() { return mProcessedAcknowledgementCount; }

    public void setProcessedAcknowledgementCount(int count) { mProcessedAcknowledgementCount = count; }

    public int getTotalAcknowledgementCount() { return mTotalAcknowledgementCount; }

    public synchronized KSAllegionTourBaseCommand getCurrentTourCommand() { return mCurrentTourCommand; }

    public synchronized void setCurrentTourCommand(KSAllegionTourBaseCommand command) { mCurrentTourCommand = command; }

    /** The chunks of the next tour data packet. */
    public synchronized List<String> getNextAllegionTourDataChunks() {
        return mTourDataPackets.get(mNextTourDataPacket++);
    }

    public synchronized boolean isPendingTouringDataExists() {
        return mNextTourDataPacket < mTourDataPackets.size();
    }

    public KSBLEReaderModel getBLEDevice() { return mBLEDevice; }

    public KSBLEReaderModel getReaderData() { return mReaderData; }

    public String getSecurityToken() { return mSecurityToken; }

    public String getConfigData() { return mConfigData; }

    public String getScheduleData() { return mScheduleData; }

    public boolean isProspectLeaseHolderUser() { return mProspectLeaseHolderUser; }

    /** Nothing keeps the progress: the touring callback reports it to the touring manager, which logs it. */
    public void setCurrentTouringProgress(float progress) { }
}
