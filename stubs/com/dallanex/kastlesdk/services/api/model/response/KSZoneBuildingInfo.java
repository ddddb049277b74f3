// Working replacement of a Dallanex SDK model (not the vendor's code): a building of the zones.

package com.dallanex.kastlesdk.services.api.model.response;

public class KSZoneBuildingInfo {
    private int buildingId;
    private String buildingNumber;
    private String buildingAddress;

    public int getBuildingId() { return buildingId; }
    public void setBuildingId(int buildingId) { this.buildingId = buildingId; }
    public String getBuildingNumber() { return buildingNumber; }
    public void setBuildingNumber(String buildingNumber) { this.buildingNumber = buildingNumber; }
    public String getBuildingAddress() { return buildingAddress; }
    public void setBuildingAddress(String buildingAddress) { this.buildingAddress = buildingAddress; }
}
