// Working replacement of a Dallanex SDK model (not the vendor's code): an elevator floor beacon: its advertised id, description and floor.

package com.dallanex.kastlesdk.services.api.model.response;

public class KSBLEBeacon {
    private String beaconId;
    private String description;
    private KSBeaconFloor beaconFloor;

    public String getBeaconId() { return beaconId; }
    public void setBeaconId(String beaconId) { this.beaconId = beaconId; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public KSBeaconFloor getBeaconFloor() { return beaconFloor; }
    public void setBeaconFloor(KSBeaconFloor beaconFloor) { this.beaconFloor = beaconFloor; }
}
