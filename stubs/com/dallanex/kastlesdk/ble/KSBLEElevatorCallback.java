// Working replacement of a Dallanex SDK callback (not the vendor's code): elevator reader and floor beacon events.
package com.dallanex.kastlesdk.ble;

import com.dallanex.kastlesdk.ble.model.KSBLEElevatorReader;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCallElevator;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSDDElevatorDescription;
import com.dallanex.kastlesdk.services.api.model.response.KSBLEBeacon;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;

public interface KSBLEElevatorCallback {
    void onBLEElevatorReaderScan(KSBLEElevatorReader bleElevatorReader);

    void onBLEElevatorBeaconScan(KSBLEBeacon bleBeacon);

    void onCallElevatorResponse(KSCallElevator callElevator, KSError error);

    void onDestinationFloorWrite(KSBLEElevatorReader bleElevatorReader);

    void onCurrentSourceFloorFetched(KSElevatorFloor elevatorFloor);

    void onCurrentDestinationFloorFetched(KSElevatorFloor elevatorFloor);

    void onElevatorStateError(KSBLEReaderErrorModel errorModel);

    void onReaderUnlocked(KSBLEElevatorReader bleElevatorReader);

    void onFetchDDElevatorDescription(KSDDElevatorDescription elevatorDescription);
}
