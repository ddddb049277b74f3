// Working replacement of a Dallanex SDK model (not the vendor's code): a building with elevators, its default floor and floors.

package com.dallanex.kastlesdk.services.api.model.response;

import java.util.List;

public class KSElevatorBuilding {
    private int buildingId;
    private String buildingNumber;
    private boolean defaultBuilding;
    private KSElevatorFloor defaultFloor;
    private List<KSElevatorFloor> elevatorFloorList;

    public int getBuildingId() { return buildingId; }
    public void setBuildingId(int buildingId) { this.buildingId = buildingId; }
    public String getBuildingNumber() { return buildingNumber; }
    public void setBuildingNumber(String buildingNumber) { this.buildingNumber = buildingNumber; }
    public boolean isDefaultBuilding() { return defaultBuilding; }
    public void setDefaultBuilding(boolean defaultBuilding) { this.defaultBuilding = defaultBuilding; }
    public KSElevatorFloor getDefaultFloor() { return defaultFloor; }
    public void setDefaultFloor(KSElevatorFloor defaultFloor) { this.defaultFloor = defaultFloor; }
    public List<KSElevatorFloor> getElevatorFloorList() { return elevatorFloorList; }
    public void setElevatorFloorList(List<KSElevatorFloor> elevatorFloorList) { this.elevatorFloorList = elevatorFloorList; }
}
