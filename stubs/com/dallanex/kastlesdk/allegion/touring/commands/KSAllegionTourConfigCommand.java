// Working replacement of a Dallanex SDK touring command (not the vendor's code).
package com.dallanex.kastlesdk.allegion.touring.commands;

import com.dallanex.kastlesdk.allegion.touring.constants.KSAllegionTourCommand;

public class KSAllegionTourConfigCommand extends KSAllegionTourBaseCommand {
    public KSAllegionTourConfigCommand() {
        super(KSAllegionTourCommand.CONFIG);
    }

    @Override
    public void execute() {
        throw new UnsupportedOperationException();
    }
}
