// Plain stand-in for the Dallanex cloud service (not the vendor's service): it answers from a site data file and from
// the state that earlier calls leave. The file is the class-path resource dallanex-site.json, or the file named by the
// system property "dallanex.site".
package com.dallanex.kastlesdk.services.cloud;

import android.util.Log;

import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCallElevator;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSDDElevatorDescription;
import com.dallanex.kastlesdk.services.api.model.response.KSBLEBeacon;
import com.dallanex.kastlesdk.services.api.model.response.KSBeaconFloor;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class KSCloudService {
    public static final String SITE_PROPERTY = "dallanex.site";
    private static final int BAD_REQUEST = 400, UNAUTHORIZED = 401, FORBIDDEN = 403, NOT_FOUND = 404;
    /** The Allegion CMS setup's steps; the setup is complete when the last one is done. */
    public static final int ALLEGION_SETUP_STEPS = 6;
    private static final String TAG = "KSCloudService";
    private static final Gson GSON = new Gson();

    private final JSONObject mSite;
    private boolean mRegistered;
    private final SecureRandom mRandom = new SecureRandom();
    private boolean mValidated;
    private String mTemporaryPin;
    private final JSONObject mPreferences;
    private int mElevatorBuildingId = -1;
    private int mElevatorFloorId = -1;
    private final Set<Integer> mFavoriteZones = new HashSet<>();
    private int mAllegionState;
    private String mAllegionMessage = "Allegion CMS setup not started";

    /** A call the service refuses; its code and description become the response's KSError. */
    public static class KSCloudException extends RuntimeException {
        private final int mCode;

        KSCloudException(int code, String description) {
            super(description);
            mCode = code;
        }

        public KSError toError() {
            return new KSError(mCode, getMessage());
        }
    }

    public KSCloudService() {
        mSite = loadSite();
        mPreferences = mSite.optJSONObject("preferences");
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
        return mPreferences.optInt("unlockDoorDistance");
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

    public JSONArray getReaders() {
        return mSite.optJSONArray("readers");
    }

    /** The site's reader with this id, or null. */
    public JSONObject findReader(int readerId) {
        return findById(getReaders(), "readerId", readerId);
    }

    private JSONObject user() {
        return mSite.optJSONObject("user");
    }

    private void requireUser() {
        if (!mRegistered) {
            throw new KSCloudException(UNAUTHORIZED, "No registered user; validate and register the user first");
        }
    }

    /** Finds the site's user by mobile number (with country code) and/or e-mail; every value given must match. */
    public JSONObject validateUser(String mobileNumber, String countryCode, String emailId) throws JSONException {
        JSONObject user = user();
        if (mobileNumber == null && emailId == null
                || mobileNumber != null && !(mobileNumber.equals(user.optString("mobileNumber")) && user.optString("countryCode").equals(countryCode))
                || emailId != null && !emailId.equalsIgnoreCase(user.optString("emailId"))) {
            throw new KSCloudException(NOT_FOUND, "No user with this mobile number or e-mail");
        }
        mValidated = true;
        return new JSONObject().put("successMessage", "User validated").put("dualPinSubscribed", user.optBoolean("dualPinSubscribed"));
    }

    /**
     * Issues a temporary PIN to the validated user. It goes out by SMS, which this stand-in writes to the log; the
     * user's "fixedTemporaryPin" in the site file, if given, is issued instead of a random one (for scripted runs).
     */
    public JSONObject generateTempPin() throws JSONException {
        if (!mValidated) {
            throw new KSCloudException(UNAUTHORIZED, "Validate the user before asking for a temporary PIN");
        }
        JSONObject user = user();
        mTemporaryPin = user.has("fixedTemporaryPin") ? user.getString("fixedTemporaryPin")
                : String.format(Locale.US, "%06d", mRandom.nextInt(1_000_000));
        String phone = user.optString("countryCode") + " " + user.optString("mobileNumber");
        Log.i(TAG, "SMS to " + phone + ": your Dallanex temporary PIN is " + mTemporaryPin);
        return new JSONObject().put("successMessage", "Temporary PIN sent to " + phone)
                .put("dualPinSubscribed", user.optBoolean("dualPinSubscribed"));
    }

    /** Registers the user with the temporary PIN issued last and, for dual PIN users, the authorizer PIN. */
    public JSONObject registerUser(String temporaryPin, String authorizerPin) throws JSONException {
        JSONObject user = user();
        if (mTemporaryPin == null) {
            throw new KSCloudException(UNAUTHORIZED, "No temporary PIN has been issued; call generateTempPin first");
        }
        if (!mTemporaryPin.equals(temporaryPin)) {
            throw new KSCloudException(FORBIDDEN, "Wrong temporary PIN");
        }
        if (user.optBoolean("dualPinSubscribed") && !user.optString("authorizerPin").equals(authorizerPin)) {
            throw new KSCloudException(FORBIDDEN, "Wrong authorizer PIN");
        }
        mTemporaryPin = null;
        setRegistered(true);
        return new JSONObject(user, new String[]{"firstName", "lastName", "profileImageUrl", "enterpriseSubscriptions",
                "institutionSubscriptions"}).put("successMessage", "User registered");
    }

    public String validateAuthorizedUser() {
        requireUser();
        return "User " + user().optString("firstName") + " " + user().optString("lastName") + " is authorized";
    }

    /** Unregisters the user; a new registration needs validation and a new PIN, and the Allegion setup starts over. */
    public String unregisterUser() {
        requireUser();
        setRegistered(false);
        mValidated = false;
        mAllegionState = 0;
        mAllegionMessage = "Allegion CMS setup not started";
        return "User unregistered";
    }

    /** Reads the site's readers and beacons again from the data file. */
    public String refreshReaders() throws JSONException {
        requireUser();
        JSONObject site = loadSite();
        mSite.put("readers", site.opt("readers")).put("beacons", site.opt("beacons"));
        return getReaders().length() + " readers refreshed";
    }

    /** The readers that allow a remote unlock, as {"readersDataList": [...]}. */
    public JSONObject getRemoteReaders() throws JSONException {
        requireUser();
        JSONArray readers = new JSONArray();
        for (int i = 0; i < getReaders().length(); i++) {
            if (getReaders().getJSONObject(i).optBoolean("remoteUnlock")) {
                readers.put(getReaders().getJSONObject(i));
            }
        }
        return new JSONObject().put("readersDataList", readers);
    }

    public void remoteUnlock(int readerId, String readerDesignator) {
        requireUser();
        JSONObject reader = findReader(readerId);
        if (reader == null || readerDesignator != null && !readerDesignator.equals(reader.optString("readerDesignator"))) {
            throw new KSCloudException(NOT_FOUND, "Unknown reader " + readerId + " " + readerDesignator);
        }
        if (!reader.optBoolean("remoteUnlock")) {
            throw new KSCloudException(FORBIDDEN, "Reader " + readerId + " does not allow a remote unlock");
        }
        Log.i(TAG, "Remote unlock of reader " + readerId + " (" + reader.optString("description") + ")");
    }

    /** The user's app preferences: the site's, as the user's saves changed them. */
    public JSONObject getPreferences() throws JSONException {
        requireUser();
        return new JSONObject(mPreferences.toString());
    }

    public String saveUserSetting(boolean soundEnable, boolean vibrateEnable, int unlockDoorDistance) throws JSONException {
        requireUser();
        mPreferences.put("soundEnable", soundEnable).put("vibrateEnable", vibrateEnable)
                .put("unlockDoorDistance", unlockDoorDistance);
        return "User settings saved";
    }

    public String saveAdvanceSetting(int modeOfOperation, int startHours, int startMinutes, int endHours, int endMinutes,
                                     List<Integer> workingDays) throws JSONException {
        requireUser();
        JSONArray modes = mPreferences.getJSONArray("availableModeOfOperations");
        boolean valid = false;
        for (int i = 0; i < modes.length(); i++) {
            valid |= modes.getInt(i) == modeOfOperation;
        }
        valid &= startHours >= 0 && startHours < 24 && endHours >= 0 && endHours < 24
                && startMinutes >= 0 && startMinutes < 60 && endMinutes >= 0 && endMinutes < 60;
        for (int day : workingDays) {
            valid &= day > 0 && day <= 0x40 && Integer.bitCount(day) == 1;
        }
        if (!valid) {
            throw new KSCloudException(BAD_REQUEST, "Invalid mode of operation, office hours or working days");
        }
        mPreferences.put("modeOfOperation", modeOfOperation).put("officeStartHours", startHours)
                .put("officeStartMinutes", startMinutes).put("officeEndHours", endHours)
                .put("officeEndMinutes", endMinutes).put("workingDaysList", new JSONArray(workingDays));
        return "Advance settings saved";
    }

    /** The site's buildings with their floors, as {"elevatorBuildings": [...]}, the saved floor preference applied. */
    public JSONObject getElevatorFloorPreferences() throws JSONException {
        requireUser();
        JSONArray buildings = new JSONArray();
        for (int i = 0; i < mSite.getJSONArray("buildings").length(); i++) {
            buildings.put(elevatorBuilding(mSite.getJSONArray("buildings").getJSONObject(i)));
        }
        return new JSONObject().put("elevatorBuildings", buildings);
    }

    public JSONObject saveElevatorFloorPreference(int buildingId, int floorId) throws JSONException {
        requireUser();
        JSONObject building = findById(mSite.getJSONArray("buildings"), "buildingId", buildingId);
        JSONObject floor = building == null ? null : findById(building.optJSONArray("floors"), "floorId", floorId);
        if (floor == null) {
            throw new KSCloudException(NOT_FOUND, "No floor " + floorId + " in building " + buildingId);
        }
        mElevatorBuildingId = buildingId;
        mElevatorFloorId = floorId;
        return new JSONObject().put("elevatorBuilding", elevatorBuilding(building))
                .put("successMessage", "Default floor set to " + floor.optString("buttonLabel"));
    }

    private JSONObject elevatorBuilding(JSONObject building) throws JSONException {
        boolean preferred = building.getInt("buildingId") == mElevatorBuildingId;
        JSONArray floors = new JSONArray(building.getJSONArray("floors").toString());
        JSONObject defaultFloor = null;
        for (int i = 0; i < floors.length(); i++) {
            JSONObject floor = floors.getJSONObject(i);
            if (preferred) {
                floor.put("defaultFloor", floor.getInt("floorId") == mElevatorFloorId);
            }
            defaultFloor = floor.optBoolean("defaultFloor") ? floor : defaultFloor;
        }
        return new JSONObject().put("buildingId", building.getInt("buildingId"))
                .put("buildingNumber", building.optString("buildingNumber")).put("defaultBuilding", preferred)
                .put("defaultFloor", defaultFloor).put("elevatorFloorList", floors);
    }

    /** The site's zones with the user's favourites, their buildings and floors (KSZoneData's shape). */
    public JSONObject getZones() throws JSONException {
        requireUser();
        JSONArray zones = new JSONArray(mSite.getJSONArray("zones").toString());
        JSONArray buildings = new JSONArray();
        JSONArray floors = new JSONArray();
        Set<Integer> buildingIds = new HashSet<>();
        Set<Integer> floorIds = new HashSet<>();
        for (int i = 0; i < zones.length(); i++) {
            JSONObject zone = zones.getJSONObject(i).put("favorite", mFavoriteZones.contains(zones.getJSONObject(i).getInt("zoneId")));
            JSONObject building = findById(mSite.getJSONArray("buildings"), "buildingId", zone.optInt("buildingId"));
            if (building != null && buildingIds.add(building.getInt("buildingId"))) {
                buildings.put(new JSONObject(building, new String[]{"buildingId", "buildingNumber", "buildingAddress"}));
            }
            JSONArray descriptions = zone.optJSONArray("zoneFloorDescriptions");
            for (int j = 0; building != null && descriptions != null && j < descriptions.length(); j++) {
                JSONObject floor = findById(building.optJSONArray("floors"), "floorId", descriptions.getJSONObject(j).optInt("floorId"));
                if (floor != null && floorIds.add(floor.getInt("floorId"))) {
                    floors.put(new JSONObject(floor, new String[]{"floorId", "floorDescription", "floorNumber"})
                            .put("buildingId", building.getInt("buildingId")));
                }
            }
        }
        return new JSONObject().put("buildingZoneInfoList", zones).put("buildingInfoList", buildings)
                .put("buildingFloorInfoList", floors);
    }

    public String setZoneFavorite(int zoneId, boolean favorite) throws JSONException {
        requireUser();
        JSONObject zone = findById(mSite.getJSONArray("zones"), "zoneId", zoneId);
        if (zone == null) {
            throw new KSCloudException(NOT_FOUND, "Unknown zone " + zoneId);
        }
        if (favorite) {
            mFavoriteZones.add(zoneId);
        } else {
            mFavoriteZones.remove(zoneId);
        }
        return zone.optString("zoneName") + (favorite ? " added to" : " removed from") + " favourites";
    }

    public JSONArray getDigitalKeys() throws JSONException {
        requireUser();
        return mSite.getJSONArray("digitalKeys");
    }

    public String attestHealth(boolean agree) {
        requireUser();
        Log.i(TAG, "Health attestation of " + user().optString("emailId") + ": " + agree);
        return agree ? "Health status attested" : "Health attestation declined";
    }

    public String callOperationCenter() {
        requireUser();
        JSONObject center = mSite.optJSONObject("operationCenter");
        if (center == null) {
            throw new KSCloudException(NOT_FOUND, "The site has no operation center");
        }
        return "Call request sent to " + center.optString("name") + " (" + center.optString("phoneNumber") + ")";
    }

    public void registerPushToken(String token) {
        Log.i(TAG, "Push token registered: " + token);
    }

    public int getAllegionSetupState() {
        return mAllegionState;
    }

    public String getAllegionSetupMessage() {
        return mAllegionMessage;
    }

    /** Runs a step (1 to ALLEGION_SETUP_STEPS) of the Allegion CMS setup for the registered user; returns its message. */
    public String runAllegionSetupStep(int step) {
        requireUser();
        JSONObject allegion = mSite.optJSONObject("allegion");
        List<String> locks = new ArrayList<>();
        for (int i = 0; i < getReaders().length(); i++) {
            JSONObject reader = getReaders().optJSONObject(i);
            if ("ALLEGION".equals(reader.optString("deviceType"))) {
                locks.add(reader.optString("serialNumber"));
            }
        }
        switch (step) {
            case 1:
                mAllegionMessage = "User " + user().optString("emailId") + " verified";
                break;
            case 2:
                if (allegion == null) {
                    throw new KSCloudException(NOT_FOUND, "The site has no Allegion CMS account");
                }
                mAllegionMessage = "Allegion CMS site " + allegion.optString("siteId") + " found";
                break;
            case 3:
                mAllegionMessage = "Device registered as " + UUID.randomUUID();
                break;
            case 4:
                mAllegionMessage = "Allegion locks found: " + locks.size();
                break;
            case 5:
                mAllegionMessage = "Lock credentials issued: " + locks.size();
                break;
            default:
                mAllegionMessage = "Allegion CMS setup saved";
        }
        mAllegionState = step;
        return mAllegionMessage;
    }

    /** The service's JSON as the SDK's model: Gson maps each key to the field of its name (or its @SerializedName). */
    public static <T> T model(Object json, Class<T> type) {
        return GSON.fromJson(json.toString(), type);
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
        KSBLEBeacon beacon = model(json, KSBLEBeacon.class);
        beacon.setBeaconFloor(model(floor, KSBeaconFloor.class));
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

    /** The floors of the building with this id, or of all the site's buildings for 0, the user's default floor applied. */
    private List<JSONObject> floorData(int buildingId) {
        List<JSONObject> floors = new ArrayList<>();
        JSONArray buildings = mSite.optJSONArray("buildings");
        try {
            for (int i = 0; buildings != null && i < buildings.length(); i++) {
                JSONObject building = buildings.getJSONObject(i);
                JSONArray array = buildingId == 0 || building.optInt("buildingId") == buildingId
                        ? elevatorBuilding(building).getJSONArray("elevatorFloorList") : new JSONArray();
                for (int j = 0; j < array.length(); j++) {
                    floors.add(array.getJSONObject(j));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Bad buildings in the site data file", e);
        }
        return floors;
    }

    public List<KSElevatorFloor> getFloorList(int buildingId) {
        List<KSElevatorFloor> floors = new ArrayList<>();
        for (JSONObject json : floorData(buildingId)) {
            floors.add(model(json, KSElevatorFloor.class));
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

    /** The touring data of an Allegion reader (security token, config, schedule, tour data as hex), or null. */
    public JSONObject getTouringData(int readerId) {
        JSONObject reader = findReader(readerId);
        return reader != null ? reader.optJSONObject("touring") : null;
    }

    /**
     * Calls an elevator of the building from the source to the destination floor: the call with its direction from
     * the floor numbers.
     */
    public KSCallElevator callElevator(int buildingId, int sourceFloorId, int destinationFloorId) {
        KSElevatorFloor source = findFloor(buildingId, sourceFloorId);
        KSElevatorFloor destination = findFloor(buildingId, destinationFloorId);
        if (source == null || destination == null) {
            throw new KSCloudException(NOT_FOUND, "Floor " + (source == null ? sourceFloorId : destinationFloorId)
                    + " is not in building " + buildingId);
        }
        if (source.getFloorNumber().equals(destination.getFloorNumber())) {
            throw new KSCloudException(BAD_REQUEST, "Source and destination floor are the same");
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
