// Working replacement of a Dallanex SDK model (not the vendor's code): the elevator buildings with the user's default floors.

package com.dallanex.kastlesdk.services.api.model.response;

import java.util.List;

public class KSElevatorFloorPreferenceData {
    private List<KSElevatorBuilding> elevatorBuildings;

    public List<KSElevatorBuilding> getElevatorBuildings() { return elevatorBuildings; }
    public void setElevatorBuildings(List<KSElevatorBuilding> elevatorBuildings) { this.elevatorBuildings = elevatorBuildings; }
}
