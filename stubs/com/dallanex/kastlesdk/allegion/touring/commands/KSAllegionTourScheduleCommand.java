// Working replacement of a Dallanex SDK touring command (not the vendor's code): writes the reader's access schedule from the touring data.
package com.dallanex.kastlesdk.allegion.touring.commands;

import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringDataModel;
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringHelper;
import com.dallanex.kastlesdk.allegion.touring.constants.KSAllegionTourCommand;

public class KSAllegionTourScheduleCommand extends KSAllegionTourBaseCommand {
    public KSAllegionTourScheduleCommand() {
        super(KSAllegionTourCommand.SCHEDULE);
    }

    @Override
    protected byte[] getPacket() {
        return KSAllegionTouringHelper.hexStringToByteArray(KSAllegionTouringDataModel.getInstance().getScheduleData());
    }
}
