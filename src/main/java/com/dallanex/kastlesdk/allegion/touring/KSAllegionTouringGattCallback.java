/*
 * Runs one Bluetooth LE session with a lock reader. After connecting it raises the MTU, discovers
 * the data service, and registers four characteristics in a chain. It then answers the reader's
 * challenge with an authentication command. Once a reply contains the device serial number, it
 * sends either tour data directly, or a config command followed by schedule and tour data on each
 * acknowledgement. Incoming messages arrive as a length header, then data chunks gathered into
 * mRxBuffer, then a CRC that is checked and answered with a negative ack when it fails. Receive
 * state, auth counters and mNextCommand live in this object's fields, while the current command,
 * acknowledgement counts and gatt are shared through the data model singleton.
 */
package com.dallanex.kastlesdk.allegion.touring;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.allegion.touring.commands.KSAllegionTourAuthenticationCommand;
import com.dallanex.kastlesdk.allegion.touring.commands.KSAllegionTourConfigCommand;
import com.dallanex.kastlesdk.allegion.touring.commands.KSAllegionTourDataCommand;
import com.dallanex.kastlesdk.allegion.touring.commands.KSAllegionTourScheduleCommand;
import com.dallanex.kastlesdk.allegion.touring.constants.KSAllegionTourCommand;
import com.dallanex.kastlesdk.logging.KSLogger;

public class KSAllegionTouringGattCallback extends BluetoothGattCallback {

    /**
     * Data service found by discovery and also stored in the model. It stays null until discovery
     * succeeds, and the CRC handler later uses it to find the ack characteristic for negative
     * acks.
     */
    private BluetoothGattService mDataService;
    /**
     * Set when the first authenticated reply containing the serial number starts the command
     * sequence, so later replies of that kind cannot start it again.
     */
    private boolean mIsServerCommandWritten;
    /**
     * Counts authentication commands. The first challenge raises it to 1, and each failed reply
     * raises it again, so a resend happens only while it is at most 2: one resend in total.
     */
    private int mAuthCommandWritten;
    /**
     * Lets only one authentication command go out for challenge packets. The shown code only ever
     * sets it to true.
     */
    private boolean mIsAuthenticationInProgress;

    /**
     * True from a retry request until the next disconnect callback, so that disconnect is absorbed
     * instead of being reported.
     */
    private boolean isRetryingInProgress;
    /**
     * Retries used for status 133 failures, capped at 5 by shouldRetryForConnection.
     */
    private int retryCounter;
    /**
     * Set on the first connect. Once true, later 133 failures are not retried.
     */
    private boolean isConnected;

    /**
     * Forces the session's first length header to be treated as a challenge.
     */
    private boolean mFirstConnection = true;

    private static final String TAG = KSAllegionTouringGattCallback.class.getName();

    /**
     * Holds the current message, sized from the length header and filled chunk by chunk.
     */
    private byte[] mRxBuffer;
    /**
     * Destination byte from the header. 10 goes to the challenge path, and 3 or 4 to the
     * authenticated-reply path.
     */
    private byte mRxDestination;
    /**
     * Expected message length, read from the first two header bytes.
     */
    private int mRxLength;
    /**
     * Bytes received for the current message, checked against mRxLength when the CRC arrives. It
     * is reset by every header.
     */
    private int mBytesRead = 0;

    /**
     * Hex of the latest data chunk. It feeds authentication commands and the serial check, and
     * while it is null incoming CRCs are ignored.
     */
    private String mChallengeData;

    /**
     * Command to send on the next reader acknowledgement: SCHEDULE after config, TOUR while chunks
     * remain, and NONE to stop.
     */
    private KSAllegionTourCommand mNextCommand = KSAllegionTourCommand.NONE;


    @Override
    public void onMtuChanged(final BluetoothGatt gatt, int mtu, int status) {
        boolean success = (status == BluetoothGatt.GATT_SUCCESS);
        KSLogger.i(null, TAG, "onMtuChanged : New MTU: " + mtu + " Status: " + status + " Succeed: " + success);
        // Whatever the MTU result, discovery starts from here on the background handler, so it
        // always follows the MTU exchange.
        KSAllegionTouringManager.getInstance().postRunnableOnBackgroundHandler(new Runnable() {
            @Override
            public void run() {
                gatt.discoverServices();
            }
        });
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        boolean success = (status == BluetoothGatt.GATT_SUCCESS);
        KSLogger.i(null, TAG, "onConnectionStateChange : Status: " + status + " Succeed: " + success);

        if (status != BluetoothGatt.GATT_SUCCESS) {
            // Only status 133 is retried. Other failure statuses are just logged and still reach
            // the state switch below. Before any connect this allows up to 5 retries. Beyond that,
            // or after a connection, it reports error 1.
            if (status == 133) {
                // Launch Retry For Connection
                if (shouldRetryForConnection()) {
                    // The stale gatt is closed before the manager retries with this same callback
                    // object.
                    if (gatt != null) closeGattConnection(gatt);
                    KSAllegionTouringManager.getInstance().retryForConnection(this);
                    // Marks that the coming disconnect belongs to the retry rather than to the end
                    // of the session.
                    isRetryingInProgress = true;
                    KSLogger.i(null, TAG, "Retrying for Connection and retry counter is : " + retryCounter);
                } else {
                    onReaderConfigureError(1, R.string.error_touring_ble_connection);
                }
            }
        }

        switch (newState) {
            // Connected
            case BluetoothGatt.STATE_CONNECTED:
                KSLogger.i(null, TAG, "onConnectionStateChange : BluetoothGatt.STATE_CONNECTED");
                // Progress goes 0.1 on connect, 0.2 after discovery and 0.3 once all registrations
                // finish.
                updateProgress(0.1f, "Connected");
                isConnected = true;
                if (gatt != null) {
                    // Stored in the model so commands built elsewhere can write through this
                    // connection.
                    KSAllegionTouringDataModel.getInstance().setBluetoothGatt(gatt);
                    KSAllegionTouringManager.getInstance().postRunnableOnBackgroundHandler(new Runnable() {
                        @Override
                        public void run() {
                            // A 256-byte MTU is requested on the background handler. onMtuChanged
                            // continues the chain.
                            gatt.requestMtu(256);
                        }
                    });
                }
                break;

            // Disconnected
            case BluetoothGatt.STATE_DISCONNECTED:
                KSLogger.i(null, TAG, "onConnectionStateChange : BluetoothGatt.STATE_DISCONNECTED");
                gatt.close();

                // A disconnect caused by a retry only clears the flag, and the new attempt carries
                // on.
                if (isRetryingInProgress) {
                    isRetryingInProgress = false;
                } else {
                    KSAllegionTouringDataModel.getInstance().setBluetoothGatt(null);
                    // For example, with total 5 and processed 3, error 4 is reported before
                    // onDeviceDisconnected. When all were acknowledged, only onDeviceDisconnected
                    // is called.
                    if (KSAllegionTouringDataModel.getInstance().getProcessedAcknowledgementCount() <
                            KSAllegionTouringDataModel.getInstance().getTotalAcknowledgementCount()) {
                        KSLogger.i(null, TAG, "Processed Acknowledgement Count is less than Total Acknowledgement Count - Sending Disconnect Error.");
                        onReaderConfigureError(4, R.string.error_touring_ble_communication);
                    }
                    KSAllegionTouringManager.getInstance().onDeviceDisconnected();
                }
                break;

            // Connecting / Disconnecting
            case BluetoothGatt.STATE_CONNECTING:
            case BluetoothGatt.STATE_DISCONNECTING:
                break;
        }
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        KSAllegionTouringManager.getInstance().postRunnableOnBackgroundHandler(new Runnable() {
            @Override
            public void run() {
                boolean success = (status == BluetoothGatt.GATT_SUCCESS);
                KSLogger.i(null, TAG, "onServicesDiscovered : Status: " + status + " Succeed: " + success);
                // A failed discovery or a missing data service reports error 4. Otherwise
                // registration starts with the length characteristic (…1505).
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    onReaderConfigureError(4, R.string.error_touring_ble_communication);
                    return;
                }

                mDataService = gatt.getService(KSAllegionTouringDataModel.UUID_DATA_TRANSACTION_SERVICE);
                KSAllegionTouringDataModel.getInstance().setDataService(mDataService);

                if (mDataService == null) {
                    onReaderConfigureError(4, R.string.error_touring_ble_communication);
                } else {
                    updateProgress(0.2f, "Service Discovered.");
                    BluetoothGattCharacteristic characteristic = mDataService.getCharacteristic(KSAllegionTouringDataModel.UUID_TX_LENGTH_CHARACTERISTIC);
                    characteristicRegistration(characteristic, gatt);

                    KSLogger.i(null, TAG, "onServicesDiscovered : TX_LENGTH_CHARACTERISTIC Set Characteristic Notification Started.");
                }
            }
        });
    }


    @Override
    public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
        KSAllegionTouringManager.getInstance().postRunnableOnBackgroundHandler(new Runnable() {
            @Override
            public void run() {

                // Upper-cased because java.util.UUID prints lower case while the case labels are
                // upper case.
                String characteristicUuid = descriptor.getCharacteristic().getUuid().toString().toUpperCase();

                // Each finished descriptor write starts the next registration here, so the writes
                // run one at a time in the order …1505, …1506, …1507, …1504. The status is not
                // checked, and unknown UUIDs are ignored.
                switch (characteristicUuid) {
                    // Characteristic Registration Sequence
                    // 1. Register TX Length
                    // 2. Register TX Data
                    // 3. Register TX CRC
                    // 4. Register RX ACK
                    case "52052C11-E701-4782-99F5-8CE88DBB1504": {
                        KSLogger.i(null, TAG, "OnDescriptorWrite : RX_ACK_CHARACTERISTIC Set Characteristic Notification Done.");
                        updateProgress(0.3f, "Characteristic Registered.");
                        break;
                    }

                    case "52052C11-E701-4782-99F5-8CE88DBB1505": {
                        KSLogger.i(null, TAG, "OnDescriptorWrite : TX_LENGTH_CHARACTERISTIC Set Characteristic Notification Done.");
                        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic().getService().getCharacteristic(KSAllegionTouringDataModel.UUID_TX_DATA_CHARACTERISTIC);
                        characteristicRegistration(characteristic, gatt);
                        KSLogger.i(null, TAG, "OnDescriptorWrite : TX_DATA_CHARACTERISTIC Set Characteristic Notification Started.");
                        break;
                    }

                    case "52052C11-E701-4782-99F5-8CE88DBB1506": {
                        KSLogger.i(null, TAG, "OnDescriptorWrite : TX_DATA_CHARACTERISTIC Set Characteristic Notification Done.");
                        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic().getService().getCharacteristic(KSAllegionTouringDataModel.UUID_TX_CRC_CHARACTERISTIC);
                        characteristicRegistration(characteristic, gatt);
                        KSLogger.i(null, TAG, "OnDescriptorWrite : TX_CRC_CHARACTERISTIC Set Characteristic Notification Started.");
                        break;
                    }

                    case "52052C11-E701-4782-99F5-8CE88DBB1507": {
                        KSLogger.i(null, TAG, "OnDescriptorWrite : TX_CRC_CHARACTERISTIC Set Characteristic Notification Done.");
                        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic().getService().getCharacteristic(KSAllegionTouringDataModel.UUID_RX_ACK_CHARACTERISTIC);
                        characteristicRegistration(characteristic, gatt);
                        KSLogger.i(null, TAG, "OnDescriptorWrite : RX_ACK_CHARACTERISTIC Set Characteristic Notification Started.");
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Runs on the callback's own thread, not the background handler, and the status is not
        // checked.
        String characteristicUuid = characteristic.getUuid().toString().toUpperCase();
        KSLogger.d(null, TAG, "onCharacteristicWrite : " + characteristicUuid);
        // Writes to …1501, …1502 and …1503 mark the model's current command as confirmed. A write
        // to …1508 is only logged.
        switch (characteristicUuid) {
            case "52052C11-E701-4782-99F5-8CE88DBB1501":
                KSLogger.d(null, TAG, "onCharacteristicWrite : " + characteristicUuid);
                KSLogger.i(null, TAG, "onCharacteristicWrite : " + KSAllegionTouringDataModel.getInstance().getCurrentTourCommand().getCommandName() + " - Confirmation Received on Rx Length Written.");
                KSAllegionTouringDataModel.getInstance().getCurrentTourCommand().setCharacteristicWriteConfirmation(true);
                break;

            case "52052C11-E701-4782-99F5-8CE88DBB1502":
                KSLogger.i(null, TAG, "onCharacteristicWrite : " + KSAllegionTouringDataModel.getInstance().getCurrentTourCommand().getCommandName() + " - Confirmation Received on Rx Data Written.");
                KSAllegionTouringDataModel.getInstance().getCurrentTourCommand().setCharacteristicWriteConfirmation(true);
                break;

            case "52052C11-E701-4782-99F5-8CE88DBB1503":
                KSLogger.i(null, TAG, "onCharacteristicWrite : " + KSAllegionTouringDataModel.getInstance().getCurrentTourCommand().getCommandName() + " - Confirmation Received on Rx CRC Written.");
                KSAllegionTouringDataModel.getInstance().getCurrentTourCommand().setCharacteristicWriteConfirmation(true);
                break;

            case "52052C11-E701-4782-99F5-8CE88DBB1508":
                KSLogger.i(null, TAG, "onCharacteristicWrite : We ACKed Lock");
                break;
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        KSLogger.i(null, TAG, "OnCharacteristicChanged - Invoked");
        // Not posted to the background handler. Only the data case below takes a lock.
        String uuid = characteristic.getUuid().toString().toUpperCase();
        switch (uuid) {
            case "52052C11-E701-4782-99F5-8CE88DBB1504":
                KSLogger.i(null, TAG, "OnCharacteristicChanged - UUID_RX_ACK_CHARACTERISTIC");
                String data = KSAllegionTouringHelper.bytesToHexString(characteristic.getValue());
                KSLogger.i(null, TAG, "OnCharacteristicChanged - Allegion Reader sent Acknowledgement as " + data);

                // Only an "01" value counts as processed. Any other value still falls through to
                // the next-command dispatch.
                if (data.equals("01")) {
                    int processedACKCount = KSAllegionTouringDataModel.getInstance().getProcessedAcknowledgementCount();
                    KSAllegionTouringDataModel.getInstance().setProcessedAcknowledgementCount(++processedACKCount);
                    KSLogger.i(null, TAG, "Total Acknowledgement Count : " + KSAllegionTouringDataModel.getInstance().getTotalAcknowledgementCount());
                    KSLogger.i(null, TAG, "Processed Acknowledgement Count : " + processedACKCount);
                    // When the count reaches the total, the connection closes and success is
                    // reported. The break here leaves the outer switch, so nothing further is
                    // sent. For example, with a total of 3 the third "01" ends the session.
                    if (processedACKCount == KSAllegionTouringDataModel.getInstance().getTotalAcknowledgementCount()) {
                        KSLogger.i(null, TAG, "Acknowledgement Count == Total Acknowledgement Count");
                        closeGattConnection(gatt);
                        KSAllegionTouringManager.getInstance().onReaderConfigureSuccess();
                        break;
                    }
                }

                // SCHEDULE sends the schedule and moves to TOUR. TOUR sends the next chunk group
                // and stays TOUR while pending data exists, then becomes NONE. NONE sends nothing.
                switch (mNextCommand) {
                    case SCHEDULE:
                        KSAllegionTourScheduleCommand scheduleCommand = new KSAllegionTourScheduleCommand();
                        KSAllegionTouringDataModel.getInstance().setCurrentTourCommand(scheduleCommand);
                        scheduleCommand.execute();
                        mNextCommand = KSAllegionTourCommand.TOUR;
                        break;

                    case TOUR:
                        KSAllegionTourDataCommand tourDataCommand = new KSAllegionTourDataCommand(
                                KSAllegionTouringDataModel.getInstance().getNextAllegionTourDataChunks());
                        KSAllegionTouringDataModel.getInstance().setCurrentTourCommand(tourDataCommand);
                        tourDataCommand.execute();

                        mNextCommand = (KSAllegionTouringDataModel.getInstance().isPendingTouringDataExists()) ?
                                KSAllegionTourCommand.TOUR : KSAllegionTourCommand.NONE;
                        break;

                    default:
                        break;
                }
                break;

            case "52052C11-E701-4782-99F7-8CE88DBB1502":
                KSLogger.i(null, TAG, "OnCharacteristicChanged - UUID_CONFIG_CHARACTERISTIC");
                KSLogger.i(null, TAG, "OnCharacteristicChanged: " + characteristic.getUuid().toString().toUpperCase() + " : " + characteristic.getValue().toString());
                break;

            case "52052C11-E701-4782-99F5-8CE88DBB1505":
                KSLogger.i(null, TAG, "OnCharacteristicChanged - UUID_TX_LENGTH_CHARACTERISTIC");
                byte[] buffer = characteristic.getValue();
                // Header bytes 0 and 1 form a big-endian length, and byte 3 is the destination.
                // For example, 0x01 0x2C gives 300. A header shorter than 4 bytes keeps the
                // previous length and destination.
                if (characteristic.getValue().length >= 4) {
                    mRxLength = ((buffer[0] & 0xff) << 8 | (buffer[1] & 0xff));
                    byte reserved = buffer[2];
                    mRxDestination = buffer[3];
                }
                // On the first connection the packet is always treated as a challenge.
                if (mFirstConnection && mRxDestination != 10) {
                    KSLogger.i(null, TAG, "OnCharacteristicChanged - Lock really meant to say that it is a challenge... changing ");
                    mRxDestination = 10;
                }
                mFirstConnection = false;

                // Initialize mRxBuffer - Buffer size based on Rx Length
                mRxBuffer = new byte[mRxLength];
                mBytesRead = 0;
                break;

            case "52052C11-E701-4782-99F5-8CE88DBB1506":
                // Serialises the data handling on this object's monitor. Other cases of this
                // method don't take the lock.
                synchronized (this) {
                    KSLogger.i(null, TAG, "OnCharacteristicChanged - UUID_TX_DATA_CHARACTERISTIC");
                    mChallengeData = KSAllegionTouringHelper.bytesToHexString(characteristic.getValue());
                    KSLogger.i(null, TAG, mChallengeData);
                    KSLogger.i(null, TAG, "OnCharacteristicChanged: Lock Sent - Data - " + mChallengeData);

                    // Status replies end handling here, before any copy or reply.
                    if (onChallengeReceived(mChallengeData)) return;

                    // Copy the received chunk into mRxBuffer
                    int chunkSize = (mRxLength > mBytesRead + 20) ? 20 : mRxLength - mBytesRead;
                    // Cap at the received packet length,
                    // for cases at end of full packet where the packet is shorter than the chunk size
                    if (chunkSize > characteristic.getValue().length) chunkSize = characteristic.getValue().length;
                    // The copy is skipped when there is no buffer yet or it would run past the
                    // buffer end.
                    if (mRxBuffer != null && chunkSize > 0 && mBytesRead + chunkSize <= mRxBuffer.length) {
                        System.arraycopy(characteristic.getValue(), 0, mRxBuffer, mBytesRead, chunkSize);
                    }
                    // Counts the full received length, not chunkSize.
                    mBytesRead += characteristic.getValue().length;

                    // Challenge packet: answer with the authentication command.
                    if (mRxDestination == 10) {
                        KSLogger.i(null, TAG, "OnCharacteristicChanged: Challenge data......");

                        KSLogger.i(null, TAG, "OnCharacteristicChanged: AuthChallenge found, write security token");
                        // The challenge hex is sent as an authentication command with a false
                        // flag, at most once while the guard stays set.
                        if (!mIsAuthenticationInProgress) {
                            mIsAuthenticationInProgress = true;

                            // Increment Auth Command Count
                            ++mAuthCommandWritten;

                            KSAllegionTourAuthenticationCommand authenticationCommand = new KSAllegionTourAuthenticationCommand(mChallengeData, false);
                            KSAllegionTouringDataModel.getInstance().setCurrentTourCommand(authenticationCommand);
                            authenticationCommand.execute();
                        }
                    } else if (mRxDestination == 4 || mRxDestination == 3) {
                        KSLogger.i(null, TAG, "OnCharacteristicChanged: Authenticated...... " + mRxDestination);
                        // At this point we are authenticated to start writing command to lock.
                        KSLogger.i(null, TAG, "Challange Data : " + mChallengeData);
                        KSLogger.i(null, TAG, "*************************************************" + mChallengeData);
                        KSLogger.i(null, TAG, KSAllegionTouringDataModel.getInstance().getBLEDevice().getSerialNumber());
                        KSLogger.i(null, TAG, KSAllegionTouringDataModel.getInstance().getReaderData().getSerialNumber());
                        KSLogger.i(null, TAG, "*** Compare ***" + mChallengeData.toLowerCase().contains(KSAllegionTouringDataModel.getInstance().getBLEDevice().getSerialNumber().toLowerCase()) + "mIsServerCommandWritten : " + mIsServerCommandWritten);

                        // Success needs the reply hex to contain the device serial number,
                        // compared case-insensitively. Any later reply of this kind, after the
                        // first command, falls to the else branch.
                        if (!mIsServerCommandWritten && mChallengeData.toLowerCase().contains(KSAllegionTouringDataModel.getInstance().getBLEDevice().getSerialNumber().toLowerCase())) {
                            mIsServerCommandWritten = true;
                            KSLogger.i(null, TAG, "OnCharacteristicChanged: Authenticated, writing server command to open door:");
                            // A prospect lease holder goes straight to tour data. Others get a
                            // config command, and SCHEDULE waits for the next acknowledgement.
                            if (KSAllegionTouringDataModel.getInstance().isProspectLeaseHolderUser()) {
                                KSAllegionTourDataCommand tourDataCommand = new KSAllegionTourDataCommand(
                                        KSAllegionTouringDataModel.getInstance().getNextAllegionTourDataChunks());
                                KSAllegionTouringDataModel.getInstance().setCurrentTourCommand(tourDataCommand);
                                tourDataCommand.execute();

                                mNextCommand = (KSAllegionTouringDataModel.getInstance().isPendingTouringDataExists()) ?
                                        KSAllegionTourCommand.TOUR : KSAllegionTourCommand.NONE;

                            } else {
                                KSLogger.i(null, TAG, "OnCharacteristicChanged: Write Config:");
                                KSAllegionTourConfigCommand tourConfigCommand = new KSAllegionTourConfigCommand();
                                KSAllegionTouringDataModel.getInstance().setCurrentTourCommand(tourConfigCommand);
                                tourConfigCommand.execute();
                                mNextCommand = KSAllegionTourCommand.SCHEDULE;
                            }

                        } else {
                            // Resets the processed count and resends authentication with a true
                            // flag. Given the counter, this happens at most once after the first
                            // challenge.
                            if (++mAuthCommandWritten <= 2) {
                                KSLogger.i(null, TAG, "OnCharacteristicChanged: Authentication Failed, Retry...");
                                mIsAuthenticationInProgress = true;
                                KSAllegionTouringDataModel.getInstance().setProcessedAcknowledgementCount(0);
                                KSAllegionTourAuthenticationCommand authenticationCommand = new KSAllegionTourAuthenticationCommand(mChallengeData, true);
                                KSAllegionTouringDataModel.getInstance().setCurrentTourCommand(authenticationCommand);
                                authenticationCommand.execute();
                            }
                        }
                    }
                }
                break;
            case "52052C11-E701-4782-99F5-8CE88DBB1507":
                KSLogger.i(null, TAG, "OnCharacteristicChanged - UUID_TX_CRC_CHARACTERISTIC");
                KSLogger.i(null, TAG, "OnCharacteristicChanged: Lock Sent - Data - ");

                // A CRC that arrives before any data is ignored.
                if (mChallengeData == null) return;

                // Each failed check writes a single byte to the ack characteristic without a
                // response: 04 for too many bytes, 03 for too few, 02 for a CRC mismatch. A match
                // writes nothing.
                if (mBytesRead > mRxLength) {
                    KSLogger.i(null, TAG, "OnCharacteristicChanged - mBytesRead > mRxLength : NAK - too much data");
                    BluetoothGattCharacteristic ackCharacteristic = mDataService.getCharacteristic(KSAllegionTouringDataModel.UUID_TX_ACK_CHARACTERISTIC);
                    ackCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    ackCharacteristic.setValue(KSAllegionTouringHelper.hexStringToByteArray("04"));
                    gatt.writeCharacteristic(ackCharacteristic);
                } else if (mBytesRead < mRxLength) {
                    KSLogger.i(null, TAG, "OnCharacteristicChanged - mBytesRead < mRxLength : NAK - not enough data");
                    BluetoothGattCharacteristic ackCharacteristic = mDataService.getCharacteristic(KSAllegionTouringDataModel.UUID_TX_ACK_CHARACTERISTIC);
                    ackCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    ackCharacteristic.setValue(KSAllegionTouringHelper.hexStringToByteArray("03"));
                    gatt.writeCharacteristic(ackCharacteristic);
                } else {
                    // The CRC16 covers mBytesRead bytes of the buffer. The received CRC is the
                    // first two bytes, big-endian, cast to short so signs compare; for example,
                    // 0xAB 0xCD gives (short) 0xABCD. A value shorter than 2 bytes counts as a
                    // mismatch.
                    short myCrc = KSAllegionTouringHelper.generateCrc16(mRxBuffer, mBytesRead);
                    byte[] thisCrc = new byte[characteristic.getValue().length];
                    System.arraycopy(characteristic.getValue(), 0, thisCrc, 0, characteristic.getValue().length);
                    boolean crcMatches = thisCrc.length >= 2
                            && myCrc == (short) ((thisCrc[0] & 0xff) << 8 | (thisCrc[1] & 0xff));
                    if (!crcMatches) {
                        KSLogger.i(null, TAG, "OnCharacteristicChanged - myCrc != crc");
                        BluetoothGattCharacteristic ackCharacteristic = mDataService.getCharacteristic(KSAllegionTouringDataModel.UUID_TX_ACK_CHARACTERISTIC);
                        ackCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        ackCharacteristic.setValue(KSAllegionTouringHelper.hexStringToByteArray("02"));
                        gatt.writeCharacteristic(ackCharacteristic);
                    } else {
                        KSLogger.i(null, TAG, "OnCharacteristicChanged - myCrc == crc");
                    }
                }
                break;
        }
    }

    private void characteristicRegistration(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt) {
        // Enables local delivery, then writes the client config descriptor, and the result arrives
        // in onDescriptorWrite. The data characteristic (…1506) gets notifications and every other
        // characteristic gets indications. The UUID compare ignores case.
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(KSAllegionTouringDataModel.UUID_GATT_CHARACTERISTIC_CLIENT_CONFIG);
        characteristic.addDescriptor(descriptor);

        if (characteristic.getUuid().toString().toLowerCase().equals("52052C11-E701-4782-99F5-8CE88DBB1506".toLowerCase()))
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        else
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    // Returns true when the received data is a lock status reply instead of challenge data.
    private boolean onChallengeReceived(String challengeData) {
        KSLogger.i(null, TAG, "OnChallengeReceived : ChallengeData - " + challengeData);
        // ACED and FAIL report error 3 and then fall through to return true, while ACEF returns
        // true silently. True makes the caller skip buffering and any reply.
        switch (challengeData.toUpperCase()) {
            case "ACED":
            case "FAIL":
                onReaderConfigureError(3, R.string.error_touring_authentication_failure);
            case "ACEF":
                return true;
            default:
                return false;
        }
    }

    private void updateProgress(float progress, String message) {
        // Stores the progress in the model and forwards it with the message to the manager.
        KSAllegionTouringDataModel.getInstance().setCurrentTouringProgress(progress);
        KSAllegionTouringManager.getInstance().onReaderConfigureProgressUpdate(progress, message);
    }

    private void onReaderConfigureError(int errorCode, int errorMessageId) {
        Context context = DallanexManager.getInstance().getAppContext();
        // Without an app context the message is null, but the error is still passed to the
        // manager.
        String message = (context != null) ? context.getString(errorMessageId) : null;
        KSAllegionTouringManager.getInstance().onReaderConfigureError(errorCode, message);
    }

    private boolean shouldRetryForConnection() {
        // Each true answer uses up one retry. For example, counter 4 gives true and becomes 5, and
        // the next call returns false. Once connected it is always false.
        if (!isConnected && retryCounter < 5) {
            retryCounter++;
            return true;
        }
        return false;
    }

    private void closeGattConnection(final BluetoothGatt bluetoothGatt) {
        // A null gatt is ignored. Otherwise it posts to the background handler with a delay
        // argument of 20, then disconnects, pauses 200 ms and closes, logging any interruption.
        if (bluetoothGatt == null) return;
        KSAllegionTouringManager.getInstance().postRunnableOnBackgroundHandler(new Runnable() {
            @Override
            public void run() {
                bluetoothGatt.disconnect();
                try {
                    Thread.sleep(200);
                } catch (Exception ex) {
                    KSLogger.exception(null, TAG, ex);
                }
                bluetoothGatt.close();
            }
        }, 20);
    }

}
