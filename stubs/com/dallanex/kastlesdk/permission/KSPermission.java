// Working replacement of a Dallanex SDK model (not the vendor's code): one Android permission the SDK needs and its state.

package com.dallanex.kastlesdk.permission;

public class KSPermission {
    private String permission;
    private int status;
    private String description;
    private boolean mandatoryPermission;
    private boolean appSettingsPermission;
    private String disclosureMessage;
    private String rationalMessage;

    public KSPermission(String permission, int status, String description, boolean mandatoryPermission, boolean appSettingsPermission, String disclosureMessage, String rationalMessage) {
        this.permission = permission;
        this.status = status;
        this.description = description;
        this.mandatoryPermission = mandatoryPermission;
        this.appSettingsPermission = appSettingsPermission;
        this.disclosureMessage = disclosureMessage;
        this.rationalMessage = rationalMessage;
    }

    public String getPermission() { return permission; }
    public int getStatus() { return status; }
    public String getDescription() { return description; }
    public boolean isMandatoryPermission() { return mandatoryPermission; }
    public boolean isAppSettingsPermission() { return appSettingsPermission; }
    public String getDisclosureMessage() { return disclosureMessage; }
    public String getRationalMessage() { return rationalMessage; }
}
