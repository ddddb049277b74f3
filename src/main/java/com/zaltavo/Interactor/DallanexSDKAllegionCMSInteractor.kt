/*
 * Gives JS two calls, one that queries and one that starts Allegion CMS setup. Both fetch the
 * setup interactor from the application's shared manager and pass an identical callback. Results
 * never return to the caller: each SDK report becomes a JSON string and is sent as a global app
 * event named onAllegionCMSSetupStateUpdate, onAllegionCMSSetupError or
 * onAllegionCMSSetupComplete. JS must therefore subscribe to these event names before calling
 * either method. A JSONException while building a payload is logged, and that event is dropped.
 */
package com.zaltavo.Interactor

import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.RCTNativeAppEventEmitter
import com.dallanex.kastlesdk.allegion.KSAllegionCMSSetupCallback
import com.dallanex.kastlesdk.services.api.model.KSError
import com.zaltavo.app.DallanexBaseApplication
import com.zaltavo.util.DallanexJsonUtility
import org.json.JSONException

/**
 * The context is kept so callbacks can reach the JS event emitter long after the call returns.
 */
class DallanexSDKAllegionCMSInteractor(private val mContext: ReactApplicationContext) : ReactContextBaseJavaModule(mContext) {

    override fun getName(): String {
        return "DallanexSDKAllegionCMSInteractor"
    }

    @ReactMethod
    private fun checkAllegionCMSSetupState() {
        Log.d("AllegionCMSSetupState", "Invoke checkAllegionCMSSetupState")
        DallanexBaseApplication.dallanexManager.fetchAllegionCMSSetupInteractor()
            .getAllegionCMSSetupState(object : KSAllegionCMSSetupCallback {
                override fun onAllegionCMSSetupStateUpdate(state: Int, message: String?) {
                    try {
                        val stateJsonString =
                            DallanexJsonUtility.jsonStringFromAllegionCMSState(state, message ?: "")
                        Log.d("CMSSetupStateUpdate", "onAllegionCMSSetupStateUpdate : $stateJsonString")
                        // Sent through RCTNativeAppEventEmitter, so any JS listener on this event
                        // name receives it, whichever call started it.
                        mContext.getJSModule(RCTNativeAppEventEmitter::class.java)
                            .emit("onAllegionCMSSetupStateUpdate", stateJsonString)
                    } catch (e: JSONException) {
                        // On failure JS receives nothing for this update.
                        Log.d("CMSSetupStateUpdate", "" + e)
                    }
                }

                override fun onAllegionCMSSetupError(error: KSError?) {
                    try {
                        // With a null error the event still fires, but its payload is null.
                        val errorMsg = if (error != null) DallanexJsonUtility.getJsonStringFromError(error) else null
                        Log.d("onAllegionCMSSetupError", "onAllegionCMSSetupError : $errorMsg")
                        mContext.getJSModule(RCTNativeAppEventEmitter::class.java)
                            .emit("onAllegionCMSSetupError", errorMsg)
                    } catch (e: JSONException) {
                        Log.d("onAllegionCMSSetupError", "" + e)
                    }
                }

                override fun onAllegionCMSSetupSuccess() {
                    try {
                        // Success is encoded in the same state JSON shape as updates, using the
                        // fixed state 7, but it is sent under a different event name.
                        val setupSuccess =
                            DallanexJsonUtility.jsonStringFromAllegionCMSState(
                                7,
                                "Allegion Setup Completed"
                            )
                        Log.d("CMSSetupSuccess", "onAllegionCMSSetupSuccess : $setupSuccess")
                        mContext.getJSModule(RCTNativeAppEventEmitter::class.java)
                            .emit("onAllegionCMSSetupComplete", setupSuccess)
                    } catch (e: JSONException) {
                        Log.d("CMSSetupSuccess", "" + e)
                    }
                }
            })
    }

    @ReactMethod
    private fun startAllegionCMSSetup() {
        Log.d("startAllegionCMSSetup", "Invoke startAllegionCMSSetup")
        DallanexBaseApplication.dallanexManager.fetchAllegionCMSSetupInteractor()
            .startAllegionCMSSetup(object : KSAllegionCMSSetupCallback {
                override fun onAllegionCMSSetupStateUpdate(state: Int, message: String?) {
                    try {
                        val stateJsonString =
                            DallanexJsonUtility.jsonStringFromAllegionCMSState(state, message ?: "")
                        Log.d("CMSSetupStateUpdate", "onAllegionCMSSetupStateUpdate : $stateJsonString")
                        mContext.getJSModule(RCTNativeAppEventEmitter::class.java)
                            .emit("onAllegionCMSSetupStateUpdate", stateJsonString)
                    } catch (e: JSONException) {
                        Log.d("CMSSetupStateUpdate", "" + e)
                    }
                }

                override fun onAllegionCMSSetupError(error: KSError?) {
                    try {
                        // A null error again emits the error event with a null payload.
                        val errorMsg = if (error != null) DallanexJsonUtility.getJsonStringFromError(error) else null
                        Log.d("onAllegionCMSSetupError", "onAllegionCMSSetupError : $errorMsg")
                        mContext.getJSModule(RCTNativeAppEventEmitter::class.java)
                            .emit("onAllegionCMSSetupError", errorMsg)
                    } catch (e: JSONException) {
                        Log.d("onAllegionCMSSetupError", "" + e)
                    }
                }

                override fun onAllegionCMSSetupSuccess() {
                    try {
                        // The same fixed state 7 and text as the check path, so JS cannot tell
                        // which call completed.
                        val setupSuccess =
                            DallanexJsonUtility.jsonStringFromAllegionCMSState(
                                7,
                                "Allegion Setup Completed"
                            )
                        Log.d("CMSSetupSuccess", "onAllegionCMSSetupSuccess : $setupSuccess")
                        mContext.getJSModule(RCTNativeAppEventEmitter::class.java)
                            .emit("onAllegionCMSSetupComplete", setupSuccess)
                    } catch (e: JSONException) {
                        Log.d("CMSSetupSuccess", "" + e)
                    }
                }
            })
    }


}
