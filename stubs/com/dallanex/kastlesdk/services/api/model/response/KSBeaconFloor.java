// Working replacement of a Dallanex SDK model (not the vendor's code): the floor a beacon marks.

package com.dallanex.kastlesdk.services.api.model.response;

public class KSBeaconFloor {
    private String floorLabel;
    private int floorNumber;
    private String floorDescription;
    private int floorId;

    public String getFloorLabel() { return floorLabel; }
    public void setFloorLabel(String floorLabel) { this.floorLabel = floorLabel; }
    public int getFloorNumber() { return floorNumber; }
    public void setFloorNumber(int floorNumber) { this.floorNumber = floorNumber; }
    public String getFloorDescription() { return floorDescription; }
    public void setFloorDescription(String floorDescription) { this.floorDescription = floorDescription; }
    public int getFloorId() { return floorId; }
    public void setFloorId(int floorId) { this.floorId = floorId; }
}
