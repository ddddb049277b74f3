/*
 * Lets React Native configure, start and stop the Dallanex BLE layer held by
 * DallanexBaseApplication.dallanexManager. setConfiguration collects known keys from a JS map,
 * checks the enterprise type and builds a KSConfiguration. It resolves notification color and icon
 * names against this app's resources along the way. initBLE and onRequestPermissionsResult answer
 * through a promise with one JSON shape from getInitBLEModelJsonString, so JS reads the same
 * success flag, code, message and permission list for every outcome.
 */
package com.zaltavo.Interactor

import android.os.Build
import android.util.Log

import androidx.core.content.ContextCompat

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.dallanex.kastlesdk.KSInitBLECallback
import com.dallanex.kastlesdk.config.KSConfiguration
import com.dallanex.kastlesdk.permission.KSPermission
import com.zaltavo.app.DallanexBaseApplication
import com.zaltavo.constants.DallanexConstants
import com.zaltavo.util.DallanexJsonUtility

import org.json.JSONException

class DallanexSDKInitializerInteractor(private val mContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(mContext) {

    @ReactMethod
    fun setConfiguration(readableMap: ReadableMap) {
        Log.d("setConfiguration", "Invoked setConfiguration")
        // Defaults apply when a key is absent: enterprise type 0, empty notification strings, an
        // unlock delay of 2000, an init mode of 2, and no location requirement with Bluetooth.
        var mEnterpriseTypeValue = 0
        var mNotificationColor = ""
        var mNotificationContentText = ""
        var mNotificationContentTitle = ""
        var mNotificationResources = ""
        var mAllegionTourUnlockDelay: Int = 2000
        var mBleInitialisationMode: Int = 2
        var mBluetoothWithLocationRequired: Boolean = false
        val keySetIterator = readableMap.keySetIterator()
        while (keySetIterator.hasNextKey()) {
            val key = keySetIterator.nextKey()
            key?.let {
                when (it) {
                    "mBleInitializationMode" -> {
                        mBleInitialisationMode =
                            readableMap.getInt("mBleInitializationMode")
                    }
                    "mAllegionTourUnlockDelay" -> {
                        mAllegionTourUnlockDelay =
                            readableMap.getInt("mAllegionTourUnlockDelay")
                    }
                    "mEnterpriseTypeValue" -> {
                        mEnterpriseTypeValue =
                            readableMap.getInt("mEnterpriseTypeValue")

                    }
                    "mNotificationSmallIconResName" -> {
                        // String keys use !!, so a key that is present but holds null throws here
                        // and nothing gets configured; absent keys keep their empty default.
                        mNotificationResources =
                            readableMap.getString("mNotificationSmallIconResName")!!
                    }
                    "mNotificationColor" -> {
                        mNotificationColor =
                            readableMap.getString("mNotificationColor")!!
                    }
                    "mNotificationBLEServiceContentText" -> {
                        mNotificationContentText =
                            readableMap.getString("mNotificationBLEServiceContentText")!!
                    }
                    "mNotificationContentTitle" -> {
                        mNotificationContentTitle =
                            readableMap.getString("mNotificationContentTitle")!!
                    }
                    "mBluetoothWithLocationRequired" -> {
                        mBluetoothWithLocationRequired =
                            readableMap.getBoolean("mBluetoothWithLocationRequired")
                    }
                }
            }
        }

        // The enterprise type must lie between the NONE and ENTERPRISE_COMMERCIAL constants,
        // inclusive. Outside that range, for example 5, the method only logs and returns without
        // calling setConfiguration on the manager.
        if (mEnterpriseTypeValue < DallanexConstants.KSEnterpriseType.NONE || mEnterpriseTypeValue > DallanexConstants.KSEnterpriseType.ENTERPRISE_COMMERCIAL) {
            Log.d(
                "setConfiguration",
                "Couldn't configure dallanex! Invalid enterprise type value \nset 0 for none or 1 for residential or set 2 for commercial"
            )
            return
        }
        val mDallanexConfiguration: KSConfiguration
        val mBuilder = KSConfiguration.Builder()
        mBuilder.setEnterpriseType(mEnterpriseTypeValue)
        // An empty or unknown color name resolves to id 0 and gives color 0 (none).
        mBuilder.setNotificationColor(getColorId(mNotificationColor))
        mBuilder.setBLEServiceNotificationContentText(mNotificationContentText)
        mBuilder.setNotificationContentTitle(mNotificationContentTitle)
        mBuilder.setAllegionTourUnlockDelay(mAllegionTourUnlockDelay)
        // The icon name is looked up among the app's drawables; a name that matches nothing gives
        // 0, and that 0 is still passed to the builder.
        val resourceId = getDrawableId(mNotificationResources)
        Log.d("resourceId", "" + resourceId)
        mBuilder.setNotificationSmallIconResId(resourceId)
        // The Bluetooth-with-location flag is set only on Android 12 (API 31) and later, where
        // Bluetooth scanning has permissions separate from location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mBuilder.setBluetoothWithLocationRequired(mBluetoothWithLocationRequired)
        }
        mDallanexConfiguration = mBuilder.build()
        // The built configuration goes to the manager shared through the application class.
        DallanexBaseApplication.dallanexManager.setConfiguration(mDallanexConfiguration)
    }

    private fun getDrawableId(pDrawableName: String?): Int {
        val packageName = mContext.packageName
        // getIdentifier searches this app's package by name under the drawable type and returns 0
        // when nothing matches.
        return mContext.resources.getIdentifier(pDrawableName, "drawable", packageName)
    }

    private fun getColorId(pColor: String?): Int {
        val packageName = mContext.packageName
        var identifier = mContext.resources.getIdentifier(pColor, "color", packageName)
        // Returns the resolved color value, not the resource id. A matching color resource yields
        // its integer color through ContextCompat, and an unmatched name yields 0.
        return if (identifier == 0) 0 else ContextCompat.getColor(mContext, identifier)
    }

    @ReactMethod
    fun forceStopBLEService() {
        Log.d("forceStopBLEService", "forceStopBLEService Invoked")
        // Delegates straight to the manager; nothing is returned to JS.
        DallanexBaseApplication.dallanexManager.forceStopBLEService()
    }

    @ReactMethod
    private fun initBLE(promise: Promise) {
        Log.d("initBLE", "Invoke initBLE")
        // All three callback outcomes resolve the promise and none rejects it, so JS tells success
        // from failure by the flag inside the JSON. A JSONException while building that JSON is
        // only logged.
        DallanexBaseApplication.dallanexManager.initBLE(object : KSInitBLECallback {
            override fun onInitSuccess() {
                Log.d("onInitSuccess", "onInitSuccess")
                try {
                    // Success is encoded as true, code 0, and no message or permissions.
                    var initJsonString: String = DallanexJsonUtility.getInitBLEModelJsonString(true,0,null,null)
                    promise.resolve(initJsonString)
                    Log.d("onInitSuccess", "onInitSuccess - " + initJsonString)
                } catch (e: JSONException){
                    Log.d("onInitSuccess", "" + e)
                }
            }

            override fun onInitFailure(errorCode: Int, message: String) {
                Log.d(
                    "onInitFailure",
                    "onInitFailure - " + errorCode + ", Message : " + message
                )
                try {
                    // A plain failure carries the SDK's code and message, with no permission list.
                    var initJsonString: String = DallanexJsonUtility.getInitBLEModelJsonString(false,errorCode,message,null)
                    promise.resolve(initJsonString)
                    Log.d("onInitFailure", "onInitFailure - " + initJsonString)
                } catch (e: JSONException){
                    Log.d("onInitFailure", "" + e)
                }
            }

            // Like the two-argument failure, but the list of permissions is included in the JSON
            // as well.
            override fun onInitFailure(
                errorCode: Int,
                message: String,
                permissions: List<KSPermission>
            ) {
                Log.d(
                    "onInitFailure",
                    "onInitFailure - " + errorCode + ", Message : " + message + " Pemissions"
                )
                try {
                    var initJsonString: String = DallanexJsonUtility.getInitBLEModelJsonString(false,errorCode,message,permissions)
                    promise.resolve(initJsonString)
                    Log.d("onInitFailure", "onInitFailure - " + initJsonString)
                } catch (e: JSONException){
                    Log.d("onInitFailure", "" + e)
                }
            }
        })
    }

    @ReactMethod
    fun onRequestPermissionsResult(promise: Promise) {
        Log.d("permissionsResult", "Invoke onRequestPermissionsResult")
        // Maps the manager's permission check onto the initBLE result format. If permissions are
        // granted, JS gets the success JSON. Otherwise it gets PERMISSION_ERROR with the fixed
        // message below and the missing permissions.
        DallanexBaseApplication.dallanexManager.onRequestPermissionsResult { isGranted, missingPermissions ->
            Log.d("permissionsResult", "Callback - onPermissionStatusUpdate")
            try {
                var initJsonString: String = if (isGranted) {
                    DallanexJsonUtility.getInitBLEModelJsonString(true,0,null,null)
                } else {
                    DallanexJsonUtility.getInitBLEModelJsonString(false,DallanexConstants.KSInitBLEErrorCode.PERMISSION_ERROR, PERMISSION_ERROR_MESSAGE,missingPermissions)
                }
                promise.resolve(initJsonString)
                Log.d("permissionsResult", "onPermissionStatusUpdate - " + initJsonString)
            } catch (e: JSONException){
                Log.d("permissionsResult", "" + e)
            }
        }
    }


    override fun getName(): String {
        return "DallanexSDKInitializerInteractor"
    }


    companion object {
        /**
         * This text is sent to JS whenever onRequestPermissionsResult reports that permissions are
         * not granted.
         */
        const val PERMISSION_ERROR_MESSAGE =
            "Some of the permissions for running the optimized Dallanex solution are not granted."
    }
}
