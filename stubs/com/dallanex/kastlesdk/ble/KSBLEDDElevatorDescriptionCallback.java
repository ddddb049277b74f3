// Working replacement of a Dallanex SDK callback (not the vendor's code): destination-dispatch car descriptions.
package com.dallanex.kastlesdk.ble;

import com.dallanex.kastlesdk.services.api.model.networkresponse.KSDDElevatorDescription;

public interface KSBLEDDElevatorDescriptionCallback {
    void onFetchDDElevatorDescription(KSDDElevatorDescription elevatorDescription);
}
