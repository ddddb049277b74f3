// Working replacement of a Dallanex SDK model (not the vendor's code): the answer to a user validation or temporary PIN request.

package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSValidateUserResponse extends KSServiceResponse {
    private KSValidateUserData data;

    public KSValidateUserData getData() { return data; }
    public void setData(KSValidateUserData data) { this.data = data; }
}
