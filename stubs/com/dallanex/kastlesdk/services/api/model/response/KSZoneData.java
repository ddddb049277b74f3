// Working replacement of a Dallanex SDK model (not the vendor's code): lists of zones, buildings and floors.

package com.dallanex.kastlesdk.services.api.model.response;

import java.util.List;

public class KSZoneData {
    private List<KSZoneInfo> buildingZoneInfoList;
    private List<KSZoneBuildingInfo> buildingInfoList;
    private List<KSZoneFloorInfo> buildingFloorInfoList;

    public List<KSZoneInfo> getBuildingZoneInfoList() { return buildingZoneInfoList; }
    public void setBuildingZoneInfoList(List<KSZoneInfo> buildingZoneInfoList) { this.buildingZoneInfoList = buildingZoneInfoList; }
    public List<KSZoneBuildingInfo> getBuildingInfoList() { return buildingInfoList; }
    public void setBuildingInfoList(List<KSZoneBuildingInfo> buildingInfoList) { this.buildingInfoList = buildingInfoList; }
    public List<KSZoneFloorInfo> getBuildingFloorInfoList() { return buildingFloorInfoList; }
    public void setBuildingFloorInfoList(List<KSZoneFloorInfo> buildingFloorInfoList) { this.buildingFloorInfoList = buildingFloorInfoList; }
}
