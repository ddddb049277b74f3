// Working replacement of a Dallanex SDK model (not the vendor's code): the answer to unregistering the user.

package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSUnregisterUserResponse extends KSServiceResponse {
    private boolean success;
    private String successMessage;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getSuccessMessage() { return successMessage; }
    public void setSuccessMessage(String successMessage) { this.successMessage = successMessage; }
}
