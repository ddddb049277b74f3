// Working replacement of a Dallanex SDK model (not the vendor's code): the user's app preferences.

package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSGetAppPreferenceResponse extends KSServiceResponse {
    private KSAppPreferenceData data;

    public KSAppPreferenceData getData() { return data; }
    public void setData(KSAppPreferenceData data) { this.data = data; }
}
