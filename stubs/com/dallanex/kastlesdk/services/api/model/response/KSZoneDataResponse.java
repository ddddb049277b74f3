// Working replacement of a Dallanex SDK model (not the vendor's code): the zones, buildings and floors of the user.

package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSZoneDataResponse extends KSServiceResponse {
    private KSZoneData data;

    public KSZoneData getData() { return data; }
    public void setData(KSZoneData data) { this.data = data; }
}
