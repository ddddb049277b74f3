// Working replacement of a Dallanex SDK model (not the vendor's code): one digital key: its building id and address.

package com.dallanex.kastlesdk.services.api.model.response;

public class KSDigitalKeyModel {
    private int buildingID;
    private String buildingAddress;

    public int getBuildingID() { return buildingID; }
    public void setBuildingID(int buildingID) { this.buildingID = buildingID; }
    public String getBuildingAddress() { return buildingAddress; }
    public void setBuildingAddress(String buildingAddress) { this.buildingAddress = buildingAddress; }
}
