// Working replacement of a Dallanex SDK model (not the vendor's code): the registered user's name, picture and subscriptions.

package com.dallanex.kastlesdk.services.api.model.response;

import java.util.List;

public class KSRegisterUserData {
    private String successMessage;
    private String firstName;
    private String lastName;
    private String profileImageUrl;
    private List<KSSubscription> enterpriseSubscriptions;
    private List<KSSubscription> institutionSubscriptions;

    public String getSuccessMessage() { return successMessage; }
    public void setSuccessMessage(String successMessage) { this.successMessage = successMessage; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getProfileImageUrl() { return profileImageUrl; }
    public void setProfileImageUrl(String profileImageUrl) { this.profileImageUrl = profileImageUrl; }
    public List<KSSubscription> getEnterpriseSubscriptions() { return enterpriseSubscriptions; }
    public void setEnterpriseSubscriptions(List<KSSubscription> enterpriseSubscriptions) { this.enterpriseSubscriptions = enterpriseSubscriptions; }
    public List<KSSubscription> getInstitutionSubscriptions() { return institutionSubscriptions; }
    public void setInstitutionSubscriptions(List<KSSubscription> institutionSubscriptions) { this.institutionSubscriptions = institutionSubscriptions; }
}
