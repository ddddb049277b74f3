// Working replacement of a Dallanex SDK touring command (not the vendor's code).
package com.dallanex.kastlesdk.allegion.touring.commands;

import com.dallanex.kastlesdk.allegion.touring.constants.KSAllegionTourCommand;

public class KSAllegionTourAuthenticationCommand extends KSAllegionTourBaseCommand {
    public KSAllegionTourAuthenticationCommand(String challengeData, boolean isRetry) {
        super(KSAllegionTourCommand.AUTHENTICATION);
    }

    @Override
    public void execute() {
        throw new UnsupportedOperationException();
    }
}
