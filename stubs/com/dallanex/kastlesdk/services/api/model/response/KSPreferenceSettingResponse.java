// Working replacement of a Dallanex SDK model (not the vendor's code): the answer to saving a preference.

package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSPreferenceSettingResponse extends KSServiceResponse {
    private KSSuccessData data;

    public KSSuccessData getData() { return data; }
    public void setData(KSSuccessData data) { this.data = data; }
}
