// Working replacement of a Dallanex SDK model (not the vendor's code): the advance settings: mode of operation, office hours and working days.

package com.dallanex.kastlesdk.storage.preference;

import java.util.List;

public class KSAdvanceSettingModel {
    private int modeOfOperation;
    private int officeStartHours;
    private int officeStartMinutes;
    private int officeEndHours;
    private int officeEndMinutes;
    private List<Integer> workingDaysList;

    public int getModeOfOperation() { return modeOfOperation; }
    public void setModeOfOperation(int modeOfOperation) { this.modeOfOperation = modeOfOperation; }
    public int getOfficeStartHours() { return officeStartHours; }
    public void setOfficeStartHours(int officeStartHours) { this.officeStartHours = officeStartHours; }
    public int getOfficeStartMinutes() { return officeStartMinutes; }
    public void setOfficeStartMinutes(int officeStartMinutes) { this.officeStartMinutes = officeStartMinutes; }
    public int getOfficeEndHours() { return officeEndHours; }
    public void setOfficeEndHours(int officeEndHours) { this.officeEndHours = officeEndHours; }
    public int getOfficeEndMinutes() { return officeEndMinutes; }
    public void setOfficeEndMinutes(int officeEndMinutes) { this.officeEndMinutes = officeEndMinutes; }
    public List<Integer> getWorkingDaysList() { return workingDaysList; }
    public void setWorkingDaysList(List<Integer> workingDaysList) { this.workingDaysList = workingDaysList; }
}
