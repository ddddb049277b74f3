// Working replacement of a Dallanex SDK callback (not the vendor's code): the answer of a cloud service call, on the main thread.
package com.dallanex.kastlesdk.services.api.common;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public interface KSServiceCallback {
    void onResponse(KSServiceResponse serviceResponse);
}
