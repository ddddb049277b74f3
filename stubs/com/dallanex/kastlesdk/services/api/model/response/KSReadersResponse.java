// Working replacement of a Dallanex SDK model (not the vendor's code): the readers the user may unlock remotely.

package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSReadersResponse extends KSServiceResponse {
    private KSReadersData data;

    public KSReadersData getData() { return data; }
    public void setData(KSReadersData data) { this.data = data; }
}
