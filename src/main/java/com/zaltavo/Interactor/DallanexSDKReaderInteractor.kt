/*
 * Exposes the SDK's BLE reader interactor to React Native in both directions. Calls from
 * JavaScript read an integer id from the map, wrap it in an SDK model and forward it. The reader
 * callbacks turn SDK models into JSON strings and emit them as named events through
 * RCTNativeAppEventEmitter. Callbacks only arrive after registerBLE has registered this module
 * with the SDK, and unregisterReaderCallback detaches it again. A JSONException during
 * serialization is logged, and that event is not sent.
 */
package com.zaltavo.Interactor

import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.RCTNativeAppEventEmitter
import com.dallanex.kastlesdk.ble.KSBLECallback
import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel
import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor
import com.zaltavo.app.DallanexBaseApplication
import com.zaltavo.util.DallanexJsonUtility
import org.json.JSONException

class DallanexSDKReaderInteractor(private val mContext: ReactApplicationContext) : ReactContextBaseJavaModule(mContext), KSBLECallback {

    /**
     * Map keys JavaScript must use for the integer ids read by openDoorForIntentType, unlockReader
     * and selectTouchlessElevatorDestinationFloor.
     */
    companion object {
        private const val READER_ID = "readerId"
        private const val FLOOR_ID = "floorId"
    }

    /**
     * JavaScript finds this module under the returned name.
     */
    override fun getName(): String {
        return "DallanexSDKReaderInteractor"
    }

    @ReactMethod
    fun unregisterReaderCallback() {
        Log.d("UnRegisterBLE", "unregisterReaderCallback")
        // Detaches the callback registered by registerBLE, so events stop reaching JavaScript
        // after this.
        DallanexBaseApplication.dallanexManager.fetchReaderInteractor().unregisterReaderCallback()
    }

    @ReactMethod
    fun registerBLE() {
        Log.d("registerBLE", "registerReaderCallback")
        // Passes this instance as the KSBLECallback, so the overridden callbacks below begin
        // emitting events to JavaScript.
        DallanexBaseApplication.dallanexManager.fetchReaderInteractor().registerReaderCallback(this)
    }

    @ReactMethod
    @Deprecated(message = "Note: Open Door for Intent Type is deprecated with the release of SDKv3.6.0 version. It is recommended to use the \"unlockReader\"")
    fun openDoorForIntentType(readableMap: ReadableMap) {
        Log.d("openDoorForIntentType", "Invoke openDoorForIntentType")
        val readerId = readableMap.getInt(READER_ID)

        // Only readerId is set on the model, since it is the sole reader input this bridge
        // forwards.
        val readerModel = KSBLEReaderModel()
        readerModel.readerId = readerId

        DallanexBaseApplication.dallanexManager.fetchReaderInteractor().openDoorForIntentType(readerModel)
    }

    @Deprecated(message = "Note: {@link KSBLECallback#onReaderProcessUpdate(KSBLEReaderModel)} is deprecated with the release of SDKv3.6.0 onwards. It is recommended to use the \"onBLEReaderScan\" ")
    override fun onReaderProcessUpdate(bleReaderModel: KSBLEReaderModel) {
        Log.d("ProcessUpdate", "onReaderProcessUpdate")
        try {
            val strReader = DallanexJsonUtility.convertBLEReaderToJSONString(bleReaderModel)
            // JavaScript listens for reader process updates under "onReaderUpdate", not under the
            // callback's own name.
            mContext.getJSModule(RCTNativeAppEventEmitter::class.java).emit("onReaderUpdate", strReader)
        } catch (e: JSONException) {
            Log.d("ProcessUpdate", "" + e)
        }
    }

    @ReactMethod
    @Deprecated(message = "Select Touchless Elevator Destination Floor is deprecated with the release of SDKv3.6.0.")
    fun selectTouchlessElevatorDestinationFloor(readableMap: ReadableMap) {
        Log.d("selectTouchlessElevator", "Invoke selectTouchlessElevatorDestinationFloor")
        val floorId = readableMap.getInt(FLOOR_ID)

        // Only floorId is filled in before the floor is passed to the SDK.
        val floorModel = KSElevatorFloor()
        floorModel.floorId = floorId
        DallanexBaseApplication.dallanexManager.fetchReaderInteractor().selectTouchlessElevatorDestinationFloor(floorModel)
    }

    @Deprecated(message = "Note: notifyState is deprecated with the release of SDKv3.5 onwards. It is recommended to use the \"onError\"")
    override fun notifyState(bleReaderErrorModel: KSBLEReaderErrorModel) {
        Log.d("notifyState", "notifyState")
        try {
            // Serialized with the same helper as onError, so both events carry JSON built the same
            // way.
            val strReader = DallanexJsonUtility.getBLEReaderErrorModelResponse(bleReaderErrorModel)
            mContext.getJSModule(RCTNativeAppEventEmitter::class.java).emit("notifyState", strReader)
        } catch (e: JSONException) {
            Log.d("notifyState", "" + e)
        }
    }

    @ReactMethod
    fun unlockReader(readableMap: ReadableMap) {
        Log.d("unlockReader", "Invoke unlockReader")
        // Same map shape as openDoorForIntentType: {readerId: 12} builds a model with readerId 12
        // and calls unlockReader instead.
        val readerId = readableMap.getInt(READER_ID)

        val readerModel = KSBLEReaderModel()
        readerModel.readerId = readerId
        DallanexBaseApplication.dallanexManager.fetchReaderInteractor().unlockReader(readerModel)
    }

    override fun onReaderUnlocked(readerModel: KSBLEReaderModel?) {
        Log.d("onReaderUnlocked", "Door Unlocked")
        try {
            // A null readerModel skips serialization, and the event below is still emitted with a
            // null payload.
            val strReader = readerModel?.let { DallanexJsonUtility.convertBLEReaderToJSONString(it) }
            mContext.getJSModule(RCTNativeAppEventEmitter::class.java).emit("onReaderUnlocked", strReader)
        } catch (e: JSONException) {
            Log.d("onReaderUnlocked", "" + e)
        }
    }

    override fun onReaderAccessStateUpdate(ksbleReaderModel: KSBLEReaderModel?, state: Int) {
        Log.d("onReaderAccessState", "onReaderAccessState")
        try {
            // Only the integer state goes into the payload, and ksbleReaderModel is not
            // serialized.
            val strReaderState = DallanexJsonUtility.jsonStringFromReaderAccessState(state)
            mContext.getJSModule(RCTNativeAppEventEmitter::class.java).emit("onReaderAccessStateUpdate", strReaderState)
        } catch (e: JSONException) {
            Log.d("onReaderAccessState", "" + e)
        }
    }

    override fun onBLEReaderScan(bleReaderModel: KSBLEReaderModel) {
        Log.d("onBLEReaderScan", "onBLEReaderScan")
        try {
            val strReader = DallanexJsonUtility.convertBLEReaderToJSONString(bleReaderModel)
            // Each scanned reader becomes one "onBLEReaderScan" event.
            mContext.getJSModule(RCTNativeAppEventEmitter::class.java).emit("onBLEReaderScan", strReader)
        } catch (e: JSONException) {
            Log.d("onBLEReaderScan", "" + e)
        }
    }

    override fun onError(bleReaderErrorModel: KSBLEReaderErrorModel) {
        Log.d("onError", "onError")
        try {
            val strReader = DallanexJsonUtility.getBLEReaderErrorModelResponse(bleReaderErrorModel)
            // Errors reach JavaScript as "onError", and notifyState sends a payload built the same
            // way under its own event name.
            mContext.getJSModule(RCTNativeAppEventEmitter::class.java).emit("onError", strReader)
        } catch (e: JSONException) {
            Log.d("onError", "" + e)
        }
    }
}
