// Working replacement of a Dallanex SDK model (not the vendor's code): the answer to an elevator call: direction, source and destination floors.

package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;

public class KSCallElevator {
    private String direction;
    private KSElevatorFloor sourceFloor;
    private KSElevatorFloor destinationFloor;

    public String getDirection() { return direction; }
    public void setDirection(String direction) { this.direction = direction; }
    public KSElevatorFloor getSourceFloor() { return sourceFloor; }
    public void setSourceFloor(KSElevatorFloor sourceFloor) { this.sourceFloor = sourceFloor; }
    public KSElevatorFloor getDestinationFloor() { return destinationFloor; }
    public void setDestinationFloor(KSElevatorFloor destinationFloor) { this.destinationFloor = destinationFloor; }
}
