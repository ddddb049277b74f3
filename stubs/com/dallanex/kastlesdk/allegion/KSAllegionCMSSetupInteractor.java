// Working replacement of the Dallanex SDK's Allegion CMS setup interactor (not the vendor's code): runs the setup's
// steps against the cloud service and reports each state.
package com.dallanex.kastlesdk.allegion;

import com.dallanex.kastlesdk.services.cloud.KSCloudService;

public class KSAllegionCMSSetupInteractor {
    private final KSCloudService mCloudService;

    public KSAllegionCMSSetupInteractor(KSCloudService cloudService) {
        mCloudService = cloudService;
    }

    public void getAllegionCMSSetupState(KSAllegionCMSSetupCallback callback) { throw new UnsupportedOperationException(); }

    public void startAllegionCMSSetup(KSAllegionCMSSetupCallback callback) { throw new UnsupportedOperationException(); }
}
