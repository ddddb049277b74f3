// Working replacement of a Dallanex SDK model (not the vendor's code): the answer to saving an elevator floor preference.

package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSSetElevatorFloorPreferenceResponse extends KSServiceResponse {
    private KSSetElevatorFloorPreferenceData data;

    public KSSetElevatorFloorPreferenceData getData() { return data; }
    public void setData(KSSetElevatorFloorPreferenceData data) { this.data = data; }
}
