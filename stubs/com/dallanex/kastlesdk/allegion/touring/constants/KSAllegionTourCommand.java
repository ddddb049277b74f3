// Working replacement of a Dallanex SDK constant set (not the vendor's code): the commands of an Allegion tour.
package com.dallanex.kastlesdk.allegion.touring.constants;

public enum KSAllegionTourCommand {
    NONE("None"),
    AUTHENTICATION("Authentication"),
    CONFIG("Config"),
    SCHEDULE("Schedule"),
    TOUR("Tour Data");

    private final String mCommandName;

    KSAllegionTourCommand(String commandName) {
        mCommandName = commandName;
    }

    public String getCommandName() {
        return mCommandName;
    }
}
