// Working replacement of the Dallanex SDK's push notification interactor (not the vendor's code): registers the push
// token with the cloud service and acts on received messages.
package com.dallanex.kastlesdk.push;

import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.KSServiceManagerInteractor;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.cloud.KSCloudService;

import org.json.JSONException;
import org.json.JSONObject;

public class KSPushNotificationInteractor {
    private static final String TAG = "KSPushNotification";
    private final KSCloudService mCloudService;
    private final KSServiceManagerInteractor mServiceManagerInteractor;

    public KSPushNotificationInteractor(KSCloudService cloudService, KSServiceManagerInteractor serviceManagerInteractor) {
        mCloudService = cloudService;
        mServiceManagerInteractor = serviceManagerInteractor;
    }

    public void processToken(String token) {
        if (token == null || token.trim().isEmpty()) {
            throw new IllegalArgumentException("The push token is empty");
        }
        mCloudService.registerPushToken(token);
        KSLogger.i(null, TAG, "Push token registered");
    }

    /**
     * Acts on a message of the cloud service, a JSON object whose "action" says what changed: "refreshReaders" (the
     * site's readers changed) or "unregisterUser" (the user's access was revoked).
     */
    public void processReceivedMessage(String message) {
        String action;
        try {
            action = new JSONObject(message).getString("action");
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("Unreadable push message: " + message, e);
        }
        KSServiceCallback log = response -> KSLogger.i(null, TAG, "Push action " + action + ": "
                + (response.getError() == null ? "done" : response.getError()));
        switch (action) {
            case "refreshReaders":
                mServiceManagerInteractor.refreshReaderData(log);
                break;
            case "unregisterUser":
                mServiceManagerInteractor.unregisterUser(log);
                break;
            default:
                throw new IllegalArgumentException("Unknown push action: " + action);
        }
    }
}
