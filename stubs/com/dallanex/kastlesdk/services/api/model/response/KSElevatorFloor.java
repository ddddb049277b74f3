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
    public void setFloorCode(String floorCode) { this.floorCode = floorCode; }
    public String getButtonLabel() { return buttonLabel; }
    public void setButtonLabel(String buttonLabel) { this.buttonLabel = buttonLabel; }
    public Integer getFloorNumber() { return floorNumber; }
    public void setFloorNumber(Integer floorNumber) { this.floorNumber = floorNumber; }
    public boolean isDefaultFloor() { return defaultFloor; }
    public void setDefaultFloor(boolean defaultFloor) { this.defaultFloor = defaultFloor; }
    public boolean isDefaultDownFloor() { return defaultDownFloor; }
    public void setDefaultDownFloor(boolean defaultDownFloor) { this.defaultDownFloor = defaultDownFloor; }
}
