// Working replacement of a Dallanex SDK touring command (not the vendor's code): common part of the commands written
// to an Allegion lock.
package com.dallanex.kastlesdk.allegion.touring.commands;

import com.dallanex.kastlesdk.allegion.touring.constants.KSAllegionTourCommand;

public abstract class KSAllegionTourBaseCommand {
    private final KSAllegionTourCommand mCommand;
    private volatile boolean mCharacteristicWriteConfirmation;

    protected KSAllegionTourBaseCommand(KSAllegionTourCommand command) {
        mCommand = command;
    }

    public String getCommandName() {
        return mCommand.getCommandName();
    }

    public void setCharacteristicWriteConfirmation(boolean confirmation) {
        mCharacteristicWriteConfirmation = confirmation;
    }

    public boolean isCharacteristicWriteConfirmation() {
        return mCharacteristicWriteConfirmation;
    }

    public abstract void execute();
}
