// Working replacement of a Dallanex SDK model (not the vendor's code): the app preferences: sound, vibration, unlock distance, mode of operation and office hours.

package com.dallanex.kastlesdk.services.api.model.response;

import java.util.List;

public class KSAppPreferenceData {
    private boolean soundEnable;
    private boolean vibrateEnable;
    private int unlockDoorDistance;
    private int modeOfOperation;
    private List<Integer> workingDaysList;
    private List<Integer> availableModeOfOperations;
    private int officeStartHours;
    private int officeStartMinutes;
    private int officeEndHours;
    private int officeEndMinutes;

    public boolean isSoundEnable() { return soundEnable; }
    public void setSoundEnable(boolean soundEnable) { this.soundEnable = soundEnable; }
    public boolean isVibrateEnable() { return vibrateEnable; }
    public void setVibrateEnable(boolean vibrateEnable) { this.vibrateEnable = vibrateEnable; }
    public int getUnlockDoorDistance() { return unlockDoorDistance; }
    public void setUnlockDoorDistance(int unlockDoorDistance) { this.unlockDoorDistance = unlockDoorDistance; }
    public int getModeOfOperation() { return modeOfOperation; }
    public void setModeOfOperation(int modeOfOperation) { this.modeOfOperation = modeOfOperation; }
    public List<Integer> getWorkingDaysList() { return workingDaysList; }
    public void setWorkingDaysList(List<Integer> workingDaysList) { this.workingDaysList = workingDaysList; }
    public List<Integer> getAvailableModeOfOperations() { return availableModeOfOperations; }
    public void setAvailableModeOfOperations(List<Integer> availableModeOfOperations) { this.availableModeOfOperations = availableModeOfOperations; }
    public int getOfficeStartHours() { return officeStartHours; }
    public void setOfficeStartHours(int officeStartHours) { this.officeStartHours = officeStartHours; }
    public int getOfficeStartMinutes() { return officeStartMinutes; }
    public void setOfficeStartMinutes(int officeStartMinutes) { this.officeStartMinutes = officeStartMinutes; }
    public int getOfficeEndHours() { return officeEndHours; }
    public void setOfficeEndHours(int officeEndHours) { this.officeEndHours = officeEndHours; }
    public int getOfficeEndMinutes() { return officeEndMinutes; }
    public void setOfficeEndMinutes(int officeEndMinutes) { this.officeEndMinutes = officeEndMinutes; }
}
