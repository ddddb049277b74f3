// Working replacement of a Dallanex SDK model (not the vendor's code): one zone: name, occupancy, favourite flag, building and floors.

package com.dallanex.kastlesdk.services.api.model.response;

import java.util.List;

public class KSZoneInfo {
    private int zoneId;
    private String zoneName;
    private int occupancyCount;
    private boolean favorite;
    private int buildingId;
    private String zoneBuildingDescription;
    private List<KSZoneFloorDescription> zoneFloorDescriptions;

    public int getZoneId() { return zoneId; }
    public void setZoneId(int zoneId) { this.zoneId = zoneId; }
    public String getZoneName() { return zoneName; }
    public void setZoneName(String zoneName) { this.zoneName = zoneName; }
    public int getOccupancyCount() { return occupancyCount; }
    public void setOccupancyCount(int occupancyCount) { this.occupancyCount = occupancyCount; }
    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public int getBuildingId() { return buildingId; }
    public void setBuildingId(int buildingId) { this.buildingId = buildingId; }
    public String getZoneBuildingDescription() { return zoneBuildingDescription; }
    public void setZoneBuildingDescription(String zoneBuildingDescription) { this.zoneBuildingDescription = zoneBuildingDescription; }
    public List<KSZoneFloorDescription> getZoneFloorDescriptions() { return zoneFloorDescriptions; }
    public void setZoneFloorDescriptions(List<KSZoneFloorDescription> zoneFloorDescriptions) { this.zoneFloorDescriptions = zoneFloorDescriptions; }
}
