// Working replacement of a Dallanex SDK model (not the vendor's code): a BLE reader in range: identity, mode, zone, door state, type and elevator floors.

package com.dallanex.kastlesdk.ble.model;

import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class KSBLEReaderModel {
    private int readerId;
    private String readerDesignator;
    private String macAddress;
    private String serialNumber;
    private int readerModeOfOperation;
    private int readerZone;
    private String description;
    @SerializedName("NCBLEIntentRequired")
    private boolean ncbleIntentRequired;
    private boolean doorOpened;
    private long doorOpenTime;
    private boolean readerTappingEnabled;
    private String readerTypeString;
    private int readerType;
    private String deviceType;
    private String readerModeOfOperationString;
    private boolean smartElevatorReader;
    private KSElevatorFloor currentDestinationFloor;
    private List<KSElevatorFloor> elevatorFloorList;
    private int readerRSSI;

    public int getReaderId() { return readerId; }
    public void setReaderId(int readerId) { this.readerId = readerId; }
    public String getReaderDesignator() { return readerDesignator; }
    public String getMacAddress() { return macAddress; }
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    public int getReaderModeOfOperation() { return readerModeOfOperation; }
    public int getReaderZone() { return readerZone; }
    public void setReaderZone(int readerZone) { this.readerZone = readerZone; }
    public String getDescription() { return description; }
    public boolean isNCBLEIntentRequired() { return ncbleIntentRequired; }
    public boolean isDoorOpened() { return doorOpened; }
    public void setDoorOpened(boolean doorOpened) { this.doorOpened = doorOpened; }
    public long getDoorOpenTime() { return doorOpenTime; }
    public void setDoorOpenTime(long doorOpenTime) { this.doorOpenTime = doorOpenTime; }
    public boolean isReaderTappingEnabled() { return readerTappingEnabled; }
    public void setReaderTappingEnabled(boolean readerTappingEnabled) { this.readerTappingEnabled = readerTappingEnabled; }
    public String getReaderTypeString() { return readerTypeString; }
    public int getReaderType() { return readerType; }
    public String getDeviceType() { return deviceType; }
    public String getReaderModeOfOperationString() { return readerModeOfOperationString; }
    public boolean isSmartElevatorReader() { return smartElevatorReader; }
    public KSElevatorFloor getCurrentDestinationFloor() { return currentDestinationFloor; }
    public void setCurrentDestinationFloor(KSElevatorFloor currentDestinationFloor) { this.currentDestinationFloor = currentDestinationFloor; }
    public List<KSElevatorFloor> getElevatorFloorList() { return elevatorFloorList; }
    public void setElevatorFloorList(List<KSElevatorFloor> elevatorFloorList) { this.elevatorFloorList = elevatorFloorList; }
    public int getReaderRSSI() { return readerRSSI; }
    public void setReaderRSSI(int readerRSSI) { this.readerRSSI = readerRSSI; }
}
