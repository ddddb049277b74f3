// Working replacement of a Dallanex SDK callback (not the vendor's code): progress of the Allegion CMS setup.
package com.dallanex.kastlesdk.allegion;

import com.dallanex.kastlesdk.services.api.model.KSError;

public interface KSAllegionCMSSetupCallback {
    void onAllegionCMSSetupStateUpdate(int state, String message);

    void onAllegionCMSSetupError(KSError error);

    void onAllegionCMSSetupSuccess();
}
