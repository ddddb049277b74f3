/*
 * Turns the imported response and reader models into JSON strings, and parses a few JSON strings
 * back into settings models, using the platform's org.json classes. The builders for service
 * responses share one shape: an optional "data" object filled from the response's data, plus an
 * "error" object from getServiceResponseJsonString that exists only when the response carries an
 * error. Nested values go through small helpers for subscriptions, floors, buildings, zones and
 * permissions, and most list helpers return null for a null or empty list. When a nullable object
 * or array is put with a null value, org.json drops the key, so such keys are absent from the
 * output instead of being written as null. No state is kept between calls.
 */
package com.zaltavo.util

import com.dallanex.kastlesdk.ble.model.KSBLEElevatorReader
import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel
import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel
import com.dallanex.kastlesdk.logging.model.KSPDFDataModel
import com.dallanex.kastlesdk.permission.KSPermission
import com.dallanex.kastlesdk.services.api.model.KSError
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCallElevator
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSDDElevatorDescription
import com.dallanex.kastlesdk.services.api.model.request.KSAttestHealthModel
import com.dallanex.kastlesdk.services.api.model.request.KSZoneSettingsModel
import com.dallanex.kastlesdk.services.api.model.response.KSAttestHealthStatusResponse
import com.dallanex.kastlesdk.services.api.model.response.KSAuthorizedUserResponse
import com.dallanex.kastlesdk.services.api.model.response.KSBLEBeacon
import com.dallanex.kastlesdk.services.api.model.response.KSCommonResponse
import com.dallanex.kastlesdk.services.api.model.response.KSDigitalKeysListResponse
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorBuilding
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor
import com.dallanex.kastlesdk.services.api.model.response.KSGetAppPreferenceResponse
import com.dallanex.kastlesdk.services.api.model.response.KSGetElevatorFloorPreferenceResponse
import com.dallanex.kastlesdk.services.api.model.response.KSPreferenceSettingResponse
import com.dallanex.kastlesdk.services.api.model.response.KSReadersResponse
import com.dallanex.kastlesdk.services.api.model.response.KSRefreshReadersResponse
import com.dallanex.kastlesdk.services.api.model.response.KSRegisterUserResponse
import com.dallanex.kastlesdk.services.api.model.response.KSRemoteUnlockResponse
import com.dallanex.kastlesdk.services.api.model.response.KSSetElevatorFloorPreferenceResponse
import com.dallanex.kastlesdk.services.api.model.response.KSSubscription
import com.dallanex.kastlesdk.services.api.model.response.KSUnregisterUserResponse
import com.dallanex.kastlesdk.services.api.model.response.KSValidateUserResponse
import com.dallanex.kastlesdk.services.api.model.response.KSZoneBuildingInfo
import com.dallanex.kastlesdk.services.api.model.response.KSZoneDataResponse
import com.dallanex.kastlesdk.services.api.model.response.KSZoneFloorDescription
import com.dallanex.kastlesdk.services.api.model.response.KSZoneFloorInfo
import com.dallanex.kastlesdk.services.api.model.response.KSZoneInfo
import com.dallanex.kastlesdk.storage.preference.KSAdvanceSettingModel
import com.dallanex.kastlesdk.storage.preference.KSUserSettingModel
import com.zaltavo.constants.DallanexConstants

import org.json.JSONArray
import org.json.JSONObject

/**
 * Declares no fields, so every call builds fresh JSONObject and JSONArray instances, and the
 * methods can be called in any order without affecting each other.
 */
object DallanexJsonUtility {

    /**
     * Builds the shared error object, with "code" and "description", when the response's error is
     * set, and returns null otherwise. The is-check also acts as the null check for the nullable
     * parameter. Every caller puts the result under "error", and a null result drops that key, so
     * a response without an error has no "error" key at all. For example, an error with code 7 and
     * description "x" gives {"code":7,"description":"x"}.
     */
    private fun getServiceResponseJsonString(serviceResponse: KSServiceResponse?): JSONObject? {
        var serviceResponseJsonObject: JSONObject? = null
        if (serviceResponse is KSServiceResponse) {
            if (serviceResponse.error != null) {
                serviceResponseJsonObject = JSONObject()
                serviceResponseJsonObject.put(
                    "code",
                    serviceResponse.error?.code
                )
                serviceResponseJsonObject.put(
                    "description",
                    serviceResponse.error?.description
                )
            }
        }
        return serviceResponseJsonObject
    }

    /**
     * Flat result: successMessage at the top level beside the optional error, with no "data"
     * wrapper, unlike the validate and register builders.
     */
    fun getAuthorizedUserResponseJsonString(authorizedUserResponse: KSAuthorizedUserResponse): String {
        val jsonObject = JSONObject()
        jsonObject.put(
            "successMessage",
            authorizedUserResponse.successMessage
        )
        jsonObject.put(
            "error",
            getServiceResponseJsonString(authorizedUserResponse)
        )
        return jsonObject.toString()
    }

    /**
     * Writes "data" only when the response has data. A null dualPinSubscribed becomes false, so
     * "isDualPinSubscribed" is always a boolean whenever "data" exists. A response with neither
     * data nor an error serializes to "{}".
     */
    fun getValidateUserResponseJsonString(validateUserResponse: KSValidateUserResponse): String {
        val jsonObject = JSONObject()
        val responseData = validateUserResponse.data
        if (responseData != null) {
            val responseDataJsonObject = JSONObject()
            responseDataJsonObject.put(
                "successMessage",
                responseData.successMessage
            )
            responseDataJsonObject.put(
                "isDualPinSubscribed",
                responseData.dualPinSubscribed ?: false
            )
            jsonObject.put("data", responseDataJsonObject)
        }
        jsonObject.put(
            "error",
            getServiceResponseJsonString(validateUserResponse)
        )
        return jsonObject.toString()
    }

    /**
     * Copies successMessage and isSuccess to the top level and attaches the error object when
     * there is one; no "data" wrapper is used.
     */
    fun getRefreshReadersResponseJsonString(refreshReaderResponse: KSRefreshReadersResponse): String {
        val jsonObject = JSONObject()
        jsonObject.put(
            "successMessage",
            refreshReaderResponse.successMessage
        )
        jsonObject.put(
            "isSuccess",
            refreshReaderResponse.isSuccess
        )
        jsonObject.put("error", getServiceResponseJsonString(refreshReaderResponse))
        return jsonObject.toString()
    }

    /**
     * Builds "data" from the user's profile fields and two subscription lists. When data is null,
     * only the optional "error" key remains.
     */
    fun getRegisterUserResponseJsonString(registerUserResponse: KSRegisterUserResponse): String {
        val jsonObject = JSONObject()
        val responseData = registerUserResponse.data
        if (responseData != null) {
            val responseDeviceJsonObject = JSONObject()
            responseDeviceJsonObject.put(
                "successMessage",
                responseData.successMessage
            )
            responseDeviceJsonObject.put(
                "firstName",
                responseData.firstName
            )
            responseDeviceJsonObject.put(
                "lastName",
                responseData.lastName
            )
            responseDeviceJsonObject.put(
                "profileImageUrl",
                responseData.profileImageUrl
            )

            // The array is created only for a non-null, non-empty list. Otherwise the variable
            // stays null, and the later put leaves "enterpriseSubscriptions" out, so the output
            // has no key instead of an empty array.
            var enterpriseSubscriptionsJsonArray: JSONArray? = null
            responseData.enterpriseSubscriptions?.let { subscriptions ->
                if (subscriptions.isNotEmpty()) {
                    enterpriseSubscriptionsJsonArray = JSONArray()
                    subscriptions.forEach { subscription ->
                        enterpriseSubscriptionsJsonArray?.put(getSubscriptionJsonObject(subscription))
                    }
                }
            }

            // Follows the same rule as the enterprise list, but the result is written under the
            // shorter key "instSubscriptions" rather than a key matching the property name.
            var institutionSubscriptionsJsonArray: JSONArray? = null
            responseData.institutionSubscriptions?.let { subscriptions ->
                if (subscriptions.isNotEmpty()) {
                    institutionSubscriptionsJsonArray = JSONArray()
                    subscriptions.forEach { subscription ->
                        institutionSubscriptionsJsonArray?.put(getSubscriptionJsonObject(subscription))
                    }
                }
            }

            // Both keys are put only after both arrays are built. A null array removes the key
            // instead of storing JSON null, so a user with no subscriptions gets a "data" object
            // without either key.
            responseDeviceJsonObject.put(
                "enterpriseSubscriptions",
                enterpriseSubscriptionsJsonArray
            )
            responseDeviceJsonObject.put(
                "instSubscriptions",
                institutionSubscriptionsJsonArray
            )
            jsonObject.put("data", responseDeviceJsonObject)
        }
        jsonObject.put(
            "error",
            getServiceResponseJsonString(registerUserResponse)
        )
        return jsonObject.toString()
    }

    /**
     * Maps one subscription to an object with the keys moduleID, moduleFlag, moduleName and
     * dispayText, spelled exactly as they appear in the output, so renaming one changes the
     * produced JSON. Returns null for a null subscription. The method is public, so it can be
     * called outside the register builder.
     */
    fun getSubscriptionJsonObject(subscription: KSSubscription?): JSONObject? {
        var subscriptionJsonObject: JSONObject? = null
        if (subscription != null) {
            subscriptionJsonObject = JSONObject()
            subscriptionJsonObject.put(
                "moduleID",
                subscription.moduleId
            )
            subscriptionJsonObject.put(
                "moduleFlag",
                subscription.moduleFlag
            )
            subscriptionJsonObject.put(
                "moduleName",
                subscription.moduleName
            )
            subscriptionJsonObject.put(
                "dispayText",
                subscription.displayText
            )
        }
        return subscriptionJsonObject
    }

    /**
     * Success payload for a reader: the top-level isSuccess is fixed to true and isReaderUnlocked
     * comes from the caller, while the reader's fields go under "data". readerZone is written as
     * the model holds it, with no remapping, and doorOpenTime is included.
     * convertBLEReaderToJSONString differs: it remaps the zone, adds readerRSSI, leaves out
     * doorOpenTime and puts isReaderUnlocked inside "data".
     */
    fun getBLEReaderModelResponse(
        readerProcessDataModel: KSBLEReaderModel,
        isReaderUnlocked: Boolean
    ): String {
        val bleReaderDataJsonObject = JSONObject()
        bleReaderDataJsonObject.put("isSuccess", true)
        bleReaderDataJsonObject.put("isReaderUnlocked", isReaderUnlocked)

        val readerModelJsonObject = JSONObject()
        readerModelJsonObject.put("readerId", readerProcessDataModel.readerId)
        readerModelJsonObject.put(
            "readerModeOfOperation",
            readerProcessDataModel.readerModeOfOperation
        )
        readerModelJsonObject.put(
            "readerZone",
            readerProcessDataModel.readerZone
        )
        readerModelJsonObject.put("description", readerProcessDataModel.description)
        readerModelJsonObject.put(
            "NCBLEIntentRequired",
            readerProcessDataModel.isNCBLEIntentRequired
        )
        readerModelJsonObject.put(
            "isDoorOpened",
            readerProcessDataModel.isDoorOpened
        )
        readerModelJsonObject.put("doorOpenTime", readerProcessDataModel.doorOpenTime)
        readerModelJsonObject.put(
            "isReaderTappingEnabled",
            readerProcessDataModel.isReaderTappingEnabled
        )
        readerModelJsonObject.put(
            "readerTypeString",
            readerProcessDataModel.readerTypeString
        )
        readerModelJsonObject.put("readerType", readerProcessDataModel.readerType)
        readerModelJsonObject.put("deviceType", readerProcessDataModel.deviceType)
        readerModelJsonObject.put(
            "readerModeOfOperationString",
            readerProcessDataModel.readerModeOfOperationString
        )
        readerModelJsonObject.put(
            "isSmartElevatorReader",
            readerProcessDataModel.isSmartElevatorReader
        )
        // The currentDestinationFloor key appears only when the model has a floor.
        // getElevatorFloorJsonObject then writes floorNumber as 0 when the floor has none.
        readerProcessDataModel.currentDestinationFloor?.let { currentDestinationFloor ->
            readerModelJsonObject.put(
                "currentDestinationFloor",
                getElevatorFloorJsonObject(currentDestinationFloor)
            )
        }
        // A null or empty floor list leaves the array null, so "elevatorFloorList" is omitted
        // rather than written as [].
        var elevatorFloorListJsonArray: JSONArray? = null
        readerProcessDataModel.elevatorFloorList?.let { elevatorFloorList ->
            if (elevatorFloorList.isNotEmpty()) {
                elevatorFloorListJsonArray = JSONArray()
                elevatorFloorList.forEach { elevatorFloor ->
                    elevatorFloorListJsonArray?.put(getElevatorFloorJsonObject(elevatorFloor))
                }
            }
        }
        readerModelJsonObject.put(
            "elevatorFloorList",
            elevatorFloorListJsonArray
        )
        bleReaderDataJsonObject.put("data", readerModelJsonObject)
        return bleReaderDataJsonObject.toString()
    }

    /**
     * Failure counterpart of getBLEReaderModelResponse: both flags are fixed to false, and the
     * reader error is nested under "error" using the same description and code keys as
     * getServiceResponseJsonString, so both error shapes can be read the same way. No "data" key
     * is written.
     */
    fun getBLEReaderErrorModelResponse(errorModel: KSBLEReaderErrorModel): String {
        val errorJsonObject = JSONObject()
        errorJsonObject.put("isSuccess", false)
        errorJsonObject.put("isReaderUnlocked", false)
        val readerErrorModelJsonObject = JSONObject()
        readerErrorModelJsonObject.put("description", errorModel.errorMessage)
        readerErrorModelJsonObject.put("code", errorModel.errorCode)
        errorJsonObject.put("error", readerErrorModelJsonObject)
        return errorJsonObject.toString()
    }

    /**
     * Copies the message, errorCode and path of the PDF model into one flat object, with no
     * success flag and no error wrapper.
     */
    fun getPDFDataModelJsonString(pdfDataModel: KSPDFDataModel): String {
        val pdfJsonObject = JSONObject()
        pdfJsonObject.put("message", pdfDataModel.message)
        pdfJsonObject.put("errorCode", pdfDataModel.errorCode)
        pdfJsonObject.put("path", pdfDataModel.path)
        return pdfJsonObject.toString()
    }

    /**
     * On success, returns just {"isSuccess":true} and ignores errorCode, errorMessage and
     * permissions entirely. On failure, adds an "error" object holding the code, the message and a
     * permissions array. A null message, or a null or empty permission list, leaves that key out
     * of the error object.
     */
    fun getInitBLEModelJsonString(
        isSuccess: Boolean,
        errorCode: Int,
        errorMessage: String?,
        permissions: List<KSPermission>?
    ): String {
        val initBLEModelJsonObject = JSONObject()
        val jsonString: String
        if (isSuccess) {
            initBLEModelJsonObject.put("isSuccess", isSuccess)
            jsonString = initBLEModelJsonObject.toString()
        } else {
            initBLEModelJsonObject.put("isSuccess", isSuccess)
            val initBleErrorModelJsonObject = JSONObject()
            initBleErrorModelJsonObject.put("errorCode", errorCode)
            initBleErrorModelJsonObject.put("errorMessage", errorMessage)
            initBleErrorModelJsonObject.put(
                "permissions",
                getPermissionsJsonArray(permissions)
            )
            initBLEModelJsonObject.put("error", initBleErrorModelJsonObject)
            jsonString = initBLEModelJsonObject.toString()
        }
        return jsonString
    }

    /**
     * Serializes each permission with its name, status, description, mandatory and app-settings
     * flags, and both message texts, in list order. Returns null for a null or empty list, so the
     * caller's put drops "permissions".
     */
    private fun getPermissionsJsonArray(listPermission: List<KSPermission>?): JSONArray? {
        var listPermissionsJsonArray: JSONArray? = null
        listPermission?.let { permissionList ->
            if (permissionList.isNotEmpty()) {
                listPermissionsJsonArray = JSONArray()
                permissionList.forEach { permission ->
                    val permissionJsonObject = JSONObject()
                    permissionJsonObject.put("permission", permission.permission)
                    permissionJsonObject.put("status", permission.status)
                    permissionJsonObject.put("description", permission.description)
                    permissionJsonObject.put(
                        "isMandatoryPermission",
                        permission.isMandatoryPermission
                    )
                    permissionJsonObject.put(
                        "isAppSettingsPermission",
                        permission.isAppSettingsPermission
                    )
                    permissionJsonObject.put(
                        "disclosureMessage",
                        permission.disclosureMessage
                    )
                    permissionJsonObject.put(
                        "rationalMessage",
                        permission.rationalMessage
                    )
                    listPermissionsJsonArray?.put(permissionJsonObject)
                }
            }
        }
        return listPermissionsJsonArray
    }

    /**
     * Uses the same flat shape as the refresh-readers result: isSuccess, successMessage and the
     * optional error.
     */
    fun getUnregisteredUserResponseJsonString(unregisterUserResponse: KSUnregisterUserResponse): String {
        val jsonObject = JSONObject()
        jsonObject.put("isSuccess", unregisterUserResponse.isSuccess)
        jsonObject.put(
            "successMessage",
            unregisterUserResponse.successMessage
        )
        jsonObject.put(
            "error",
            getServiceResponseJsonString(unregisterUserResponse)
        )
        return jsonObject.toString()
    }

    /**
     * "data" appears whenever the response has data, even if its reader list is null; in that case
     * "data" is {} because the array stays null. Unlike most list builders here, there is no
     * isNotEmpty check, so an empty reader list is written as an empty array.
     */
    fun getReadersResponseJsonString(readersResponse: KSReadersResponse): String {
        val jsonObject = JSONObject()
        readersResponse.data?.let { readerResponseData ->
            var readersDataJsonArray: JSONArray? = null
            readerResponseData.readersDataList?.let { readerList ->
                readersDataJsonArray = JSONArray()
                readerList.forEach { readerInfo ->
                    val readerJsonObject = JSONObject()
                    readerJsonObject.put("readerId", readerInfo.readerId)
                    readerJsonObject.put(
                        "readerModeOfOperation",
                        readerInfo.readerModeOfOperation
                    )
                    readerJsonObject.put("description", readerInfo.description)
                    readerJsonObject.put(
                        "readerDesignator",
                        readerInfo.readerDesignator
                    )
                    readerJsonObject.put(
                        "readerModeOfOperationString",
                        readerInfo.readerModeOfOperationString
                    )
                    readerJsonObject.put("readerType", readerInfo.readerType)
                    readerJsonObject.put(
                        "readerTypeString",
                        readerInfo.readerTypeString
                    )
                    readersDataJsonArray?.put(readerJsonObject)
                }
            }
            val dataJsonObject = JSONObject()
            dataJsonObject.put("readersDataList", readersDataJsonArray)
            jsonObject.put("data", dataJsonObject)
        }
        jsonObject.put(
            "error",
            getServiceResponseJsonString(readersResponse)
        )
        return jsonObject.toString()
    }

    /**
     * isSuccess is derived only from whether error is null, which is the same check
     * getServiceResponseJsonString makes. A set error therefore always gives isSuccess false
     * together with an "error" object, and a null error gives isSuccess true with no "error" key.
     */
    fun getRemoteUnlockResponseJsonString(remoteUnlockResponse: KSRemoteUnlockResponse): String {
        val jsonObject = JSONObject()
        if (remoteUnlockResponse.error == null) {
            jsonObject.put("isSuccess", true)
        } else {
            jsonObject.put("isSuccess", false)
        }
        jsonObject.put(
            "error",
            getServiceResponseJsonString(remoteUnlockResponse)
        )
        return jsonObject.toString()
    }

    /**
     * Serializes the app preferences under "data": sound, vibration, unlock distance, mode, office
     * hours and two integer lists. The key names match those read by
     * getUserSettingModelFromJsonString and getAdvanceSettingModelFromJsonString, so this "data"
     * object carries the keys those parsers require when the values are set.
     */
    fun getAppPreferenceResponseJsonString(getAppPreferenceResponse: KSGetAppPreferenceResponse): String {
        val jsonObject = JSONObject()
        val responseData = getAppPreferenceResponse.data
        responseData?.let { data ->
            val dataJsonObject = JSONObject()
            dataJsonObject.put("isSoundEnable", data.isSoundEnable)
            dataJsonObject.put("isVibrateEnable", data.isVibrateEnable)
            dataJsonObject.put("unlockDoorDistance", data.unlockDoorDistance)
            dataJsonObject.put("modeOfOperation", data.modeOfOperation)

            // Unlike the other list helpers, these two always return an array. "workingDaysList"
            // and "availableModeOfOperations" are therefore written as [] when the source list is
            // null or empty, instead of being dropped.
            dataJsonObject.put(
                "workingDaysList",
                getJsonArrayWorkingDaysList(data.workingDaysList)
            )
            dataJsonObject.put(
                "availableModeOfOperations",
                getJsonArrayAvailableModeOfOperations(
                    data.availableModeOfOperations
                )
            )

            dataJsonObject.put(
                "officeStartHours",
                data.officeStartHours
            )
            dataJsonObject.put(
                "officeStartMinutes",
                data.officeStartMinutes
            )
            dataJsonObject.put(
                "officeEndHours",
                data.officeEndHours
            )
            dataJsonObject.put(
                "officeEndMinutes",
                data.officeEndMinutes
            )

            jsonObject.put("data", dataJsonObject)
        }

        jsonObject.put(
            "error",
            getServiceResponseJsonString(getAppPreferenceResponse)
        )
        return jsonObject.toString()
    }

    /**
     * Copies the integers, in order, into a new array. A null or empty list yields an empty array
     * rather than null.
     */
    private fun getJsonArrayWorkingDaysList(listKSWeekDay: List<Int>?): JSONArray {
        val jsonArray = JSONArray()
        listKSWeekDay?.let {
            if (listKSWeekDay.isNotEmpty()) {
                listKSWeekDay.forEach { elements ->
                    jsonArray.put(elements)
                }
            }
        }
        return jsonArray
    }

    /**
     * Does the same copy as getJsonArrayWorkingDaysList for the list of available modes of
     * operation. The order of the source list is preserved, and the result is never null.
     */
    private fun getJsonArrayAvailableModeOfOperations(listKSSupportedModeOfOperation: List<Int>?): JSONArray {
        val jsonArray = JSONArray()
        listKSSupportedModeOfOperation?.let {
            if (listKSSupportedModeOfOperation.isNotEmpty()) {
                listKSSupportedModeOfOperation.forEach { elements ->
                    jsonArray.put(elements)
                }
            }
        }
        return jsonArray
    }

    /**
     * Only successMessage goes into "data"; the saved preference values are not echoed back.
     */
    fun getPreferenceSettingResponseJsonString(preferenceSettingResponse: KSPreferenceSettingResponse): String {
        val jsonObject = JSONObject()
        val responseData = preferenceSettingResponse.data
        responseData?.let { data ->
            val dataJsonObject = JSONObject()
            dataJsonObject.put(
                "successMessage",
                data.successMessage
            )
            jsonObject.put("data", dataJsonObject)
        }
        jsonObject.put(
            "error",
            getServiceResponseJsonString(preferenceSettingResponse)
        )
        return jsonObject.toString()
    }

    /**
     * Parses the three basic user settings, and each key is required. getBoolean and getInt throw
     * JSONException when a key is missing or its value can't be converted; getInt accepts numbers
     * and numeric strings, so 2.7 becomes 2. A string that is not a JSON object throws from the
     * constructor.
     */
    fun getUserSettingModelFromJsonString(jsonString: String?): KSUserSettingModel {
        val jsonObject = JSONObject(jsonString)
        val isSoundEnable = jsonObject.getBoolean("isSoundEnable")
        val isVibrationEnable =
            jsonObject.getBoolean("isVibrateEnable")
        val unlockDoorDistance =
            jsonObject.getInt("unlockDoorDistance")
        // All values are read into locals before apply, so a parse failure throws before any model
        // is created.
        return KSUserSettingModel().apply {
            this.isSoundEnable = isSoundEnable
            this.isVibrateEnable = isVibrationEnable
            this.unlockDoorDistance = unlockDoorDistance
        }
    }

    /**
     * Parses the mode, the office start and end times, and the working days. All six keys must be
     * present, or JSONException is thrown. Hours and minutes are copied without range checks, so
     * values such as 25 or 70 pass through unchanged.
     */
    fun getAdvanceSettingModelFromJsonString(jsonString: String?): KSAdvanceSettingModel {
        val jsonObject = JSONObject(jsonString)

        val modeOfOperation = jsonObject.getInt("modeOfOperation")
        val officeStartHours = jsonObject.getInt("officeStartHours")
        val officeStartMinutes = jsonObject.getInt("officeStartMinutes")
        val officeEndHours = jsonObject.getInt("officeEndHours")
        val officeEndMinutes = jsonObject.getInt("officeEndMinutes")


        // getJSONArray throws if the key is missing or is not an array. Each element goes through
        // getInt, so ["1","2"] becomes [1, 2], and a non-numeric element throws.
        val workingDaysListJsonArray = jsonObject.getJSONArray("workingDaysList")
        val workingDaysList: List<Int>? =
            workingDaysListJsonArray?.let { jsonArray ->
                val list = arrayListOf<Int>()
                for (i in 0 until jsonArray.length()) {
                    val element = jsonArray.getInt(i)
                    list.add(element)
                }
                list
            }

        return KSAdvanceSettingModel().apply {
            this.modeOfOperation = modeOfOperation
            this.officeStartHours = officeStartHours
            this.officeStartMinutes = officeStartMinutes
            this.officeEndHours = officeEndHours
            this.officeEndMinutes = officeEndMinutes
            this.workingDaysList = workingDaysList
        }
    }

    /**
     * Reads only the consent flag. "isUserAgreeConsent" must be present and hold true, false, or
     * the strings "true" or "false"; anything else throws JSONException.
     */
    fun getAttestHealthModelFromJsonString(jsonString: String?): KSAttestHealthModel {
        val jsonObject = JSONObject(jsonString)
        val isUserAgreeConsent =
            jsonObject.getBoolean("isUserAgreeConsent")

        return KSAttestHealthModel().apply {
            this.isUserAgreeConsent = isUserAgreeConsent
        }
    }

    /**
     * successMessage is copied only when there is no error. isSuccess is taken from the response
     * itself, not derived from the error check as in getRemoteUnlockResponseJsonString.
     */
    fun getAttestHealthStatusResponseJsonString(attestHealthStatusResponse: KSAttestHealthStatusResponse): String {
        val jsonObject = JSONObject()
        if (attestHealthStatusResponse.error == null) {
            jsonObject.put(
                "successMessage",
                attestHealthStatusResponse.successMessage
            )
        }
        jsonObject.put("isSuccess", attestHealthStatusResponse.isSuccess)
        jsonObject.put(
            "error",
            getServiceResponseJsonString(attestHealthStatusResponse)
        )
        return jsonObject.toString()
    }

    /**
     * Writes the buildings under data.elevatorBuildings, each through
     * getElevatorBuildingJsonObject. If the list is null or empty, "data" is still written but
     * holds {}.
     */
    fun getElevatorFloorPreferenceResponseJsonString(elevatorFloorPreferenceResponse: KSGetElevatorFloorPreferenceResponse): String {
        val jsonObject = JSONObject()
        val responseData = elevatorFloorPreferenceResponse.data
        if (responseData != null) {
            var elevatorBuildingListJsonArray: JSONArray? = null
            responseData.elevatorBuildings?.let { elevatorBuildings ->
                if (elevatorBuildings.isNotEmpty()) {
                    elevatorBuildingListJsonArray = JSONArray()
                    elevatorBuildings.forEach { building ->
                        elevatorBuildingListJsonArray?.put(getElevatorBuildingJsonObject(building))
                    }
                }
            }
            val dataJsonObject = JSONObject()
            dataJsonObject.put(
                "elevatorBuildings",
                elevatorBuildingListJsonArray
            )
            jsonObject.put("data", dataJsonObject)
        }
        jsonObject.put(
            "error",
            getServiceResponseJsonString(elevatorFloorPreferenceResponse)
        )
        return jsonObject.toString()
    }

    /**
     * Builds one building with its id, number, default flag, default floor and floors. The
     * defaultFloor key is dropped when the building has none, and "floors" is put only when the
     * floor array was built, so a building with no floors has no "floors" key. Floors go under
     * "floors" here, but under "elevatorFloorList" on readers. Returns null for a null building.
     */
    private fun getElevatorBuildingJsonObject(elevatorBuilding: KSElevatorBuilding?): JSONObject? {
        var elevatorBuildingJsonObject: JSONObject? = null
        elevatorBuilding?.let {
            var elevatorFloorsJsonArray: JSONArray? = null
            elevatorBuildingJsonObject = JSONObject()
            elevatorBuildingJsonObject?.put("buildingId", it.buildingId)
            elevatorBuildingJsonObject?.put(
                "buildingNumber",
                it.buildingNumber
            )
            elevatorBuildingJsonObject?.put(
                "isDefaultBuilding",
                it.isDefaultBuilding
            )
            elevatorBuildingJsonObject?.put(
                "defaultFloor",
                getElevatorFloorJsonObject(it.defaultFloor)
            )

            it.elevatorFloorList?.let { floors ->
                if (floors.isNotEmpty()) {
                    elevatorFloorsJsonArray = JSONArray()
                    floors.forEach { floor ->
                        elevatorFloorsJsonArray?.put(getElevatorFloorJsonObject(floor))
                    }
                }
            }

            elevatorFloorsJsonArray?.let { elevatorFloors ->
                elevatorBuildingJsonObject?.put(
                    "floors",
                    elevatorFloors
                )
            }
        }
        return elevatorBuildingJsonObject
    }

    /**
     * Shared floor serializer used by the reader, building and preference builders. A null
     * floorNumber falls back to 0, so a floor without a number reads as floor 0 instead of losing
     * the key. Returns null for a null floor, which makes its callers omit the key.
     */
    fun getElevatorFloorJsonObject(elevatorFloor: KSElevatorFloor?): JSONObject? {
        var elevatorFloorJsonObject: JSONObject? = null
        elevatorFloor?.let { floor ->
            elevatorFloorJsonObject = JSONObject()
            elevatorFloorJsonObject?.put("floorId", floor.floorId)
            elevatorFloorJsonObject?.put("floorCode", floor.floorCode)
            elevatorFloorJsonObject?.put("buttonLabel", floor.buttonLabel)
            elevatorFloorJsonObject?.put("floorNumber", floor.floorNumber ?: 0)
            elevatorFloorJsonObject?.put(
                "isDefaultFloor",
                floor.isDefaultFloor
            )
            elevatorFloorJsonObject?.put(
                "isDefaultDownFloor",
                floor.isDefaultDownFloor
            )
        }
        return elevatorFloorJsonObject
    }

    /**
     * Writes the same fields, with the same 0 default, as getElevatorFloorJsonObject, but wraps
     * them as {"data":{...}} and returns a string. A null floor gives "{}", because put drops the
     * null data object.
     */
    fun getElevatorFloorJsonString(elevatorFloor: KSElevatorFloor?): String {
        val elevatorFloorJsonObject = JSONObject()
        var dataJsonObject: JSONObject? = null
        elevatorFloor?.let { floor ->
            dataJsonObject = JSONObject()
            dataJsonObject?.put("floorId", floor.floorId)
            dataJsonObject?.put("floorCode", floor.floorCode)
            dataJsonObject?.put("buttonLabel", floor.buttonLabel)
            dataJsonObject?.put("floorNumber", floor.floorNumber ?: 0)
            dataJsonObject?.put("isDefaultFloor", floor.isDefaultFloor)
            dataJsonObject?.put(
                "isDefaultDownFloor",
                floor.isDefaultDownFloor
            )
        }
        elevatorFloorJsonObject.put("data", dataJsonObject)
        return elevatorFloorJsonObject.toString()
    }

    /**
     * "data" holds the updated building from getElevatorBuildingJsonObject, which is absent when
     * the building is null, together with successMessage.
     */
    fun getSetElevatorFloorPreferenceResponseJsonString(setElevatorFloorPreferenceResponse: KSSetElevatorFloorPreferenceResponse): String {
        val jsonObject = JSONObject()
        val responseData = setElevatorFloorPreferenceResponse.data
        if (responseData != null) {
            val dataJsonObject = JSONObject()
            dataJsonObject.put(
                "elevatorBuilding",
                getElevatorBuildingJsonObject(responseData.elevatorBuilding)
            )
            dataJsonObject.put(
                "successMessage",
                responseData.successMessage
            )
            jsonObject.put("data", dataJsonObject)
        }
        jsonObject.put(
            "error",
            getServiceResponseJsonString(setElevatorFloorPreferenceResponse)
        )
        return jsonObject.toString()
    }

    /**
     * Each of the three zone lists is written only when it is non-null and, because the helpers
     * return null for empty lists, also non-empty. "data" can therefore be present yet hold {}.
     */
    fun fetchZoneDetailsResponseJsonString(zoneDataResponse: KSZoneDataResponse): String {
        val jsonObject = JSONObject()
        val zoneData = zoneDataResponse.data
        if (zoneData != null) {
            val dataJsonObject = JSONObject()

            val zoneInfoList = zoneData.buildingZoneInfoList
            val buildingInfoList = zoneData.buildingInfoList
            val zoneFloorInfoList = zoneData.buildingFloorInfoList
            zoneInfoList?.let {
                dataJsonObject.put(
                    "buildingZoneInfoList",
                    getZonesInfoListJsonArray(zoneInfoList)
                )
            }

            buildingInfoList?.let {
                dataJsonObject.put(
                    "buildingInfoList",
                    getBuildingInfoListJsonArray(buildingInfoList)
                )
            }

            zoneFloorInfoList?.let {
                dataJsonObject.put(
                    "buildingFloorInfoList",
                    getZoneFloorInfoListJsonArray(zoneFloorInfoList)
                )
            }
            jsonObject.put("data", dataJsonObject)
        }
        jsonObject.put(
            "error",
            getServiceResponseJsonString(zoneDataResponse)
        )
        return jsonObject.toString()
    }

    /**
     * For each zone, copies its id, name, occupancy count, favorite flag, building id and building
     * description, then nests its floor descriptions; the nested key is dropped when that list is
     * null or empty. Returns null for a null or empty zone list. The lambda parameter has the same
     * name as the function parameter, and both refer to the same list inside.
     */
    private fun getZonesInfoListJsonArray(listKSZoneInfo: List<KSZoneInfo>?): JSONArray? {
        var listJsonArray: JSONArray? = null
        listKSZoneInfo?.let { listKSZoneInfo ->
            if (listKSZoneInfo.isNotEmpty()) {
                listJsonArray = JSONArray()
                listKSZoneInfo.forEach { zoneInfo ->
                    var listZoneFloorDescriptionJsonArray: JSONArray? = null
                    val jsonObject = JSONObject()
                    jsonObject.put("zoneId", zoneInfo.zoneId)
                    jsonObject.put(
                        "zoneName",
                        zoneInfo.zoneName
                    )
                    jsonObject.put(
                        "occupancyCount",
                        zoneInfo.occupancyCount
                    )

                    jsonObject.put(
                        "isFavorite",
                        zoneInfo.isFavorite
                    )
                    jsonObject.put("buildingId", zoneInfo.buildingId)
                    jsonObject.put(
                        "zoneBuildingDescription",
                        zoneInfo.zoneBuildingDescription
                    )
                    zoneInfo.zoneFloorDescriptions?.let { zoneFloorDescriptions ->
                        if (zoneFloorDescriptions.isNotEmpty()) {
                            listZoneFloorDescriptionJsonArray = JSONArray()
                            zoneInfo.zoneFloorDescriptions.forEach { zoneFloorDescription ->
                                listZoneFloorDescriptionJsonArray?.put(
                                    getZoneFloorsJsonObject(
                                        zoneFloorDescription
                                    )
                                )
                            }
                        }
                    }

                    jsonObject.put(
                        "zoneFloorDescriptions",
                        listZoneFloorDescriptionJsonArray
                    )
                    listJsonArray?.put(jsonObject)
                }
            }
        }
        return listJsonArray
    }

    /**
     * Copies the id, number and address of each building in list order. Null or empty input
     * returns null, so the caller omits "buildingInfoList".
     */
    private fun getBuildingInfoListJsonArray(listKSBuildingInfo: List<KSZoneBuildingInfo>?): JSONArray? {
        var listJsonArray: JSONArray? = null
        listKSBuildingInfo?.let { listBuildingInfo ->
            if (listBuildingInfo.isNotEmpty()) {
                listJsonArray = JSONArray()
                listBuildingInfo.forEach { buildingInfo ->

                    val jsonObject = JSONObject()
                    jsonObject.put(
                        "buildingId",
                        buildingInfo.buildingId
                    )
                    jsonObject.put(
                        "buildingNumber",
                        buildingInfo.buildingNumber
                    )
                    jsonObject.put(
                        "buildingAddress",
                        buildingInfo.buildingAddress
                    )
                    listJsonArray?.put(jsonObject)
                }
            }
        }
        return listJsonArray
    }

    /**
     * Copies the building id, floor id, description and number of each floor entry. Null or empty
     * input returns null, so "buildingFloorInfoList" is left out. floorNumber has no 0 default
     * here, unlike in getElevatorFloorJsonObject.
     */
    private fun getZoneFloorInfoListJsonArray(listKSZoneFloorInfo: List<KSZoneFloorInfo>?): JSONArray? {
        var listJsonArray: JSONArray? = null
        listKSZoneFloorInfo?.let { listZoneFloorInfo ->
            if (listZoneFloorInfo.isNotEmpty()) {
                listJsonArray = JSONArray()
                listZoneFloorInfo.forEach { zoneFloorInfo ->

                    val jsonObject = JSONObject()
                    jsonObject.put(
                        "buildingId",
                        zoneFloorInfo.buildingId
                    )
                    jsonObject.put("floorId", zoneFloorInfo.floorId)
                    jsonObject.put(
                        "floorDescription",
                        zoneFloorInfo.floorDescription
                    )
                    jsonObject.put(
                        "floorNumber",
                        zoneFloorInfo.floorNumber
                    )
                    listJsonArray?.put(jsonObject)
                }
            }
        }
        return listJsonArray
    }

    /**
     * Builds a two-key object per floor description, holding floorId and the description text.
     * Null input yields null.
     */
    private fun getZoneFloorsJsonObject(zoneFloorDescription: KSZoneFloorDescription?): JSONObject? {
        var zoneFloorsJsonObject: JSONObject? = null
        zoneFloorDescription?.let { floor ->
            zoneFloorsJsonObject = JSONObject()
            zoneFloorsJsonObject?.put("floorId", floor.floorId)
            zoneFloorsJsonObject?.put(
                "zoneFloorDescription",
                floor.zoneFloorDescription
            )
        }
        return zoneFloorsJsonObject
    }

    /**
     * Parses one zone setting from a JSON object holding "zoneId" as an int and "isFavorite" as a
     * boolean. If either key is missing or its value can't be converted, JSONException is thrown.
     */
    fun getZoneUserSettingModel(jsonString: String?): KSZoneSettingsModel {
        val jsonObject = JSONObject(jsonString)
        val zoneId = jsonObject.getInt("zoneId")
        val isFavorite =
            jsonObject.getBoolean("isFavorite")

        return KSZoneSettingsModel().apply {
            this.zoneId = zoneId
            this.isFavorite = isFavorite
        }
    }

    /**
     * Packs a state integer and its message into a two-key object. The state is written as given,
     * with no mapping or validation.
     */
    fun jsonStringFromAllegionCMSState(state: Int, message: String): String {
        val jsonObject = JSONObject()
        jsonObject.put("allegionStateMessage", message)
        jsonObject.put("allegionStateValue", state)
        return jsonObject.toString()
    }

    /**
     * Produces the same code and description shape as the "error" object from
     * getServiceResponseJsonString, but from a bare error, returned as a top-level string.
     */
    fun getJsonStringFromError(error: KSError): String {
        val jsonObject = JSONObject()
        jsonObject.put("code", error.code)
        jsonObject.put("description", error.description)
        return jsonObject.toString()
    }

    /**
     * Returns a single-key object holding the given access state id, unchanged.
     */
    fun jsonStringFromReaderAccessState(state: Int): String {
        val jsonObject = JSONObject()
        jsonObject.put("readerAccessStateId", state)
        return jsonObject.toString()
    }

    /**
     * Alternate reader serializer: the fields go under "data" and isSuccess is fixed to true.
     * Compared with getBLEReaderModelResponse, it remaps readerZone, adds readerRSSI, leaves out
     * doorOpenTime, and puts isReaderUnlocked inside "data", filled from the model rather than
     * from a caller argument.
     */
    fun convertBLEReaderToJSONString(readerModel: KSBLEReaderModel): String {
        // Create a JSONObject that will hold the data
        val bleReaderDataJsonObject = JSONObject()
        val dataJsonObject = JSONObject()
        // Zone 5 is reported as zone 4
        var readerZone = readerModel.readerZone
        // Only the emitted value changes: readerZone is a local copy, so the model keeps its
        // original zone, and every other zone value passes through unchanged.
        if (readerZone == DallanexConstants.KSBLEReaderZone.ACTION) {
            readerZone = 4
        }
        // Add the fields
        dataJsonObject.put("readerId", readerModel.readerId)
        dataJsonObject.put("description", readerModel.description)
        dataJsonObject.put("readerTypeString", readerModel.readerTypeString)
        dataJsonObject.put(
            "readerModeOfOperationString",
            readerModel.readerModeOfOperationString
        )
        dataJsonObject.put("isDoorOpened", readerModel.isDoorOpened)
        dataJsonObject.put("readerZone", readerZone)
        dataJsonObject.put("readerType", readerModel.readerType)
        dataJsonObject.put("readerModeOfOperation", readerModel.readerModeOfOperation)
        dataJsonObject.put("deviceType", readerModel.deviceType)
        dataJsonObject.put("NCBLEIntentRequired", readerModel.isNCBLEIntentRequired)
        dataJsonObject.put("isReaderTappingEnabled", readerModel.isReaderTappingEnabled)
        // The model's door flag feeds both keys, so "isReaderUnlocked" always equals
        // "isDoorOpened" in this output.
        dataJsonObject.put("isReaderUnlocked", readerModel.isDoorOpened)
        dataJsonObject.put("isSmartElevatorReader", readerModel.isSmartElevatorReader)
        dataJsonObject.put("readerRSSI", readerModel.readerRSSI)

        // Destination floor if available in model
        readerModel.currentDestinationFloor?.let { currentDestinationFloor ->
            dataJsonObject.put(
                "currentDestinationFloor",
                getElevatorFloorJsonObject(currentDestinationFloor)
            )
        }
        // A null or empty floor list leaves the array null, so "elevatorFloorList" is omitted
        // instead of written as an empty array.
        var elevatorFloorListJsonArray: JSONArray? = null
        readerModel.elevatorFloorList?.let { elevatorFloorList ->
            if (elevatorFloorList.isNotEmpty()) {
                elevatorFloorListJsonArray = JSONArray()
                elevatorFloorList.forEach { elevatorFloor ->
                    elevatorFloorListJsonArray?.put(getElevatorFloorJsonObject(elevatorFloor))
                }
            }
        }
        dataJsonObject.put("elevatorFloorList", elevatorFloorListJsonArray)

        bleReaderDataJsonObject.put("data", dataJsonObject)

        // isSuccess is always true here
        bleReaderDataJsonObject.put("isSuccess", true)

        return bleReaderDataJsonObject.toString()
    }

    /**
     * Extends the layout of convertBLEReaderToJSONString with elevator fields: the building id
     * (written under "mBuildingId"), the destination-dispatch hallway flag and two type CI flags,
     * and an optional destinationFloor beside currentDestinationFloor. Zone remapping, the fixed
     * isSuccess of true, and the pairing of isDoorOpened with isReaderUnlocked work the same way.
     */
    fun convertBLEElevatorReaderToJSONString(readerModel: KSBLEElevatorReader): String {
        // Create a JSONObject that will hold the data
        val bleReaderDataJsonObject = JSONObject()
        val dataJsonObject = JSONObject()
        // Zone 5 is reported as zone 4
        var readerZone = readerModel.readerZone
        // Applies the same zone remapping as convertBLEReaderToJSONString, again on a local copy,
        // so the elevator reader model itself is not modified.
        if (readerZone == DallanexConstants.KSBLEReaderZone.ACTION) {
            readerZone = 4
        }
        // Add the fields
        dataJsonObject.put("readerId", readerModel.readerId)
        dataJsonObject.put("description", readerModel.description)
        dataJsonObject.put(
            "readerTypeString",
            readerModel.readerTypeString
        )
        dataJsonObject.put(
            "readerModeOfOperationString",
            readerModel.readerModeOfOperationString
        )
        dataJsonObject.put("isDoorOpened", readerModel.isDoorOpened)
        dataJsonObject.put("readerZone", readerZone)
        dataJsonObject.put("readerType", readerModel.readerType)
        dataJsonObject.put(
            "readerModeOfOperation",
            readerModel.readerModeOfOperation
        )
        dataJsonObject.put("deviceType", readerModel.deviceType)
        dataJsonObject.put(
            "NCBLEIntentRequired",
            readerModel.isNCBLEIntentRequired
        )
        dataJsonObject.put(
            "isReaderTappingEnabled",
            readerModel.isReaderTappingEnabled
        )
        dataJsonObject.put("isReaderUnlocked", readerModel.isDoorOpened)
        dataJsonObject.put(
            "isSmartElevatorReader",
            readerModel.isSmartElevatorReader
        )
        dataJsonObject.put("readerRSSI", readerModel.readerRSSI)

        dataJsonObject.put("mBuildingId", readerModel.buildingId)
        dataJsonObject.put(
            "isDestinationDispatchHallwayReader",
            readerModel.isDestinationDispatchHallwayReader
        )
        dataJsonObject.put(
            "isTypeCIHallwayReader",
            readerModel.isTypeCIHallwayReader
        )
        dataJsonObject.put(
            "isTypeCIElevatorCarReader",
            readerModel.isTypeCIElevatorCarReader
        )

        // Destination floor if available in model
        readerModel.currentDestinationFloor?.let { currentDestinationFloor ->
            dataJsonObject.put(
                "currentDestinationFloor",
                getElevatorFloorJsonObject(
                    currentDestinationFloor
                )
            )
        }
        // destinationFloor and currentDestinationFloor are independent. Each key appears only when
        // its floor is set, and both are serialized by getElevatorFloorJsonObject.
        readerModel.destinationFloor?.let { destinationFloor ->
            dataJsonObject.put(
                "destinationFloor",
                getElevatorFloorJsonObject(destinationFloor)
            )
        }
        // A null or empty list leaves "elevatorFloorList" out of "data" entirely.
        var elevatorFloorListJsonArray: JSONArray? = null
        readerModel.elevatorFloorList?.let { elevatorFloorList ->
            if (elevatorFloorList.isNotEmpty()) {
                elevatorFloorListJsonArray = JSONArray()
                elevatorFloorList.forEach { elevatorFloor ->
                    elevatorFloorListJsonArray?.put(
                        getElevatorFloorJsonObject(
                            elevatorFloor
                        )
                    )
                }
            }
        }

        dataJsonObject.put(
            "elevatorFloorList",
            elevatorFloorListJsonArray
        )

        bleReaderDataJsonObject.put("data", dataJsonObject)
        bleReaderDataJsonObject.put(
            "isSuccess",
            true
        )

        return bleReaderDataJsonObject.toString()
    }

    /**
     * Accepts a null model. The "" fallback keeps the "description" key present in every case, so
     * a null input still yields data.description as an empty string, with isSuccess true.
     */
    fun convertBLEDDElevatorDescriptionToJSONString(elevatorDescription: KSDDElevatorDescription?): String {
        // Create a JSONObject that will hold the data
        val bleReaderDataJsonObject = JSONObject()
        val dataJsonObject = JSONObject()

        dataJsonObject.put(
            "description",
            elevatorDescription?.description ?: ""
        )

        bleReaderDataJsonObject.put("data", dataJsonObject)
        bleReaderDataJsonObject.put(
            "isSuccess",
            true
        )

        return bleReaderDataJsonObject.toString()
    }

    /**
     * Writes the beacon description plus a floorInfo object holding the floor's label, number,
     * description and id. The id key is "floorID" here, not the "floorId" used by
     * getElevatorFloorJsonObject. isSuccess is fixed to true.
     */
    fun convertBeaconNetworkDataToJSONString(beaconNetworkData: KSBLEBeacon): String {
        // Create a JSONObject that will hold the data
        val bleReaderDataJsonObject = JSONObject()
        val dataJsonObject = JSONObject()

        dataJsonObject.put("description", beaconNetworkData.description)

        // Construct JSON object for floor info
        val beaconFloorDataJsonObject = JSONObject()
        beaconFloorDataJsonObject.put(
            "floorLabel",
            beaconNetworkData.beaconFloor.floorLabel
        )
        beaconFloorDataJsonObject.put(
            "floorNumber",
            beaconNetworkData.beaconFloor.floorNumber
        )
        beaconFloorDataJsonObject.put(
            "floorDescription",
            beaconNetworkData.beaconFloor.floorDescription
        )
        beaconFloorDataJsonObject.put(
            "floorID",
            beaconNetworkData.beaconFloor.floorId
        )

        dataJsonObject.put("floorInfo", beaconFloorDataJsonObject)
        bleReaderDataJsonObject.put("data", dataJsonObject)
        bleReaderDataJsonObject.put("isSuccess", true)

        return bleReaderDataJsonObject.toString()
    }

    /**
     * Writes the direction plus source and destination floor objects built inline rather than
     * through getElevatorFloorJsonObject. They therefore use the key "floorID" and get no 0
     * default for floorNumber. isSuccess is fixed to true.
     */
    fun convertCallElevatorResponseToJSONString(callElevatorResponse: KSCallElevator): String {
        // Create a JSONObject that will hold the data
        val bleReaderDataJsonObject = JSONObject()
        val dataJsonObject = JSONObject()

        dataJsonObject.put("direction", callElevatorResponse.direction)

        // Construct JSON object for source floor info
        val sourceFloorDataJsonObject = JSONObject()
        sourceFloorDataJsonObject.put(
            "floorID",
            callElevatorResponse.sourceFloor.floorId
        )
        sourceFloorDataJsonObject.put(
            "floorCode",
            callElevatorResponse.sourceFloor.floorCode
        )
        sourceFloorDataJsonObject.put(
            "buttonLabel",
            callElevatorResponse.sourceFloor.buttonLabel
        )
        sourceFloorDataJsonObject.put(
            "floorNumber",
            callElevatorResponse.sourceFloor.floorNumber
        )
        sourceFloorDataJsonObject.put(
            "isDefaultFloor",
            callElevatorResponse.sourceFloor.isDefaultFloor
        )
        sourceFloorDataJsonObject.put(
            "isDefaultDownFloor",
            callElevatorResponse.sourceFloor.isDefaultDownFloor
        )
        dataJsonObject.put("sourceFloor", sourceFloorDataJsonObject)

        // Construct JSON object for destination floor info
        val destinationFloorDataJsonObject = JSONObject()
        destinationFloorDataJsonObject.put(
            "floorID",
            callElevatorResponse.destinationFloor.floorId
        )
        destinationFloorDataJsonObject.put(
            "floorCode",
            callElevatorResponse.destinationFloor.floorCode
        )
        destinationFloorDataJsonObject.put(
            "buttonLabel",
            callElevatorResponse.destinationFloor.buttonLabel
        )
        destinationFloorDataJsonObject.put(
            "floorNumber",
            callElevatorResponse.destinationFloor.floorNumber
        )
        destinationFloorDataJsonObject.put(
            "isDefaultFloor",
            callElevatorResponse.destinationFloor.isDefaultFloor
        )
        destinationFloorDataJsonObject.put(
            "isDefaultDownFloor",
            callElevatorResponse.destinationFloor.isDefaultDownFloor
        )
        dataJsonObject.put("destinationFloor", destinationFloorDataJsonObject)

        bleReaderDataJsonObject.put("data", dataJsonObject)
        bleReaderDataJsonObject.put("isSuccess", true)

        return bleReaderDataJsonObject.toString()
    }

    /**
     * "data" appears whenever the key list is non-null, even if it is empty, giving
     * {"data":{"digitalKeysList":[]}}; a null list leaves only the optional "error". Each key
     * contributes just its building id, written as "buildingId" from buildingID, and its address.
     */
    fun getDigitalKeysResponseJsonString(digitalKeysListResponse: KSDigitalKeysListResponse): String {
        val jsonObject = JSONObject()
        digitalKeysListResponse.digitalKeyModelList?.let { digitalKeysModelData ->
            val digitalKeysListJsonArray = JSONArray()
            digitalKeysModelData.forEach { digitalKeysInfo ->
                val digitalKeysJsonObject = JSONObject()
                digitalKeysJsonObject.put("buildingId", digitalKeysInfo.buildingID)
                digitalKeysJsonObject.put("buildingAddress", digitalKeysInfo.buildingAddress)
                digitalKeysListJsonArray.put(digitalKeysJsonObject)

            }
            val dataJsonObject = JSONObject()
            dataJsonObject.put("digitalKeysList", digitalKeysListJsonArray)
            jsonObject.put("data", dataJsonObject)
        }
        jsonObject.put(
            "error",
            getServiceResponseJsonString(digitalKeysListResponse)
        )
        return jsonObject.toString()
    }

    /**
     * The response's data value is written at the top level as "successMessage", next to the
     * optional error.
     */
    fun getCallOCResponse(commonResponse: KSCommonResponse): String {
        val jsonObject = JSONObject()
        jsonObject.put("successMessage", commonResponse.data)
        jsonObject.put("error", getServiceResponseJsonString(commonResponse))
        return jsonObject.toString()
    }

    /**
     * An empty list yields "{}" with no "data" key. Otherwise data.floorList holds one object per
     * floor, in list order. floorNumber is written as the floor holds it, without the 0 default of
     * getElevatorFloorJsonObject.
     */
    fun getElevatorFloorListResponse(elevatorFloorList: List<KSElevatorFloor>): String {
        val jsonObject = JSONObject()
        if (elevatorFloorList.isNotEmpty()) {
            val elevatorFloorsJsonArray = JSONArray()
            elevatorFloorList.forEach { floor ->
                val floorJSONObject = JSONObject()
                floorJSONObject.put("floorId", floor.floorId)
                floorJSONObject.put("floorCode", floor.floorCode)
                floorJSONObject.put("buttonLabel", floor.buttonLabel)
                floorJSONObject.put("floorNumber", floor.floorNumber)
                floorJSONObject.put("isDefaultFloor", floor.isDefaultFloor)
                floorJSONObject.put(
                    "isDefaultDownFloor",
                    floor.isDefaultDownFloor
                )
                elevatorFloorsJsonArray.put(floorJSONObject)
            }
            val dataJsonObject = JSONObject()
            dataJsonObject.put("floorList", elevatorFloorsJsonArray)
            jsonObject.put("data", dataJsonObject)
        }
        return jsonObject.toString()
    }
}
