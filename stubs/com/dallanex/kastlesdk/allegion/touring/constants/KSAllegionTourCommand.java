// Working replacement of a Dallanex SDK constant set (not the vendor's code): the commands of an Allegion tour, each
// with the code that its packet's length header carries.
package com.dallanex.kastlesdk.allegion.touring.constants;

public enum KSAllegionTourCommand {
    NONE("None", 0),
    AUTHENTICATION("Authentication", 0x0A),
    CONFIG("Config", 0x03),
    SCHEDULE("Schedule", 0x04),
    TOUR("Tour Data", 0x05);

    private final String mCommandName;
    private final int mCode;

    KSAllegionTourCommand(String commandName, int code) {
        mCommandName = commandName;
        mCode = code;
    }

    public String getCommandName() {
        return mCommandName;
    }

    public int getCode() {
        return mCode;
    }
}
