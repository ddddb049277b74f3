// Working replacement of a Dallanex SDK model (not the vendor's code): the user's health attestation consent.

package com.dallanex.kastlesdk.services.api.model.request;

public class KSAttestHealthModel {
    private boolean userAgreeConsent;

    public boolean isUserAgreeConsent() { return userAgreeConsent; }
    public void setUserAgreeConsent(boolean userAgreeConsent) { this.userAgreeConsent = userAgreeConsent; }
}
