// Working replacement of a Dallanex SDK model (not the vendor's code): a zone's description on one floor.

package com.dallanex.kastlesdk.services.api.model.response;

public class KSZoneFloorDescription {
    private int floorId;
    private String zoneFloorDescription;

    public int getFloorId() { return floorId; }
    public void setFloorId(int floorId) { this.floorId = floorId; }
    public String getZoneFloorDescription() { return zoneFloorDescription; }
    public void setZoneFloorDescription(String zoneFloorDescription) { this.zoneFloorDescription = zoneFloorDescription; }
}
