// Working replacement of a Dallanex SDK model (not the vendor's code): an elevator floor: id, code, button label, number and default flags.

package com.dallanex.kastlesdk.services.api.model.response;

public class KSElevatorFloor {
    private int floorId;
    private String floorCode;
    private String buttonLabel;
    private Integer floorNumber;
    private boolean defaultFloor;
    private boolean defaultDownFloor;

    public int getFloorId() { return floorId; }
    public void setFloorId(int floorId) { this.floorId = floorId; }
    public String getFloorCode() { return floorCode; }
    public String getButtonLabel() { return buttonLabel; }
    public Integer getFloorNumber() { return floorNumber; }
    public boolean isDefaultFloor() { return defaultFloor; }
    public boolean isDefaultDownFloor() { return defaultDownFloor; }
}
