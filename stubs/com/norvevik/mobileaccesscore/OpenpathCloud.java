// Plain stand-in for the mobile access core's cloud service (provisioning and user sync). It answers from a small
// JSON data file of setup tokens and their users: the file named by the system property "openpath.cloud.data",
// else com/norvevik/mobileaccesscore/openpath-cloud.json on the class path.
package com.norvevik.mobileaccesscore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

final class OpenpathCloud {
    static final String DATA_PROPERTY = "openpath.cloud.data";
    private final JSONObject setupTokens;

    OpenpathCloud() {
        String file = System.getProperty(DATA_PROPERTY);
        try (InputStream in = file != null ? new FileInputStream(file)
                : OpenpathCloud.class.getResourceAsStream("openpath-cloud.json")) {
            setupTokens = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("setupTokens");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the cloud stand-in's data", e);
        }
    }

    /** The user a setup token provisions, or null for an unknown token. */
    JSONObject provision(String setupToken) {
        return setupToken == null ? null : setupTokens.optJSONObject(setupToken);
    }

    /** The cloud's current record of a user, or null if it has none. */
    JSONObject user(String opal) {
        for (Iterator<String> it = setupTokens.keys(); it.hasNext(); ) {
            JSONObject user = setupTokens.optJSONObject(it.next());
            if (user != null && user.optString("opal").equals(opal)) {
                return user;
            }
        }
        return null;
    }
}
