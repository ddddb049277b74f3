// Working replacement of the Dallanex SDK's Allegion CMS setup interactor (not the vendor's code): runs the setup's
// steps against the cloud service and reports each state.
package com.dallanex.kastlesdk.allegion;

import android.os.Handler;
import android.os.Looper;

import com.dallanex.kastlesdk.services.cloud.KSCloudService;

public class KSAllegionCMSSetupInteractor {
    private final KSCloudService mCloudService;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public KSAllegionCMSSetupInteractor(KSCloudService cloudService) {
        mCloudService = cloudService;
    }

    /** Reports the state reached so far, or success once the setup is complete. */
    public void getAllegionCMSSetupState(KSAllegionCMSSetupCallback callback) {
        int state = mCloudService.getAllegionSetupState();
        String message = mCloudService.getAllegionSetupMessage();
        mMainHandler.post(() -> {
            if (state == KSCloudService.ALLEGION_SETUP_STEPS) {
                callback.onAllegionCMSSetupSuccess();
            } else {
                callback.onAllegionCMSSetupStateUpdate(state, message);
            }
        });
    }

    /** Runs the steps not yet done, reporting each state, then success; a refused step ends it with the error. */
    public void startAllegionCMSSetup(KSAllegionCMSSetupCallback callback) {
        try {
            for (int step = mCloudService.getAllegionSetupState() + 1; step <= KSCloudService.ALLEGION_SETUP_STEPS; step++) {
                int state = step;
                String message = mCloudService.runAllegionSetupStep(step);
                mMainHandler.post(() -> callback.onAllegionCMSSetupStateUpdate(state, message));
            }
            mMainHandler.post(callback::onAllegionCMSSetupSuccess);
        } catch (KSCloudService.KSCloudException e) {
            mMainHandler.post(() -> callback.onAllegionCMSSetupError(e.toError()));
        }
    }
}
