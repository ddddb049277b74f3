// Working replacement of a Dallanex SDK model (not the vendor's code): the base of every service response, carrying its error if any.

package com.dallanex.kastlesdk.services.api.model;

public class KSServiceResponse {
    private KSError error;

    public KSError getError() { return error; }
    public void setError(KSError error) { this.error = error; }
}
