// Working replacement of a Dallanex SDK model (not the vendor's code): a validation's message and whether dual PIN is subscribed.

package com.dallanex.kastlesdk.services.api.model.response;

public class KSValidateUserData {
    private String successMessage;
    private Boolean dualPinSubscribed;

    public String getSuccessMessage() { return successMessage; }
    public void setSuccessMessage(String successMessage) { this.successMessage = successMessage; }
    public Boolean getDualPinSubscribed() { return dualPinSubscribed; }
    public void setDualPinSubscribed(Boolean dualPinSubscribed) { this.dualPinSubscribed = dualPinSubscribed; }
}
