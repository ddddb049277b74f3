// Working replacement of the Dallanex SDK's service manager (not the vendor's code): turns request models into calls
// of the cloud service and answers each callback on the main thread with the response model.
package com.dallanex.kastlesdk.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSAttestHealthModel;
import com.dallanex.kastlesdk.services.api.model.request.KSRegisterUserWithPin;
import com.dallanex.kastlesdk.services.api.model.request.KSRemoteUnlock;
import com.dallanex.kastlesdk.services.api.model.request.KSValidateUser;
import com.dallanex.kastlesdk.services.api.model.request.KSZoneSettingsModel;
import com.dallanex.kastlesdk.services.api.model.response.KSAppPreferenceData;
import com.dallanex.kastlesdk.services.api.model.response.KSAttestHealthStatusResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSAuthorizedUserResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSCommonResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSDigitalKeyModel;
import com.dallanex.kastlesdk.services.api.model.response.KSDigitalKeysListResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorBuilding;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloorPreferenceData;
import com.dallanex.kastlesdk.services.api.model.response.KSGetAppPreferenceResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSGetElevatorFloorPreferenceResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSPreferenceSettingResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSReadersData;
import com.dallanex.kastlesdk.services.api.model.response.KSReadersResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSRefreshReadersResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSRegisterUserData;
import com.dallanex.kastlesdk.services.api.model.response.KSRegisterUserResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSRemoteUnlockResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSSetElevatorFloorPreferenceData;
import com.dallanex.kastlesdk.services.api.model.response.KSSetElevatorFloorPreferenceResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSSuccessData;
import com.dallanex.kastlesdk.services.api.model.response.KSUnregisterUserResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSValidateUserData;
import com.dallanex.kastlesdk.services.api.model.response.KSValidateUserResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSZoneData;
import com.dallanex.kastlesdk.services.api.model.response.KSZoneDataResponse;
import com.dallanex.kastlesdk.services.cloud.KSCloudService;
import com.dallanex.kastlesdk.storage.preference.KSAdvanceSettingModel;
import com.dallanex.kastlesdk.storage.preference.KSUserSettingModel;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dallanex.kastlesdk.services.cloud.KSCloudService.model;

public class KSServiceManagerInteractor {
    private static final String TAG = "KSServiceManager";
    private final Context mContext;
    private final KSCloudService mCloudService;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** A call of the cloud service that fills the response. */
    private interface Call {
        void run() throws JSONException;
    }

    public KSServiceManagerInteractor(Context context, KSCloudService cloudService) {
        mContext = context;
        mCloudService = cloudService;
    }

    /** Runs the call; a refusal of the cloud service becomes the response's error; the callback gets it on the main thread. */
    private void answer(KSServiceResponse response, KSServiceCallback callback, Call call) {
        try {
            call.run();
        } catch (KSCloudService.KSCloudException e) {
            response.setError(e.toError());
        } catch (JSONException e) {
            response.setError(new KSError(500, "Malformed site data: " + e.getMessage()));
        }
        if (response.getError() == null) {
            KSLogger.i(mContext, TAG, response.getClass().getSimpleName() + " OK");
        } else {
            KSLogger.e(mContext, TAG, response.getClass().getSimpleName() + " " + response.getError());
        }
        mMainHandler.post(() -> callback.onResponse(response));
    }

    private static KSSuccessData success(String message) {
        KSSuccessData data = new KSSuccessData();
        data.setSuccessMessage(message);
        return data;
    }

    public void validateAuthorizedUser(KSServiceCallback callback) {
        KSAuthorizedUserResponse response = new KSAuthorizedUserResponse();
        answer(response, callback, () -> response.setSuccessMessage(mCloudService.validateAuthorizedUser()));
    }

    public void validateUser(KSValidateUser request, KSServiceCallback callback) {
        KSValidateUserResponse response = new KSValidateUserResponse();
        answer(response, callback, () -> response.setData(model(mCloudService.validateUser(
                request.getMobileNumber(), request.getCountryCode(), request.getEmailId()), KSValidateUserData.class)));
    }

    public void registerUserWithPin(KSRegisterUserWithPin request, KSServiceCallback callback) {
        KSRegisterUserResponse response = new KSRegisterUserResponse();
        answer(response, callback, () -> response.setData(model(
                mCloudService.registerUser(request.getTemporaryPin(), request.getAuthPin()), KSRegisterUserData.class)));
    }

    public void generateTempPin(KSServiceCallback callback) {
        KSValidateUserResponse response = new KSValidateUserResponse();
        answer(response, callback, () -> response.setData(model(mCloudService.generateTempPin(), KSValidateUserData.class)));
    }

    public void refreshReaderData(KSServiceCallback callback) {
        KSRefreshReadersResponse response = new KSRefreshReadersResponse();
        answer(response, callback, () -> {
            response.setSuccessMessage(mCloudService.refreshReaders());
            response.setSuccess(true);
        });
    }

    public void unregisterUser(KSServiceCallback callback) {
        KSUnregisterUserResponse response = new KSUnregisterUserResponse();
        answer(response, callback, () -> {
            response.setSuccessMessage(mCloudService.unregisterUser());
            response.setSuccess(true);
        });
    }

    public void attestHealthStatus(KSAttestHealthModel request, KSServiceCallback callback) {
        KSAttestHealthStatusResponse response = new KSAttestHealthStatusResponse();
        answer(response, callback, () -> {
            response.setSuccessMessage(mCloudService.attestHealth(request.isUserAgreeConsent()));
            response.setSuccess(request.isUserAgreeConsent());
        });
    }

    public void fetchRemoteReader(KSServiceCallback callback) {
        KSReadersResponse response = new KSReadersResponse();
        answer(response, callback, () -> response.setData(model(mCloudService.getRemoteReaders(), KSReadersData.class)));
    }

    public void remoteUnlock(KSRemoteUnlock request, KSServiceCallback callback) {
        answer(new KSRemoteUnlockResponse(), callback,
                () -> mCloudService.remoteUnlock(request.getReaderId(), request.getReaderDesignator()));
    }

    public void getAppPreferences(KSServiceCallback callback) {
        KSGetAppPreferenceResponse response = new KSGetAppPreferenceResponse();
        answer(response, callback, () -> response.setData(model(mCloudService.getPreferences(), KSAppPreferenceData.class)));
    }

    /** No working days list saves none. */
    public void saveAdvanceSetting(KSAdvanceSettingModel request, KSServiceCallback callback) {
        KSPreferenceSettingResponse response = new KSPreferenceSettingResponse();
        List<Integer> workingDays = request.getWorkingDaysList() != null ? request.getWorkingDaysList() : new ArrayList<>();
        answer(response, callback, () -> response.setData(success(mCloudService.saveAdvanceSetting(
                request.getModeOfOperation(), request.getOfficeStartHours(), request.getOfficeStartMinutes(),
                request.getOfficeEndHours(), request.getOfficeEndMinutes(), workingDays))));
    }

    public void saveUserSetting(KSUserSettingModel request, KSServiceCallback callback) {
        KSPreferenceSettingResponse response = new KSPreferenceSettingResponse();
        answer(response, callback, () -> response.setData(success(mCloudService.saveUserSetting(
                request.isSoundEnable(), request.isVibrateEnable(), request.getUnlockDoorDistance()))));
    }

    public void getElevatorFloorPreferences(KSServiceCallback callback) {
        KSGetElevatorFloorPreferenceResponse response = new KSGetElevatorFloorPreferenceResponse();
        answer(response, callback, () -> response.setData(
                model(mCloudService.getElevatorFloorPreferences(), KSElevatorFloorPreferenceData.class)));
    }

    public void saveElevatorFloorPreferences(KSElevatorBuilding building, KSElevatorFloor floor, KSServiceCallback callback) {
        KSSetElevatorFloorPreferenceResponse response = new KSSetElevatorFloorPreferenceResponse();
        answer(response, callback, () -> response.setData(model(mCloudService.saveElevatorFloorPreference(
                building.getBuildingId(), floor.getFloorId()), KSSetElevatorFloorPreferenceData.class)));
    }

    public void fetchZoneDetails(KSServiceCallback callback) {
        KSZoneDataResponse response = new KSZoneDataResponse();
        answer(response, callback, () -> response.setData(model(mCloudService.getZones(), KSZoneData.class)));
    }

    public void makeZoneAsFavorite(KSZoneSettingsModel request, KSServiceCallback callback) {
        KSPreferenceSettingResponse response = new KSPreferenceSettingResponse();
        answer(response, callback, () -> response.setData(
                success(mCloudService.setZoneFavorite(request.getZoneId(), request.isFavorite()))));
    }

    public void fetchDigitalKeysList(KSServiceCallback callback) {
        KSDigitalKeysListResponse response = new KSDigitalKeysListResponse();
        answer(response, callback, () -> response.setDigitalKeyModelList(
                Arrays.asList(model(mCloudService.getDigitalKeys(), KSDigitalKeyModel[].class))));
    }

    public void callOperationCenter(KSServiceCallback callback) {
        KSCommonResponse response = new KSCommonResponse();
        answer(response, callback, () -> response.setData(mCloudService.callOperationCenter()));
    }
}
