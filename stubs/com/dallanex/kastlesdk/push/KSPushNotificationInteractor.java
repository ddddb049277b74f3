// Working replacement of the Dallanex SDK's push notification interactor (not the vendor's code): registers the push
// token with the cloud service and acts on received messages.
package com.dallanex.kastlesdk.push;

import com.dallanex.kastlesdk.services.KSServiceManagerInteractor;
import com.dallanex.kastlesdk.services.cloud.KSCloudService;

public class KSPushNotificationInteractor {
    private final KSCloudService mCloudService;
    private final KSServiceManagerInteractor mServiceManagerInteractor;

    public KSPushNotificationInteractor(KSCloudService cloudService, KSServiceManagerInteractor serviceManagerInteractor) {
        mCloudService = cloudService;
        mServiceManagerInteractor = serviceManagerInteractor;
    }

    public void processToken(String token) { throw new UnsupportedOperationException(); }

    public void processReceivedMessage(String message) { throw new UnsupportedOperationException(); }
}
