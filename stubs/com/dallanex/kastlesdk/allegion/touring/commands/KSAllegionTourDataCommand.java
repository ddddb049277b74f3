// Working replacement of a Dallanex SDK touring command (not the vendor's code): writes one packet of tour data, given
// as its chunks of hex.
package com.dallanex.kastlesdk.allegion.touring.commands;

import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringHelper;
import com.dallanex.kastlesdk.allegion.touring.constants.KSAllegionTourCommand;

import java.util.List;

public class KSAllegionTourDataCommand extends KSAllegionTourBaseCommand {
    private final List<String> mTourDataChunks;

    public KSAllegionTourDataCommand(List<String> tourDataChunks) {
        super(KSAllegionTourCommand.TOUR);
        mTourDataChunks = tourDataChunks;
    }

    @Override
    protected byte[] getPacket() {
        return KSAllegionTouringHelper.hexStringToByteArray(String.join("", mTourDataChunks));
    }
}
