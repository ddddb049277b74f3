// Working replacement of a Dallanex SDK callback (not the vendor's code): the result of DallanexManager.initBLE.
package com.dallanex.kastlesdk;

import com.dallanex.kastlesdk.permission.KSPermission;

import java.util.List;

public interface KSInitBLECallback {
    void onInitSuccess();

    void onInitFailure(int errorCode, String message);

    void onInitFailure(int errorCode, String message, List<KSPermission> permissions);
}
