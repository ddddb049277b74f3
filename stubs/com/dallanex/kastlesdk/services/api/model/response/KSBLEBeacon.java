// Working replacement of a Dallanex SDK model (not the vendor's code): an elevator floor beacon: its description and floor.

package com.dallanex.kastlesdk.services.api.model.response;

public class KSBLEBeacon {
    private String description;
    private KSBeaconFloor beaconFloor;

    public String getDescription() { return description; }
    public KSBeaconFloor getBeaconFloor() { return beaconFloor; }
    public void setBeaconFloor(KSBeaconFloor beaconFloor) { this.beaconFloor = beaconFloor; }
}
