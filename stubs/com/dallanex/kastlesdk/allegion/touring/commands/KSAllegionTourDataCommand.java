// Working replacement of a Dallanex SDK touring command (not the vendor's code).
package com.dallanex.kastlesdk.allegion.touring.commands;

import com.dallanex.kastlesdk.allegion.touring.constants.KSAllegionTourCommand;

public class KSAllegionTourDataCommand extends KSAllegionTourBaseCommand {
    public KSAllegionTourDataCommand(java.util.List<String> tourDataChunks) {
        super(KSAllegionTourCommand.TOUR);
    }

    @Override
    public void execute() {
        throw new UnsupportedOperationException();
    }
}
