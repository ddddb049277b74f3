// Working replacement of the mobile access core's user: one provisioned user as the cloud service describes it
// (opal, name, region, IoT endpoint, credentials, topic, ACU and access token), kept as its JSON.
package com.norvevik.mobileaccesscore;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;

import org.json.JSONObject;

public class OpenpathUser {
    final JSONObject json;

    OpenpathUser(JSONObject json) {
        this.json = json;
    }

    public String getOpal() {
        return json.optString("opal");
    }

    String region() {
        return json.optString("region");
    }

    String iotEndpoint() {
        return json.optString("iotEndpoint");
    }

    String topic() {
        return json.optString("topic");
    }

    int acuId() {
        return json.optInt("acuId");
    }

    String accessToken() {
        return json.optString("accessToken");
    }

    StaticCredentialsProvider credentials() {
        JSONObject c = json.optJSONObject("credentials");
        String key = c.optString("accessKeyId");
        String secret = c.optString("secretAccessKey");
        return new StaticCredentialsProvider(c.has("sessionToken")
                ? new BasicSessionCredentials(key, secret, c.optString("sessionToken"))
                : new BasicAWSCredentials(key, secret));
    }
}
