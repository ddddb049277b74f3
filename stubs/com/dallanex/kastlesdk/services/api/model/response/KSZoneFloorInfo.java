// Working replacement of a Dallanex SDK model (not the vendor's code): a floor of a zone's building.

package com.dallanex.kastlesdk.services.api.model.response;

public class KSZoneFloorInfo {
    private int buildingId;
    private int floorId;
    private String floorDescription;
    private int floorNumber;

    public int getBuildingId() { return buildingId; }
    public void setBuildingId(int buildingId) { this.buildingId = buildingId; }
    public int getFloorId() { return floorId; }
    public void setFloorId(int floorId) { this.floorId = floorId; }
    public String getFloorDescription() { return floorDescription; }
    public void setFloorDescription(String floorDescription) { this.floorDescription = floorDescription; }
    public int getFloorNumber() { return floorNumber; }
    public void setFloorNumber(int floorNumber) { this.floorNumber = floorNumber; }
}
