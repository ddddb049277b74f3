// Working replacement of a Dallanex SDK model (not the vendor's code): the building with its saved default floor.

package com.dallanex.kastlesdk.services.api.model.response;

public class KSSetElevatorFloorPreferenceData {
    private KSElevatorBuilding elevatorBuilding;
    private String successMessage;

    public KSElevatorBuilding getElevatorBuilding() { return elevatorBuilding; }
    public void setElevatorBuilding(KSElevatorBuilding elevatorBuilding) { this.elevatorBuilding = elevatorBuilding; }
    public String getSuccessMessage() { return successMessage; }
    public void setSuccessMessage(String successMessage) { this.successMessage = successMessage; }
}
