// Working replacement of a Dallanex SDK model (not the vendor's code): the description of the elevator car a destination-dispatch call assigned.

package com.dallanex.kastlesdk.services.api.model.networkresponse;

public class KSDDElevatorDescription {
    private String description;

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
