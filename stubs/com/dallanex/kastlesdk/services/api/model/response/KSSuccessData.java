// Working replacement of a Dallanex SDK model (not the vendor's code): a success message.

package com.dallanex.kastlesdk.services.api.model.response;

public class KSSuccessData {
    private String successMessage;

    public String getSuccessMessage() { return successMessage; }
    public void setSuccessMessage(String successMessage) { this.successMessage = successMessage; }
}
