/*
 * Relays elevator descriptions from the SDK's elevator interactor to React Native JavaScript.
 * JavaScript calls registerDdElevatorReader to attach this module as the callback; each later
 * fetch is turned into a JSON string and emitted as an app event, until unRegisterDdElevatorReader
 * detaches it.
 */
package com.zaltavo.Interactor

import android.util.Log

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.RCTNativeAppEventEmitter
import com.dallanex.kastlesdk.ble.KSBLEDDElevatorDescriptionCallback
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSDDElevatorDescription
import com.zaltavo.app.DallanexBaseApplication
import com.zaltavo.util.DallanexJsonUtility

import org.json.JSONException

class DallanexSDKDDElevatorDescriptionInteractor(private val mContext: ReactApplicationContext) : ReactContextBaseJavaModule(mContext), KSBLEDDElevatorDescriptionCallback {

    @ReactMethod
    fun unRegisterDdElevatorReader() {
        Log.d("unRegisterDdElevator", "unRegisterDdElevatorCallback")
        DallanexBaseApplication.dallanexManager.fetchElevatorInteractor().unregisterDDElevatorDescriptionCallBack()
    }

    @ReactMethod
    fun registerDdElevatorReader() {
        Log.d("registerDdElevator", "registerDdElevatorReaderCallback")
        // Passes this module itself, so this same instance receives later
        // onFetchDDElevatorDescription calls.
        DallanexBaseApplication.dallanexManager.fetchElevatorInteractor().registerDDElevatorDescriptionCallBack(this)
    }

    override fun onFetchDDElevatorDescription(elevatorDescription: KSDDElevatorDescription?) {
        Log.d("DDElevatorDescription", "onFetchDDElevatorDescription")
        try {
            // The description is nullable and is forwarded to the converter unchanged.
            val json = DallanexJsonUtility.convertBLEDDElevatorDescriptionToJSONString(elevatorDescription)
            mContext.getJSModule(RCTNativeAppEventEmitter::class.java).emit("onFetchDDElevatorDescriptionForBackground", json)
        } catch (e: JSONException) {
            Log.d("DDElevatorDescription", "" + e)
        }
    }

    override fun getName(): String {
        // JavaScript looks up the module by this name, so renaming it breaks callers.
        return "DallanexSDKDDElevatorDescriptionInteractor"
    }
}
