// Working replacement of the mobile access core's user: one provisioned user as the cloud service describes it
// (opal, name, region, IoT endpoint, credentials, topic, ACU and access token), kept as its JSON.
package com.norvevik.mobileaccesscore;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;

import org.json.JSONObject;

public class OpenpathUser {
    final JSONObject json;
    private final String opal;
    final String region;
    final String iotEndpoint;
    final String topic;
    final int acuId;
    final String accessToken;

    OpenpathUser(JSONObject json) {
        this.json = json;
        opal = json.optString("opal");
        region = json.optString("region");
        iotEndpoint = json.optString("iotEndpoint");
        topic = json.optString("topic");
        acuId = json.optInt("acuId");
        accessToken = json.optString("accessToken");
    }

    public String getOpal() {
        return opal;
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
