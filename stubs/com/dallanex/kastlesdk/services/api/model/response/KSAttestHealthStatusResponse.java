// Working replacement of a Dallanex SDK model (not the vendor's code): the answer to a health attestation.

package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSAttestHealthStatusResponse extends KSServiceResponse {
    private String successMessage;
    private boolean success;

    public String getSuccessMessage() { return successMessage; }
    public void setSuccessMessage(String successMessage) { this.successMessage = successMessage; }
    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
}
