// Working replacement of a Dallanex SDK model (not the vendor's code): the floor a beacon marks.

package com.dallanex.kastlesdk.services.api.model.response;

import com.google.gson.annotations.SerializedName;

public class KSBeaconFloor {
    @SerializedName("buttonLabel")
    private String floorLabel;
    private int floorNumber;
    private String floorDescription;
    private int floorId;

    public String getFloorLabel() { return floorLabel; }
    public int getFloorNumber() { return floorNumber; }
    public String getFloorDescription() { return floorDescription; }
    public int getFloorId() { return floorId; }
}
