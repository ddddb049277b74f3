// Working replacement of a Dallanex SDK model (not the vendor's code): the mobile number, country code and e-mail a user validates with.

package com.dallanex.kastlesdk.services.api.model.request;

public class KSValidateUser {
    private String mobileNumber;
    private String countryCode;
    private String emailId;

    public String getMobileNumber() { return mobileNumber; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getEmailId() { return emailId; }
    public void setEmailId(String emailId) { this.emailId = emailId; }

    @Override
    public String toString() {
        return "KSValidateUser{mobileNumber=" + mobileNumber + ", countryCode=" + countryCode + ", emailId=" + emailId + "}";
    }
}
