// Working replacement of a Dallanex SDK model (not the vendor's code): a generic answer carrying a data text.

package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSCommonResponse extends KSServiceResponse {
    private String data;

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
