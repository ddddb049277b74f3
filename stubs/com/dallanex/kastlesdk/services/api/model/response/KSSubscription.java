// Working replacement of a Dallanex SDK model (not the vendor's code): one module subscription of the user.

package com.dallanex.kastlesdk.services.api.model.response;

public class KSSubscription {
    private int moduleId;
    private int moduleFlag;
    private String moduleName;
    private String displayText;

    public int getModuleId() { return moduleId; }
    public void setModuleId(int moduleId) { this.moduleId = moduleId; }
    public int getModuleFlag() { return moduleFlag; }
    public void setModuleFlag(int moduleFlag) { this.moduleFlag = moduleFlag; }
    public String getModuleName() { return moduleName; }
    public void setModuleName(String moduleName) { this.moduleName = moduleName; }
    public String getDisplayText() { return displayText; }
    public void setDisplayText(String displayText) { this.displayText = displayText; }
}
