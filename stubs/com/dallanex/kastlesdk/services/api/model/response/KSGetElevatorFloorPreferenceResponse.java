// Working replacement of a Dallanex SDK model (not the vendor's code): the user's elevator floor preferences.

package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSGetElevatorFloorPreferenceResponse extends KSServiceResponse {
    private KSElevatorFloorPreferenceData data;

    public KSElevatorFloorPreferenceData getData() { return data; }
    public void setData(KSElevatorFloorPreferenceData data) { this.data = data; }
}
