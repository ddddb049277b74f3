// Plain stand-in for the Dallanex cloud service (not the vendor's service): it answers from a site data file and from
// the state that earlier calls leave. The file is the class-path resource dallanex-site.json, or the file named by the
// system property "dallanex.site".
package com.dallanex.kastlesdk.services.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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
}
