// Working replacement of a Dallanex SDK model (not the vendor's code): an elevator reader: its building, hallway or car kind and destination floor.

package com.dallanex.kastlesdk.ble.model;

import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;

public class KSBLEElevatorReader extends KSBLEReaderModel {
    private int buildingId;
    private boolean destinationDispatchHallwayReader;
    private boolean typeCIHallwayReader;
    private boolean typeCIElevatorCarReader;
    private KSElevatorFloor destinationFloor;

    public int getBuildingId() { return buildingId; }
    public boolean isDestinationDispatchHallwayReader() { return destinationDispatchHallwayReader; }
    public boolean isTypeCIHallwayReader() { return typeCIHallwayReader; }
    public boolean isTypeCIElevatorCarReader() { return typeCIElevatorCarReader; }
    public KSElevatorFloor getDestinationFloor() { return destinationFloor; }
    public void setDestinationFloor(KSElevatorFloor destinationFloor) { this.destinationFloor = destinationFloor; }
}
