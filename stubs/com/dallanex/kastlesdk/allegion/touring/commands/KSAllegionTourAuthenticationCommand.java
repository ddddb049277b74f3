// Working replacement of a Dallanex SDK touring command (not the vendor's code): answers the lock's challenge with
// the reader's security token: the first 16 bytes of HMAC-SHA256(token, challenge).
package com.dallanex.kastlesdk.allegion.touring.commands;

import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringDataModel;
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringHelper;
import com.dallanex.kastlesdk.allegion.touring.constants.KSAllegionTourCommand;
import com.dallanex.kastlesdk.logging.KSLogger;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class KSAllegionTourAuthenticationCommand extends KSAllegionTourBaseCommand {
    private final String mChallengeData;

    public KSAllegionTourAuthenticationCommand(String challengeData, boolean isRetry) {
        super(KSAllegionTourCommand.AUTHENTICATION);
        mChallengeData = challengeData;
        KSLogger.i(null, "KSAllegionTourAuthentication", (isRetry ? "Answering the lock's new challenge " : "Answering the lock's challenge ") + challengeData);
    }

    @Override
    protected byte[] getPacket() {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KSAllegionTouringHelper.hexStringToByteArray(
                    KSAllegionTouringDataModel.getInstance().getSecurityToken()), "HmacSHA256"));
            return Arrays.copyOf(mac.doFinal(KSAllegionTouringHelper.hexStringToByteArray(mChallengeData)), 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
