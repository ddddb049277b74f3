// Working replacement of a Dallanex SDK model (not the vendor's code): the temporary and authorizer PINs of a registration.

package com.dallanex.kastlesdk.services.api.model.request;

public class KSRegisterUserWithPin {
    private String temporaryPin;
    private String authPin;

    public String getTemporaryPin() { return temporaryPin; }
    public void setTemporaryPin(String temporaryPin) { this.temporaryPin = temporaryPin; }
    public String getAuthPin() { return authPin; }
    public void setAuthPin(String authPin) { this.authPin = authPin; }
}
