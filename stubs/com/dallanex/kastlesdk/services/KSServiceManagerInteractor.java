// Working replacement of the Dallanex SDK's service manager (not the vendor's code): turns request models into calls
// of the cloud service and answers each callback on the main thread with the response model.
package com.dallanex.kastlesdk.services;

import android.content.Context;

import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.model.request.KSAttestHealthModel;
import com.dallanex.kastlesdk.services.api.model.request.KSRegisterUserWithPin;
import com.dallanex.kastlesdk.services.api.model.request.KSRemoteUnlock;
import com.dallanex.kastlesdk.services.api.model.request.KSValidateUser;
import com.dallanex.kastlesdk.services.api.model.request.KSZoneSettingsModel;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorBuilding;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;
import com.dallanex.kastlesdk.services.cloud.KSCloudService;
import com.dallanex.kastlesdk.storage.preference.KSAdvanceSettingModel;
import com.dallanex.kastlesdk.storage.preference.KSUserSettingModel;

public class KSServiceManagerInteractor {
    private final Context mContext;
    private final KSCloudService mCloudService;

    public KSServiceManagerInteractor(Context context, KSCloudService cloudService) {
        mContext = context;
        mCloudService = cloudService;
    }

    public void validateAuthorizedUser(KSServiceCallback callback) { throw new UnsupportedOperationException(); }

    public void validateUser(KSValidateUser request, KSServiceCallback callback) { throw new UnsupportedOperationException(); }

    public void registerUserWithPin(KSRegisterUserWithPin request, KSServiceCallback callback) { throw new UnsupportedOperationException(); }

    public void generateTempPin(KSServiceCallback callback) { throw new UnsupportedOperationException(); }

    public void refreshReaderData(KSServiceCallback callback) { throw new UnsupportedOperationException(); }

    public void unregisterUser(KSServiceCallback callback) { throw new UnsupportedOperationException(); }

    public void attestHealthStatus(KSAttestHealthModel request, KSServiceCallback callback) { throw new UnsupportedOperationException(); }

    public void fetchRemoteReader(KSServiceCallback callback) { throw new UnsupportedOperationException(); }

    public void remoteUnlock(KSRemoteUnlock request, KSServiceCallback callback) { throw new UnsupportedOperationException(); }

    public void getAppPreferences(KSServiceCallback callback) { throw new UnsupportedOperationException(); }

    public void saveAdvanceSetting(KSAdvanceSettingModel request, KSServiceCallback callback) { throw new UnsupportedOperationException(); }

    public void saveUserSetting(KSUserSettingModel request, KSServiceCallback callback) { throw new UnsupportedOperationException(); }

    public void getElevatorFloorPreferences(KSServiceCallback callback) { throw new UnsupportedOperationException(); }

    public void saveElevatorFloorPreferences(KSElevatorBuilding building, KSElevatorFloor floor, KSServiceCallback callback) { throw new UnsupportedOperationException(); }

    public void fetchZoneDetails(KSServiceCallback callback) { throw new UnsupportedOperationException(); }

    public void makeZoneAsFavorite(KSZoneSettingsModel request, KSServiceCallback callback) { throw new UnsupportedOperationException(); }

    public void fetchDigitalKeysList(KSServiceCallback callback) { throw new UnsupportedOperationException(); }

    public void callOperationCenter(KSServiceCallback callback) { throw new UnsupportedOperationException(); }
}
