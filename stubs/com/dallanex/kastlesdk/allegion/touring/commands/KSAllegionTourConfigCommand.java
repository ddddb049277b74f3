// Working replacement of a Dallanex SDK touring command (not the vendor's code): writes the reader's configuration from the touring data.
package com.dallanex.kastlesdk.allegion.touring.commands;

import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringDataModel;
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringHelper;
import com.dallanex.kastlesdk.allegion.touring.constants.KSAllegionTourCommand;

public class KSAllegionTourConfigCommand extends KSAllegionTourBaseCommand {
    public KSAllegionTourConfigCommand() {
        super(KSAllegionTourCommand.CONFIG);
    }

    @Override
    protected byte[] getPacket() {
        return KSAllegionTouringHelper.hexStringToByteArray(KSAllegionTouringDataModel.getInstance().getConfigData());
    }
}
