/*
 * Connects React Native to the mobile access SDK singleton: each JS method that starts an SDK
 * operation stores the caller's Promise in a field, calls the SDK, and returns. The SDK later
 * calls back into this module as its event handler, and the matching callback resolves or rejects
 * that stored Promise. Each operation has one slot, so a second call before the first response
 * overwrites the earlier Promise. The constructor registers for activity events and schedules SDK
 * init 1000 ms later, so methods called within that first second reach the SDK before init has
 * run. New intents and permission results are passed on to the SDK; most other callbacks only log
 * or have empty bodies.
 */
package com.ixrovex

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.util.Log
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.modules.core.PermissionListener
import com.norvevik.mobileaccesscore.OpenpathItem
import com.norvevik.mobileaccesscore.OpenpathLocationStatus
import com.norvevik.mobileaccesscore.OpenpathLockdownPlan
import com.norvevik.mobileaccesscore.OpenpathMobileAccessCore
import com.norvevik.mobileaccesscore.OpenpathOrderingItem
import com.norvevik.mobileaccesscore.OpenpathProvisionResponse
import com.norvevik.mobileaccesscore.OpenpathRequestResponse
import com.norvevik.mobileaccesscore.OpenpathResponse
import com.norvevik.mobileaccesscore.OpenpathSwitchUserResponse
import com.norvevik.mobileaccesscore.OpenpathSyncUserResponse
import com.norvevik.mobileaccesscore.OpenpathUnprovisionResponse
import com.norvevik.mobileaccesscore.OpenpathUserSettings
import org.json.JSONObject

class OpenpathModule(reactContext: ReactApplicationContext): ReactContextBaseJavaModule(reactContext), OpenpathMobileAccessCore.OpenpathEventHandler, PermissionListener, ActivityEventListener {
    /**
     * Promise slots, one per operation; each is set by its ReactMethod and settled only by the
     * matching SDK response callback.
     */
    var onProvisionDone: Promise? = null
    var onUnprovisionDone: Promise? = null
    var onSwitchUserDone: Promise? = null
    var onSyncUserDone: Promise? = null


    init {
        // The cast is needed because the SDK init takes an Application, not a Context.
        val application = reactContext.applicationContext as Application
        // Registering here is what routes onNewIntent and onActivityResult to this module.
        reactContext.addActivityEventListener(this)
        // Initialise the SDK on the UI thread after a short delay
        UiThreadUtil.runOnUiThread({
            OpenpathMobileAccessCore.getInstance().init(application, this)
        }, 1000)
    }

    /**
     * JS finds this module by this name, as NativeModules.Openpath.
     */
    override fun getName(): String {
        return "Openpath"
    }

    @ReactMethod
    fun getSDKVersion(promise: Promise) {
        promise.resolve(OpenpathMobileAccessCore.getInstance().sdkVersion.sdkVersion)
    }

    @ReactMethod
    fun provision(setupToken: String, promise: Promise) {
        onProvisionDone = promise
        OpenpathMobileAccessCore.getInstance().provision("coveApp", setupToken)
    }

    @ReactMethod
    fun unprovision(userOpal: String, promise: Promise) {
        onUnprovisionDone = promise
        OpenpathMobileAccessCore.getInstance().unprovision(userOpal)
    }

    @ReactMethod
    fun switchUser(userOpal: String, promise: Promise) {
        onSwitchUserDone = promise
        OpenpathMobileAccessCore.getInstance().switchUser(userOpal)
    }

    @ReactMethod
    fun syncUser(promise: Promise) {
        onSyncUserDone = promise
        OpenpathMobileAccessCore.getInstance().syncUser()
    }

    @ReactMethod
    fun requestPermissions(promise: Promise) {
        val statuses = OpenpathMobileAccessCore.getInstance().authorizationStatuses
        for (status in statuses) {
            Log.i("COVE", "${status.type} ${status.status}")
            if (status.status < 0) {
                OpenpathMobileAccessCore.getInstance().requestAuthorization(currentActivity, status.type)
            }
        }
        promise.resolve("OK")
    }

    /**
     * Called by the SDK once the delayed init finishes; it only logs.
     */
    override fun onInit() {
        Log.i("COVE", "Initialized Openpath")
    }

    override fun onProvisionResponse(provisionResponse: OpenpathProvisionResponse){
        // On error this prints the code and message and rejects with them. On success it resolves
        // with the user's opal, the value that unprovision and switchUser take.
        if(provisionResponse.hasError() ){
            println("${provisionResponse.error.code} ${provisionResponse.error.message}")
            onProvisionDone?.reject(provisionResponse.error.code, provisionResponse.error.message)
            return
        }
        this.onProvisionDone?.resolve(provisionResponse.user.opal)
    }

    override fun onInternetStatusChanged(isConnected: Boolean) {
        Log.i("COVE", "INTERNET STATUS CHANGED")
        Log.i("COVE", isConnected.toString())
    }

    /**
     * Location and battery optimization changes have empty bodies, so JS is never told of them.
     */
    override fun onLocationStatusChanged(status: OpenpathLocationStatus?) {
    }

    /**
     * Logs only the paired flag, not isConnected.
     */
    override fun onBluetoothStatusChanged(
        isConnected: Boolean,
        isDevicePaired: Boolean
    ) {
        Log.i("COVE", "BLUETOOTH STATUS CHANGED")
        Log.i("COVE", isDevicePaired.toString())
    }

    override fun onBatteryOptimizationStatusChanged(isIgnoringBatteryOptimizations: Boolean) {
    }

    /**
     * Kotlin's toString on a null JSONObject gives "null", so a null event still logs.
     */
    override fun onEvent(event: JSONObject?) {
        Log.i("COVE", "ON EVENT")
        Log.i("COVE", event.toString())
    }

    /**
     * Logs fixed text only; the error code and message are not used.
     */
    override fun onBluetoothError(errorCode: Int, message: String?) {
        Log.i("COVE", "BLUETOOTH ERROR")
    }

    /**
     * This lockdown callback and the unlock, revert, override, feedback, settings and item
     * callbacks below have empty bodies, so their results never reach JS.
     */
    override fun onTriggerLockdownPlanResponse(response: OpenpathRequestResponse?) {

    }

    override fun onRevertLockdownPlanResponse(response: OpenpathRequestResponse?) {

    }

    /**
     * On success it resolves with fixed text. On error it rejects with the fixed code "350" and
     * the error's toString as the message, not error.message.
     */
    override fun onSyncUserResponse(response: OpenpathSyncUserResponse) {
        if (!response.hasError()){
            Log.i("COVE", "SYNCED USER SUCCESSFULLY")
            this.onSyncUserDone?.resolve("SYNCED USER")
        } else {
            Log.i("COVE", "SYNC USER FAILED")
            Log.i("COVE", response.error.code)
            Log.i("COVE", response.error.message)
            onSyncUserDone?.reject("350", response.error.toString())
        }
    }

    override fun onNotificationClicked(notificationId: String?, id: Int) {
    }

    override fun onLockdownPlansSet(plans: ArrayList<OpenpathLockdownPlan>?) {

    }

    /**
     * A null response makes the check below false, so it resolves as a success.
     */
    override fun onUnprovisionResponse(response: OpenpathUnprovisionResponse?) {
        Log.i("COVE", "UNPROVISIONED")
        // Resolves with fixed text, or rejects with the response's error.
        if (response?.hasError() == true) {
            onUnprovisionDone?.reject(response.error.code, response.error.message)
            return
        }
        this.onUnprovisionDone?.resolve("Unprovisioned User")
    }

    override fun onUnlockResponse(response: OpenpathRequestResponse?) {

    }
    override fun onRevertResponse(response: OpenpathRequestResponse?) {
    }
    override fun onOverrideResponse(response: OpenpathRequestResponse?) {
    }

    override fun onFeedbackResponse(response: OpenpathResponse?) {

    }

    override fun onUserSettingsSet(settings: OpenpathUserSettings?) {

    }

    override fun onItemsSet(items: java.util.ArrayList<OpenpathItem?>?, orderingItems: java.util.ArrayList<OpenpathOrderingItem?>?) {

    }

    override fun onSwitchUserResponse(response: OpenpathSwitchUserResponse) {

        Log.i("COVE", "SWITCHED USER")
        // The opal is logged before the error check, so it is logged for failed responses too.
        Log.i("COVE", response.userOpal)
        // Resolves with the opal reported by the SDK, not the one passed to switchUser, or rejects
        // with the response's error.
        if (response.hasError()) {
            onSwitchUserDone?.reject(response.error.code, response.error.message)
            return
        }
        onSwitchUserDone?.resolve(response.userOpal)

    }

    override fun onItemsUpdated(items: java.util.ArrayList<OpenpathItem?>?) {

    }

    /**
     * Passes the intent to the SDK; it arrives here only because of the listener registered in
     * init.
     */
    override fun onNewIntent (intent: Intent){
        Log.i("COVE", "NEW INTENT")
        Log.i("COVE", intent.toString())
        OpenpathMobileAccessCore.getInstance().onNewIntent(intent)
    }

    /**
     * Only logs; the result is not passed to the SDK.
     */
    override fun onActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        Log.i("COVE", "ACTIVITY RESULT")
        Log.i("COVE", resultCode.toString())
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ): Boolean {
        Log.i("COVE", "PERMISSIONS RESULT")
        Log.i("COVE", "PERMISSIONS RESULT: " + permissions)
        // Results are handed to the SDK, which asked for them in requestPermissions.
        OpenpathMobileAccessCore.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults)
        // Returning false tells React Native to keep this listener registered for later results.
        return false
    }
}
