// Plain stand-in for the Dallanex cloud service (not the vendor's service): it answers from a site data file and from
// the state that earlier calls leave. The file is the class-path resource dallanex-site.json, or the file named by the
// system property "dallanex.site".
package com.dallanex.kastlesdk.services.cloud;

import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCallElevator;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSDDElevatorDescription;
import com.dallanex.kastlesdk.services.api.model.response.KSBLEBeacon;
import com.dallanex.kastlesdk.services.api.model.response.KSBeaconFloor;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class KSCloudService {
    public static final String SITE_PROPERTY = "dallanex.site";

    private final JSONObject mSite;
    private boolean mRegistered;
    private int mUnlockDoorDistance;

    public KSCloudService() {
        mSite = loadSite();
        mUnlockDoorDistance = mSite.optJSONObject("preferences").optInt("unlockDoorDistance");
    }

    /** Whether this device's user has registered (registerUserWithPin) and not unregistered since. */
    public boolean isRegistered() {
        return mRegistered;
    }

    void setRegistered(boolean registered) {
        mRegistered = registered;
    }

    /** The user's unlock distance setting (KSReaderUnlockingDistance), as last saved. */
    public int getUnlockDoorDistance() {
        return mUnlockDoorDistance;
    }

    void setUnlockDoorDistance(int unlockDoorDistance) {
        mUnlockDoorDistance = unlockDoorDistance;
    }

    private static JSONObject loadSite() {
        String path = System.getProperty(SITE_PROPERTY);
        try (InputStream in = path != null ? new FileInputStream(path)
                : KSCloudService.class.getResourceAsStream("/dallanex-site.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException | NullPointerException e) {
            throw new IllegalStateException("Cannot read the site data file " + (path != null ? path : "dallanex-site.json"), e);
        }
    }

    public JSONObject getSite() {
        return mSite;
    }

    public JSONArray getReaders() {
        return mSite.optJSONArray("readers");
    }

    /** The site's reader with this id, or null. */
    public JSONObject findReader(int readerId) {
        return findById(getReaders(), "readerId", readerId);
    }

    static JSONObject findById(JSONArray array, String key, int id) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.optInt(key, Integer.MIN_VALUE) == id) {
                return item;
            }
        }
        return null;
    }

    // Readers, beacons, floors, elevator calls and touring data, for the BLE part of the SDK.
    private int mElevatorCalls;

    /** The site's reader that advertises with this Bluetooth address, or null. */
    public JSONObject findReaderByAddress(String address) {
        return findByText(getReaders(), "macAddress", address);
    }

    /** The site's floor beacon that advertises with this Bluetooth address (its beaconId) with its floor, or null. */
    public KSBLEBeacon findBeacon(String address) {
        JSONObject json = findByText(mSite.optJSONArray("beacons"), "beaconId", address);
        JSONObject floor = json == null ? null
                : findById(new JSONArray(floorData(json.optInt("buildingId"))), "floorId", json.optInt("floorId"));
        if (floor == null) {
            return null;
        }
        KSBeaconFloor beaconFloor = new KSBeaconFloor();
        beaconFloor.setFloorId(floor.optInt("floorId"));
        beaconFloor.setFloorLabel(floor.optString("buttonLabel"));
        beaconFloor.setFloorNumber(floor.optInt("floorNumber"));
        beaconFloor.setFloorDescription(floor.optString("floorDescription"));
        KSBLEBeacon beacon = new KSBLEBeacon();
        beacon.setBeaconId(json.optString("beaconId"));
        beacon.setDescription(json.optString("description"));
        beacon.setBeaconFloor(beaconFloor);
        return beacon;
    }

    private static JSONObject findByText(JSONArray array, String key, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.optString(key).equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }

    /** The floors of the user's building with this id, or of all the user's buildings for 0. */
    private List<JSONObject> floorData(int buildingId) {
        List<JSONObject> floors = new ArrayList<>();
        JSONArray buildings = mSite.optJSONArray("buildings");
        for (int i = 0; buildings != null && i < buildings.length(); i++) {
            JSONObject building = buildings.optJSONObject(i);
            JSONArray array = building.optJSONArray("floors");
            for (int j = 0; array != null && (buildingId == 0 || building.optInt("buildingId") == buildingId)
                    && j < array.length(); j++) {
                floors.add(array.optJSONObject(j));
            }
        }
        return floors;
    }

    public List<KSElevatorFloor> getFloorList(int buildingId) {
        List<KSElevatorFloor> floors = new ArrayList<>();
        for (JSONObject json : floorData(buildingId)) {
            KSElevatorFloor floor = new KSElevatorFloor();
            floor.setFloorId(json.optInt("floorId"));
            floor.setFloorCode(json.optString("floorCode"));
            floor.setButtonLabel(json.optString("buttonLabel"));
            floor.setFloorNumber(json.optInt("floorNumber"));
            floor.setDefaultFloor(json.optBoolean("defaultFloor"));
            floor.setDefaultDownFloor(json.optBoolean("defaultDownFloor"));
            floors.add(floor);
        }
        return floors;
    }

    /** The floor with this id in the building (0: in any building), or null. */
    public KSElevatorFloor findFloor(int buildingId, int floorId) {
        for (KSElevatorFloor floor : getFloorList(buildingId)) {
            if (floor.getFloorId() == floorId) {
                return floor;
            }
        }
        return null;
    }

    /** Whether the user subscribes to the module (enterprise or institution subscriptions). */
    public boolean hasSubscription(String moduleName) {
        JSONObject user = mSite.optJSONObject("user");
        for (String key : new String[] {"enterpriseSubscriptions", "institutionSubscriptions"}) {
            if (findByText(user.optJSONArray(key), "moduleName", moduleName) != null) {
                return true;
            }
        }
        return false;
    }

    public boolean isProspectLeaseHolder() {
        return mSite.optJSONObject("user").optBoolean("prospectLeaseHolder");
    }

    /** The touring data of an Allegion reader (serial; security token, config, schedule, tour data as hex), or null. */
    public JSONObject getTouringData(int readerId) {
        JSONObject reader = findReader(readerId);
        return reader != null ? reader.optJSONObject("touring") : null;
    }

    /**
     * Calls an elevator of the building from the source to the destination floor: the call with its direction from
     * the floor numbers, or null with the error filled in.
     */
    public KSCallElevator callElevator(int buildingId, int sourceFloorId, int destinationFloorId, KSError error) {
        KSElevatorFloor source = findFloor(buildingId, sourceFloorId);
        KSElevatorFloor destination = findFloor(buildingId, destinationFloorId);
        if (source == null || destination == null) {
            error.setCode(404);
            error.setDescription("Floor " + (source == null ? sourceFloorId : destinationFloorId)
                    + " is not in building " + buildingId);
            return null;
        }
        if (source.getFloorNumber().equals(destination.getFloorNumber())) {
            error.setCode(409);
            error.setDescription("Source and destination floor are the same");
            return null;
        }
        KSCallElevator call = new KSCallElevator();
        call.setSourceFloor(source);
        call.setDestinationFloor(destination);
        call.setDirection(destination.getFloorNumber() > source.getFloorNumber() ? "UP" : "DOWN");
        mElevatorCalls++;
        return call;
    }

    /** The car that the destination-dispatch system assigned to a call: the building's cars take turns. */
    public KSDDElevatorDescription fetchDDElevatorDescription(int buildingId, KSCallElevator call) {
        List<String> cars = new ArrayList<>();
        for (int i = 0; i < getReaders().length(); i++) {
            JSONObject reader = getReaders().optJSONObject(i);
            if (reader.optBoolean("typeCIElevatorCarReader") && reader.optInt("buildingId") == buildingId) {
                cars.add(reader.optString("description"));
            }
        }
        KSDDElevatorDescription description = new KSDDElevatorDescription();
        description.setDescription((cars.isEmpty() ? "Any car" : cars.get(mElevatorCalls % cars.size())) + ": "
                + call.getSourceFloor().getButtonLabel() + " to " + call.getDestinationFloor().getButtonLabel()
                + ", going " + call.getDirection());
        return description;
    }
}
