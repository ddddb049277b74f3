/*
 * Converts calls from the JavaScript side into requests to the Dallanex SDK service manager
 * interactor, which DallanexBaseApplication.dallanexManager supplies afresh on every call. Methods
 * that take a ReadableMap first turn it into an SDK request model through a private create helper,
 * then pass that model and a callback to the interactor and return right away. The promise settles
 * later, when the SDK calls the callback: it casts the generic response to the type the operation
 * expects, serialises it through DallanexJsonUtility and resolves the promise with the string.
 * Three operations also keep their latest callback in a field, replaced on each call.
 */
package com.zaltavo.Interactor

import android.util.Log

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback
import com.dallanex.kastlesdk.services.api.model.request.KSAttestHealthModel
import com.dallanex.kastlesdk.services.api.model.request.KSRegisterUserWithPin
import com.dallanex.kastlesdk.services.api.model.request.KSRemoteUnlock
import com.dallanex.kastlesdk.services.api.model.request.KSValidateUser
import com.dallanex.kastlesdk.services.api.model.request.KSZoneSettingsModel
import com.dallanex.kastlesdk.services.api.model.response.KSAttestHealthStatusResponse
import com.dallanex.kastlesdk.services.api.model.response.KSAuthorizedUserResponse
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
import com.dallanex.kastlesdk.services.api.model.response.KSUnregisterUserResponse
import com.dallanex.kastlesdk.services.api.model.response.KSValidateUserResponse
import com.dallanex.kastlesdk.services.api.model.response.KSZoneDataResponse
import com.dallanex.kastlesdk.storage.preference.KSAdvanceSettingModel
import com.dallanex.kastlesdk.storage.preference.KSUserSettingModel
import com.zaltavo.app.DallanexBaseApplication
import com.zaltavo.util.DallanexJsonUtility

import org.json.JSONException

/**
 * This React Native module forwards JS calls to the service manager interactor held by
 * DallanexBaseApplication. Every bridged method resolves its promise with a JSON string built by
 * DallanexJsonUtility, not with a native map.
 */
class DallanexSDKServiceInteractor(private val mContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(mContext) {
    /**
     * Holds the callback of the latest refreshReaderData call; each call overwrites it, but every
     * callback closes over its own promise, so an earlier pending call still resolves the promise
     * it was given.
     */
    private var mReaderRefreshCallback: KSServiceCallback? = null
    /**
     * Latest callback handed to getElevatorFloorPreferences, replaced each time that method runs.
     */
    private var mGetElevatorPreferenceCallback: KSServiceCallback? = null
    /**
     * Latest callback handed to saveElevatorFloorPreferences, replaced each time that method runs.
     */
    private var mSetElevatorPreferenceCallback: KSServiceCallback? = null
    /**
     * React Native registers the module under this string, so JavaScript reaches it by this exact
     * name and renaming it changes every JavaScript call site.
     */
    override fun getName(): String {
        return "DallanexSDKServiceInteractor"
    }

    /**
     * Takes no arguments from JavaScript; the SDK works out the authorised user itself, and the
     * promise gets its value only once the SDK callback runs.
     */
    @ReactMethod
    fun validateAuthorizedUser(promise: Promise) {
        Log.d("validateAuthorizedUser", "Invoke validateAuthorizedUser")
        DallanexBaseApplication.dallanexManager.fetchServiceManagerInteractor()
            .validateAuthorizedUser { serviceResponse ->
                Log.d("validateAuthorizedUser", "Fetched Response - validateAuthorizedUser")
                // The callback receives a general service response, and this cast relies on the
                // SDK handing this operation a KSAuthorizedUserResponse.
                val ksAuthorizedUserResponse = serviceResponse as KSAuthorizedUserResponse
                // Resolution sits inside the try, so the promise is resolved only when the JSON
                // string has been built without a JSONException.
                try {
                    val authorizedUserResponseJsonString =
                        DallanexJsonUtility.getAuthorizedUserResponseJsonString(ksAuthorizedUserResponse)
                    Log.d(
                        "validateAuthorizedUser",
                        "validateAuthorizedUser :$authorizedUserResponseJsonString"
                    )
                    // The value JavaScript receives is this JSON text, so callers must parse it
                    // themselves.
                    promise.resolve(authorizedUserResponseJsonString)
                } catch (je: JSONException) {
                    Log.d("validateAuthorizedUser", "" + je)
                }
                // Runs after the try/catch, so it is logged whether serialisation succeeded or
                // not.
                Log.d("validateAuthorizedUser", "Validate Authorized User Executed.")
            }
    }

    /**
     * Builds a KSValidateUser from the map before calling the SDK; map keys the helper does not
     * recognise have no effect on the request.
     */
    @ReactMethod
    fun validateUser(readableMap: ReadableMap, promise: Promise) {
        Log.d("validateUser", "Invoke Validate user")
        // Conversion finishes before the SDK is involved, so the request is complete when it is
        // passed on.
        val ksValidateUser = createValidateUserRequest(readableMap)
        DallanexBaseApplication.dallanexManager.fetchServiceManagerInteractor().validateUser(
            ksValidateUser
        ) { serviceResponse ->
            Log.d("validateUser", "Fetched Response - validateUser")
            // Relies on the SDK answering validateUser with a KSValidateUserResponse.
            val ksValidateUserResponse = serviceResponse as KSValidateUserResponse
            try {
                val validateUserResponseJsonString =
                    DallanexJsonUtility.getValidateUserResponseJsonString(ksValidateUserResponse)
                Log.d("validateUser", "validateUser : $validateUserResponseJsonString")
                // JavaScript receives the JSON text of the validation result.
                promise.resolve(validateUserResponseJsonString)
            } catch (je: JSONException) {
                Log.d("validateUser", "" + je)
            }
            Log.d("validateUser", "validate user Executed.")
        }
    }

    /**
     * Registers the user with a PIN pair read from the map; the map must use the key names
     * createRegisterUserRequest looks for.
     */
    @ReactMethod
    fun registerUser(readableMap: ReadableMap, promise: Promise) {
        Log.d("registerUser", "Invoke registerUser")
        // Only temporaryPin and authorizerPin reach the request; any other field in the map is
        // dropped here.
        val ksRegisterUserWithPin = createRegisterUserRequest(readableMap)
        DallanexBaseApplication.dallanexManager.fetchServiceManagerInteractor()
            .registerUserWithPin(ksRegisterUserWithPin) { serviceResponse ->
                Log.d("registerUser", "Fetched Response - registerUser")
                // Relies on the SDK answering registration with a KSRegisterUserResponse.
                val ksRegisterUserResponse = serviceResponse as KSRegisterUserResponse
                try {
                    val registerUserResponseJsonString =
                        DallanexJsonUtility.getRegisterUserResponseJsonString(ksRegisterUserResponse)
                    Log.d("registerUser", "registerUser : $registerUserResponseJsonString")
                    // JavaScript receives the serialised registration result as a string.
                    promise.resolve(registerUserResponseJsonString)
                } catch (je: JSONException) {
                    Log.d("registerUser", "" + je)
                }
                Log.d("registerUser", "registerUser Executed.")
            }
    }

    /**
     * Walks every key in the map and copies only string values. For example {temporaryPin: "1234",
     * authorizerPin: "5678"} sets both PINs, while {temporaryPin: 1234} sent as a number is
     * skipped and leaves the temporary PIN unset.
     */
    private fun createRegisterUserRequest(readableMap: ReadableMap): KSRegisterUserWithPin {
        val ksRegisterUserWithPin = KSRegisterUserWithPin()
        val keys = readableMap.keySetIterator()
        while (keys.hasNextKey()) {
            val key = keys.nextKey()
            // Values of any other ReadableType are ignored, so getString is never called on a
            // non-string value.
            if (readableMap.getType(key) == ReadableType.String) {
                if (key == "temporaryPin") {
                    ksRegisterUserWithPin.setTemporaryPin(readableMap.getString(key))
                }
                if (key == "authorizerPin") {
                    // The JavaScript key authorizerPin is stored through setAuthPin on the
                    // request.
                    ksRegisterUserWithPin.setAuthPin(readableMap.getString(key))
                }
            }
        }
        // Keys absent from the map leave the model's fields at whatever KSRegisterUserWithPin sets
        // by default.
        return ksRegisterUserWithPin
    }

    /**
     * Takes no input; the SDK generates the temporary PIN and its result is handed back through
     * the callback.
     */
    @ReactMethod
    private fun generateTempPin(promise: Promise) {
        Log.d("generateTempPin", "Invoke generateTempPin")
        DallanexBaseApplication.dallanexManager.fetchServiceManagerInteractor()
            .generateTempPin(KSServiceCallback { serviceResponse ->
                Log.d("generateTempPin", "Fetched Response - generateTempPin")
                // The result is cast to KSValidateUserResponse, the same type validateUser
                // receives.
                val ksValidateUserResponse = serviceResponse as KSValidateUserResponse
                try {
                    // Uses the same serialiser as validateUser, so JavaScript gets the same JSON
                    // shape from both operations.
                    val validateUserResponseJsonString =
                        DallanexJsonUtility.getValidateUserResponseJsonString(ksValidateUserResponse)
                    Log.d("generateTempPin", "generateTempPin : $validateUserResponseJsonString")
                    promise.resolve(validateUserResponseJsonString)
                } catch (je: JSONException) {
                    Log.d("generateTempPin", "" + je)
                }
                Log.d("generateTempPin", "generateTempPin Executed.")
            })
    }

    /**
     * Asks the SDK to refresh its reader data; the callback is kept in mReaderRefreshCallback
     * before it is passed on.
     */
    @ReactMethod
    private fun refreshReaderData(promise: Promise) {
        Log.d("refreshReaderData", "Invoke refreshReaderData")
        // The lambda closes over this call's promise, so each invocation resolves the promise it
        // was given, even after the field is overwritten.
        mReaderRefreshCallback = KSServiceCallback { serviceResponse ->
            Log.d("refreshReaderData", "Fetched Response - refreshReaderData")
            // Relies on the SDK answering with a KSRefreshReadersResponse.
            val ksRefreshReadersResponse =
                serviceResponse as KSRefreshReadersResponse
            try {
                val refreshReadersResponseJsonString =
                    DallanexJsonUtility.getRefreshReadersResponseJsonString(ksRefreshReadersResponse)
                Log.d("refreshReaderData", "refreshReaderData : $refreshReadersResponseJsonString")
                // JavaScript receives the refreshed reader list as JSON text.
                promise.resolve(refreshReadersResponseJsonString)
            } catch (je: JSONException) {
                Log.d("refreshReaderData", "" + je)
            }
            Log.d("refreshReaderData", "refreshReaderData executed.")
        }
        // The field is set on the line above before this read, so the SDK always receives the
        // callback built in this call.
        DallanexBaseApplication.dallanexManager.fetchServiceManagerInteractor()
            .refreshReaderData(mReaderRefreshCallback)
    }

    /**
     * Takes no input; the SDK unregisters the current user and reports back through the callback.
     */
    @ReactMethod
    private fun unregisterUser(promise: Promise) {
        Log.d("unregisterUser", "Invoke unregisterUser")
        DallanexBaseApplication.dallanexManager.fetchServiceManagerInteractor()
            .unregisterUser(KSServiceCallback { serviceResponse ->
                Log.d("unregisterUser", "Fetched Response - unregisterUser")
                // Relies on the SDK answering with a KSUnregisterUserResponse.
                val ksUnregisterUserResponse =
                    serviceResponse as KSUnregisterUserResponse
                try {
                    val unregisteredUserResponseJsonString =
                        DallanexJsonUtility.getUnregisteredUserResponseJsonString(ksUnregisterUserResponse)
                    Log.d("unregisterUser", "unregisterUser : $unregisteredUserResponseJsonString")
                    // JavaScript receives the unregistration result as a JSON string.
                    promise.resolve(unregisteredUserResponseJsonString)
                } catch (je: JSONException) {
                    Log.d("unregisterUser", "" + je)
                }
                Log.d("unregisterUser", "unregisterUser executed.")
            })
    }

    /**
     * Sends the user's health-consent answer, read from the map by createAttestHealth, to the SDK.
     */
    @ReactMethod
    private fun attestHealthStatus(readableMap: ReadableMap, promise: Promise) {
        Log.d("attestHealthStatus", "Invoke attestHealthStatus")
        // Conversion happens first, so a map without a usable isAgree still produces a request,
        // just without the consent flag set.
        val ksAttestHealthModel = createAttestHealth(readableMap)
        DallanexBaseApplication.dallanexManager.fetchServiceManagerInteractor()
            .attestHealthStatus(ksAttestHealthModel) { serviceResponse ->
                Log.d("attestHealthStatus", "Fetched attestHealthStatus Response")
                // Relies on the SDK answering with a KSAttestHealthStatusResponse.
                val ksAttestHealthStatusResponse =
                    serviceResponse as KSAttestHealthStatusResponse
                try {
                    val attestHealthStatusResponseJsonString =
                        DallanexJsonUtility.getAttestHealthStatusResponseJsonString(
                            ksAttestHealthStatusResponse
                        )
                    Log.d(
                        "attestHealthStatus",
                        "attestHealthStatus : $attestHealthStatusResponseJsonString"
                    )
                    // JavaScript receives the attestation status as a JSON string.
                    promise.resolve(attestHealthStatusResponseJsonString)
                } catch (je: JSONException) {
                    Log.d("attestHealthStatus", "" + je)
                }
                Log.d("attestHealthStatus", "attestHealthStatus executed.")
            }
    }

    /**
     * Looks only for a boolean isAgree. {isAgree: true} sets consent to true, while a missing key
     * or {isAgree: "true"} as a string never calls the setter, so the model keeps its default
     * value.
     */
    private fun createAttestHealth(readableMap: ReadableMap): KSAttestHealthModel {
        val ksAttestHealthModel = KSAttestHealthModel()
        val keys = readableMap.keySetIterator()
        while (keys.hasNextKey()) {
            val key = keys.nextKey()
            if (readableMap.getType(key) == ReadableType.Boolean) {
                if (key == "isAgree") {
                    ksAttestHealthModel.setUserAgreeConsent(readableMap.getBoolean(key))
                }
            }
        }
        return ksAttestHealthModel
    }

    /**
     * Takes no input and asks the SDK for the readers that can be unlocked remotely.
     */
    @ReactMethod
    private fun fetchRemoteReader(promise: Promise) {
        Log.d("fetchRemoteReader", "Invoke fetchRemoteReader")
        DallanexBaseApplication.dallanexManager.fetchServiceManagerInteractor()
            .fetchRemoteReader { serviceResponse ->
                Log.d("fetchRemoteReader", "Fetched fetchRemoteReader Response")
                // Relies on the SDK answering with a KSReadersResponse.
                val ksReadersResponse = serviceResponse as KSReadersResponse
                try {
                    val remoteReadersResponseJsonString =
                        DallanexJsonUtility.getReadersResponseJsonString(ksReadersResponse)
                    Log.d("fetchRemoteReader", "fetchRemoteReader : $remoteReadersResponseJsonString")
                    // JavaScript receives the reader list as a JSON string.
                    promise.resolve(remoteReadersResponseJsonString)
                } catch (je: JSONException) {
                    Log.d("fetchRemoteReader", "" + je)
                }
                Log.d("fetchRemoteReader", "fetchRemoteReader executed.")
            }
    }

    /**
     * Builds a KSRemoteUnlock from the map, then asks the SDK to unlock that reader.
     */
    @ReactMethod
    private fun remoteUnlock(readableMap: ReadableMap, promise: Promise) {
        Log.d("remoteUnlock", "Invoke remoteUnlock")
        val ksRemoteUnlock = createRemoteUnlockRequest(readableMap)
        DallanexBaseApplication.dallanexManager.fetchServiceManagerInteractor()
            .remoteUnlock(ksRemoteUnlock) { serviceResponse ->
                Log.d("remoteUnlock", "Fetched remoteUnlock Response")
                // Relies on the SDK answering with a KSRemoteUnlockResponse.
                val ksRemoteUnlockResponse =
                    serviceResponse as KSRemoteUnlockResponse
                try {
                    val remoteUnlockResponseJsonString =
                        DallanexJsonUtility.getRemoteUnlockResponseJsonString(ksRemoteUnlockResponse)
                    Log.d("remoteUnlock", "remoteUnlock : $remoteUnlockResponseJsonString")
                    // JavaScript receives the unlock outcome as a JSON string.
                    promise.resolve(remoteUnlockResponseJsonString)
                } catch (je: JSONException) {
                    Log.d("remoteUnlock", "" + je)
                }
                Log.d("remoteUnlock", "remoteUnlock executed.")
            }
    }

    /**
     * Unlike the other helpers, this one does not check value types, so readerId must hold a
     * number and readerDesignator a string. For example {readerId: 7, readerDesignator: "A"} sets
     * both fields.
     */
    private fun createRemoteUnlockRequest(readableMap: ReadableMap): KSRemoteUnlock {
        val ksRemoteUnlock = KSRemoteUnlock()
        val keys = readableMap.keySetIterator()
        while (keys.hasNextKey()) {
            val key = keys.nextKey()
            if (key == "readerId") {
                // getInt returns the JavaScript number as a Kotlin Int.
                ksRemoteUnlock.setReaderId(readableMap.getInt(key))
            }
            if (key == "readerDesignator") {
                ksRemoteUnlock.setReaderDesignator(readableMap.getString(key))
            }
        }
        return ksRemoteUnlock
    }

    /**
     * Copies three string fields whose key names are capitalised and matched exactly, so
     * "mobileNumber" in lower camel case would be ignored. Non-string values are skipped as well.
     */
    private fun createValidateUserRequest(readableMap: ReadableMap): KSValidateUser {
        val ksValidateUser = KSValidateUser()
        val keys = readableMap.keySetIterator()
        while (keys.hasNextKey()) {
            val key = keys.nextKey()
            if (readableMap.getType(key) == ReadableType.String) {
                // The else branch lets any other string key pass without effect.
                when (key) {
                    "MobileNumber" -> ksValidateUser.setMobileNumber(
                        readableMap.getString(
                            key
                        )
                    )

                    "CountryCode" -> ksValidateUser.setCountryCode(readableMap.getString(key))
                    "EmailId" -> ksValidateUser.setEmailId(readableMap.getString(key))
                    else -> {}
                }
            }
        }
        // Logs the model's string form, which shows the request as it was sent to the SDK.
        Log.d("Message : ", "Request created $ksValidateUser")
        return ksValidateUser
    }

    /**
     * Takes no input and fetches the stored app preferences from the SDK.
     */
    @ReactMethod
    private fun getAppPreferences(promise: Promise) {
        Log.d("getAppPreferences", "Invoke getAppPreferences")
        DallanexBaseApplication.dallanexManager.fetchServiceManagerInteractor()
            .getAppPreferences { serviceResponse ->
                Log.d("getAppPreferences", "Fetched getAppPreferences Response")
                // Relies on the SDK answering with a KSGetAppPreferenceResponse.
                val ksGetAppPreferenceResponse =
                    serviceResponse as KSGetAppPreferenceResponse
                try {
                    val appPreferenceJsonString =
                        DallanexJsonUtility.getAppPreferenceResponseJsonString(
                            ksGetAppPreferenceResponse
                        )
                    Log.d("getAppPreferences", "getAppPreferences : $appPreferenceJsonString")
                    // JavaScript receives the preferences as a JSON string.
                    promise.resolve(appPreferenceJsonString)
                } catch (je: JSONException) {
                    Log.d("getAppPreferences", "" + je)
                }
                Log.d("getAppPreferences", "getAppPreferences executed.")
            }
    }

    /**
     * Saves office hours, mode of operation and working days. saveUserSetting and
     * makeZoneAsFavorite return the same KSPreferenceSettingResponse shape.
     */
    @ReactMethod
    private fun saveAdvanceSetting(readableMap: ReadableMap, promise: Promise) {
        Log.d("saveAdvanceSetting", "Invoke saveAdvanceSetting")
        // The helper reads modeOfOperation and the four office-time keys by name, so the map must
        // carry them in the expected types.
        val ksAdvanceSettingModel = createSaveAdvanceUserSettingRequest(readableMap)
        DallanexBaseApplication.dallanexManager.fetchServiceManagerInteractor()
            .saveAdvanceSetting(ksAdvanceSettingModel) { serviceResponse ->
                Log.d("saveAdvanceSetting", "Fetched Response - saveAdvanceSetting")
                // Relies on the SDK answering with a KSPreferenceSettingResponse.
                val ksPreferenceSettingResponse =
                    serviceResponse as KSPreferenceSettingResponse
                try {
                    val preferenceSettingResponseJsonString =
                        DallanexJsonUtility.getPreferenceSettingResponseJsonString(
                            ksPreferenceSettingResponse
                        )
                    Log.d(
                        "saveAdvanceSetting",
                        "saveAdvanceSetting : $preferenceSettingResponseJsonString"
                    )
                    // JavaScript receives the save result as a JSON string.
                    promise.resolve(preferenceSettingResponseJsonString)
                } catch (je: JSONException) {
                    Log.d("saveAdvanceSetting", "" + je)
                }
                Log.d("saveAdvanceSetting", "saveAdvanceSetting API executed.")
            }
    }

    /**
     * Office times arrive as decimal strings and are parsed into Int. A null string becomes 0, and
     * text that is not a number, such as "9am", makes Integer.parseInt throw
     * NumberFormatException.
     */
    private fun createSaveAdvanceUserSettingRequest(readableMap: ReadableMap): KSAdvanceSettingModel {
        val ksAdvanceSettingModel = KSAdvanceSettingModel()
        // For example officeStartHours "08" becomes 8 after parsing.
        ksAdvanceSettingModel.setOfficeStartHours(
            readableMap.getString("officeStartHours")?.let { Integer.parseInt(it) } ?: 0
        )
        ksAdvanceSettingModel.setOfficeStartMinutes(
            readableMap.getString("officeStartMinutes")?.let { Integer.parseInt(it) } ?: 0
        )
        ksAdvanceSettingModel.setOfficeEndHours(
            readableMap.getString("officeEndHours")?.let { Integer.parseInt(it) } ?: 0
        )
        ksAdvanceSettingModel.setOfficeEndMinutes(
            readableMap.getString("officeEndMinutes")?.let { Integer.parseInt(it) } ?: 0
        )
        // Unlike the office times, the mode of operation is read directly as a number.
        ksAdvanceSettingModel.setModeOfOperation(readableMap.getInt("modeOfOperation"))
        // JS numbers arrive as doubles, so each day is converted to an Int; a missing list stays null.
        val workingDaysArray =
            readableMap.getArray("workingDaysList")
        // For example [1.0, 2.0, 5.0] from JavaScript becomes the Int list [1, 2, 5].
        val workingDaysObjectList = workingDaysArray?.toArrayList()?.map { (it as Number).toInt() }
        ksAdvanceSettingModel.setWorkingDaysList(workingDaysObjectList)
        return ksAdvanceSettingModel
    }

    /**
     * Saves sound, vibration and unlock-distance settings that createSaveUserSettingRequest reads
     * from the map.
     */
    @ReactMethod
    private fun saveUserSetting(readableMap: ReadableMap, promise: Promise) {
        Log.d("saveUserSetting", "Invoke saveUserSetting")
        val ksUserSettingModel = createSaveUserSettingRequest(readableMap)
        DallanexBaseApplication.dallanexManager.fetchServiceManagerInteractor()
            .saveUserSetting(ksUserSettingModel) { serviceResponse ->
                Log.d("saveUserSetting", "Response - saveUserSetting")
                // Relies on the SDK answering with a KSPreferenceSettingResponse, as
                // saveAdvanceSetting does.
                val ksPreferenceSettingResponse =
                    serviceResponse as KSPreferenceSettingResponse
                try {
                    val saveUserSettingResponseJsonString =
                        DallanexJsonUtility.getPreferenceSettingResponseJsonString(
                            ksPreferenceSettingResponse
                        )
                    Log.d("saveUserSetting", "saveUserSetting : $saveUserSettingResponseJsonString")
                    // JavaScript receives the save result as a JSON string.
                    promise.resolve(saveUserSettingResponseJsonString)
                } catch (je: JSONException) {
                    Log.d("saveUserSetting", "" + je)
                }
                Log.d("saveUserSetting", "saveUserSetting API executed.")
            }
    }

    /**
     * Copies only the keys that are present, without checking their types. isSoundEnable and
     * isVibrateEnable must be booleans and unlockDoorDistance a number; for example
     * {isSoundEnable: false} leaves the other two fields at their model defaults.
     */
    private fun createSaveUserSettingRequest(readableMap: ReadableMap): KSUserSettingModel {
        val ksUserSettingModel = KSUserSettingModel()
        val keys = readableMap.keySetIterator()
        while (keys.hasNextKey()) {
            val key = keys.nextKey()
            if (key == "isSoundEnable") {
                ksUserSettingModel.setSoundEnable(readableMap.getBoolean(key))
            }
            if (key == "isVibrateEnable") {
                ksUserSettingModel.setVibrateEnable(readableMap.getBoolean(key))
            }
            if (key == "unlockDoorDistance") {
                ksUserSettingModel.setUnlockDoorDistance(readableMap.getInt(key))
            }
        }
        return ksUserSettingModel
    }

    /**
     * Fetches the saved elevator floor preference; the callback is stored in
     * mGetElevatorPreferenceCallback before the SDK receives it.
     */
    @ReactMethod
    private fun getElevatorFloorPreferences(promise: Promise) {
        Log.d("getElevatorPreferences", "Invoke getElevatorFloorPreferences")
        // Closing over this call's promise keeps the result tied to this call, even if a later
        // call replaces the field.
        mGetElevatorPreferenceCallback = KSServiceCallback { serviceResponse ->
            Log.d(
                "getElevatorPreferences",
                "Fetched Response - getElevatorFloorPreferences"
            )
            // Relies on the SDK answering with a KSGetElevatorFloorPreferenceResponse.
            val ksGetElevatorFloorPreferenceResponse =
                serviceResponse as KSGetElevatorFloorPreferenceResponse
            try {
                val elevatorFloorPreferenceJsonString =
                    DallanexJsonUtility.getElevatorFloorPreferenceResponseJsonString(
                        ksGetElevatorFloorPreferenceResponse
                    )
                Log.d(
                    "getElevatorPreferences",
                    "getElevatorFloorPreferences : $elevatorFloorPreferenceJsonString"
                )
                // JavaScript receives the preference as a JSON string.
                promise.resolve(elevatorFloorPreferenceJsonString)
            } catch (je: JSONException) {
                Log.d("getElevatorPreferences", "" + je)
            }
            Log.d("getElevatorPreferences", "getElevatorFloorPreferences executed.")
        }
        // The field was just assigned, so the SDK gets the callback built in this call.
        DallanexBaseApplication.dallanexManager.fetchServiceManagerInteractor()
            .getElevatorFloorPreferences(mGetElevatorPreferenceCallback)
    }

    /**
     * Reads numeric buildingId and floorId from the map and wraps each in its own SDK model, then
     * sends both with a stored callback.
     */
    @ReactMethod
    private fun saveElevatorFloorPreferences(readableMap: ReadableMap, promise: Promise) {
        // The building and floor are read before the invoke log, so a map without these integer
        // keys stops the call before that log line.
        val ksElevatorBuilding = KSElevatorBuilding()
        ksElevatorBuilding.setBuildingId(readableMap.getInt("buildingId"))
        val ksElevatorFloor = KSElevatorFloor()
        ksElevatorFloor.setFloorId(readableMap.getInt("floorId"))
        Log.d("saveElevatorPreferences", "Invoke saveElevatorFloorPreferences")
        // Closing over this call's promise keeps the result tied to this call, even after the
        // field is overwritten.
        mSetElevatorPreferenceCallback = KSServiceCallback { serviceResponse ->
            Log.d(
                "saveElevatorPreferences",
                "Fetched Response - saveElevatorFloorPreferences"
            )
            // Relies on the SDK answering with a KSSetElevatorFloorPreferenceResponse.
            val ksSetElevatorFloorPreferenceResponse =
                serviceResponse as KSSetElevatorFloorPreferenceResponse
            try {
                val setElevatorFloorPreferenceJsonString =
                    DallanexJsonUtility.getSetElevatorFloorPreferenceResponseJsonString(
                        ksSetElevatorFloorPreferenceResponse
                    )
                Log.d(
                    "saveElevatorPreferences",
                    "saveElevatorFloorPreferences : $setElevatorFloorPreferenceJsonString"
                )
                // JavaScript receives the save result as a JSON string.
                promise.resolve(setElevatorFloorPreferenceJsonString)
            } catch (je: JSONException) {
                Log.d("saveElevatorPreferences", "" + je)
            }
            Log.d("saveElevatorPreferences", "saveElevatorFloorPreferences executed.")
        }
        // Both models are passed together with the callback; the building and floor ids come
        // straight from the JavaScript map.
        DallanexBaseApplication.dallanexManager.fetchServiceManagerInteractor()
            .saveElevatorFloorPreferences(
                ksElevatorBuilding,
                ksElevatorFloor,
                mSetElevatorPreferenceCallback
            )
    }

    /**
     * Takes no input and fetches zone details from the SDK.
     */
    @ReactMethod
    private fun fetchZoneDetails(promise: Promise) {
        Log.d("fetchZoneDetails", "Invoke fetchZoneDetails")
        DallanexBaseApplication.dallanexManager.fetchServiceManagerInteractor()
            .fetchZoneDetails { serviceResponse ->
                Log.d("fetchZoneDetails", "Fetched Response - fetchZoneDetails")
                // Relies on the SDK answering with a KSZoneDataResponse.
                val ksZoneDataResponse = serviceResponse as KSZoneDataResponse
                try {
                    val zoneDetailsJsonString =
                        DallanexJsonUtility.fetchZoneDetailsResponseJsonString(ksZoneDataResponse)
                    Log.d("fetchZoneDetails", "fetchZoneDetails : $zoneDetailsJsonString")
                    // JavaScript receives the zone data as a JSON string.
                    promise.resolve(zoneDetailsJsonString)
                } catch (je: JSONException) {
                    Log.d("fetchZoneDetails", "" + je)
                }
                Log.d("fetchZoneDetails", "fetchZoneDetails executed")
            }
    }

    /**
     * Marks or unmarks a zone as favourite using the flag and zone id read by
     * createZoneSettingsModel.
     */
    @ReactMethod
    private fun makeZoneAsFavorite(readableMap: ReadableMap, promise: Promise) {
        Log.d("makeZoneAsFavorite", "Invoke makeZoneAsFavorite")
        val ksZoneSettingsModel = createZoneSettingsModel(readableMap)
        DallanexBaseApplication.dallanexManager.fetchServiceManagerInteractor()
            .makeZoneAsFavorite(ksZoneSettingsModel) { serviceResponse ->
                Log.d("makeZoneAsFavorite", "Fetched Response - makeZoneAsFavorite")
                // The result shares the KSPreferenceSettingResponse type and its serialiser with
                // the two save-settings methods.
                val ksPreferenceSettingResponse =
                    serviceResponse as KSPreferenceSettingResponse
                try {
                    val preferenceSettingResponseJsonString =
                        DallanexJsonUtility.getPreferenceSettingResponseJsonString(
                            ksPreferenceSettingResponse
                        )
                    Log.d(
                        "makeZoneAsFavorite",
                        "makeZoneAsFavorite : $preferenceSettingResponseJsonString"
                    )
                    // JavaScript receives the result as a JSON string.
                    promise.resolve(preferenceSettingResponseJsonString)
                } catch (je: JSONException) {
                    Log.d("makeZoneAsFavorite", "" + je)
                }
                Log.d("makeZoneAsFavorite", "makeZoneAsFavorite executed")
            }
    }

    /**
     * Reads both keys directly, without iterating, so the map must carry a boolean isFavorite and
     * a numeric zoneId; for example {isFavorite: true, zoneId: 12}.
     */
    private fun createZoneSettingsModel(readableMap: ReadableMap): KSZoneSettingsModel {
        val ksZoneSettingsModel = KSZoneSettingsModel()
        ksZoneSettingsModel.setFavorite(readableMap.getBoolean("isFavorite"))
        ksZoneSettingsModel.setZoneId(readableMap.getInt("zoneId"))
        return ksZoneSettingsModel
    }

    /**
     * Takes no input and fetches the user's digital keys from the SDK.
     */
    @ReactMethod
    private fun fetchDigitalKeysList(promise: Promise) {
        Log.d("fetchDigitalKeysList", "Invoke fetchDigitalKeysList")
        DallanexBaseApplication.dallanexManager.fetchServiceManagerInteractor()
            .fetchDigitalKeysList { serviceResponse ->
                Log.d("fetchDigitalKeysList", "Fetched Response - fetchDigitalKeysList")
                // Relies on the SDK answering with a KSDigitalKeysListResponse.
                val ksDigitalKeysListResponse =
                    serviceResponse as KSDigitalKeysListResponse
                try {
                    val digitalKeysResponseJsonString =
                        DallanexJsonUtility.getDigitalKeysResponseJsonString(
                            ksDigitalKeysListResponse
                        )
                    Log.d(
                        "fetchDigitalKeysList",
                        "fetchDigitalKeysList : $digitalKeysResponseJsonString"
                    )
                    // JavaScript receives the key list as a JSON string.
                    promise.resolve(digitalKeysResponseJsonString)
                } catch (je: JSONException) {
                    Log.d("fetchDigitalKeysList", "" + je)
                }
                Log.d("fetchDigitalKeysList", "fetchDigitalKeysList executed")
            }
    }

    /**
     * Takes no input and asks the SDK to call the operation centre; this method logs under the
     * shorter tag callOC.
     */
    @ReactMethod
    private fun callOperationCenter(promise: Promise) {
        Log.d("callOC", "Invoke callOC")
        DallanexBaseApplication.dallanexManager.fetchServiceManagerInteractor()
            .callOperationCenter { serviceResponse ->
                Log.d("callOC", "Response - callOC")
                // The answer is the generic KSCommonResponse rather than an operation-specific
                // type.
                val ksCommonResponse = serviceResponse as KSCommonResponse
                try {
                    val callOCResponseJsonString =
                        DallanexJsonUtility.getCallOCResponse(ksCommonResponse)
                    Log.d("callOC", "callOC : $callOCResponseJsonString")
                    // JavaScript receives the JSON string built by getCallOCResponse.
                    promise.resolve(callOCResponseJsonString)
                } catch (je: JSONException) {
                    Log.d("callOC", "" + je)
                }
                Log.d("callOC", "callOC executed")
            }
    }
}
