/*
 * Bridges the elevator features of the shared dallanexManager to React Native in both directions.
 * JS calls on this module read keys from a ReadableMap or a Promise and forward them to the
 * manager's elevator interactor. Registered as that interactor's KSBLEElevatorCallback, the same
 * instance receives SDK events. It turns each event into a JSON string through DallanexJsonUtility
 * and emits it on RCTNativeAppEventEmitter under a fixed event name. Events reach JS through this
 * module once registerBLEElevator has handed the instance over, and
 * unregisterElevatorReaderCallback undoes that registration.
 */
package com.zaltavo.Interactor

import android.util.Log

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.RCTNativeAppEventEmitter
import com.google.gson.Gson
import com.dallanex.kastlesdk.ble.KSBLEElevatorCallback
import com.dallanex.kastlesdk.ble.model.KSBLEElevatorReader
import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel
import com.dallanex.kastlesdk.services.api.model.KSError
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCallElevator
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSDDElevatorDescription
import com.dallanex.kastlesdk.services.api.model.response.KSBLEBeacon
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor
import com.zaltavo.app.DallanexBaseApplication
import com.zaltavo.util.DallanexJsonUtility

import org.json.JSONException

/**
 * One instance plays two roles: it is the JS-callable native module and the SDK elevator callback,
 * so requests flow out through its React methods and results come back through its on* overrides.
 */
class DallanexSDKElevatorReaderInteractor(private val mContext: ReactApplicationContext) : ReactContextBaseJavaModule(mContext),
    KSBLEElevatorCallback {

    /**
     * Reverses registerBLEElevator at the elevator interactor; after it, this instance is no
     * longer handed SDK elevator events through that registration.
     */
    @ReactMethod
    fun unregisterElevatorReaderCallback() {
        Log.d("unRegisterElevatorCall", "unregisterElevatorReaderCallback")
        DallanexBaseApplication.dallanexManager.fetchElevatorInteractor()
            .unregisterElevatorCallBack()
    }

    @ReactMethod
    fun registerBLEElevator() {
        Log.d("registerElevatorCall", "registerBLEElevatorReaderCallback")
        // Passes this module itself as the callback, which is what routes the on* overrides below
        // into JS events.
        DallanexBaseApplication.dallanexManager.fetchElevatorInteractor()
            .registerElevatorCallBack(this)

    }

    @ReactMethod
    fun selectCurrentDestinationFloor(readableMap: ReadableMap){
        Log.d("registerElevatorCall", "registerBLEElevatorReaderCallback")
        // Stays 0 when the map has no floorId key; for example {floorId: 7} sends floor 7, while
        // {} sends floor 0.
        var floorId: Int = 0
        // Walks every key and acts only on floorId, so any other fields sent from JS are skipped.
        val keySetIterator = readableMap.keySetIterator()
        while (keySetIterator.hasNextKey()) {
            val key = keySetIterator.nextKey()
            key?.let {
                when (it) {
                    "floorId" -> {
                        floorId = readableMap.getInt(key)
                    }
                }
            }
        }
        // Only floorId is filled in on the floor object handed to the SDK.
        var elevatorFloor = KSElevatorFloor()
        elevatorFloor.floorId = floorId
        DallanexBaseApplication.dallanexManager.fetchElevatorInteractor()
            .selectCurrentDestinationFloor(elevatorFloor)
    }

    @ReactMethod
    @Throws(JSONException::class)
    fun getElevatorFloorList(promise: Promise) {
        // Resolves the promise with the interactor's current floor list, converted to JSON by the
        // utility.
        promise.resolve(DallanexJsonUtility.getElevatorFloorListResponse(DallanexBaseApplication.dallanexManager.fetchElevatorInteractor().elevatorFloorList))
    }

    @ReactMethod
    @Throws(JSONException::class)
    fun getElevatorFloorListForReaderId(readableMap: ReadableMap, promise: Promise) {
        // The key here is spelled readerID, while unlockElevatorReader reads readerId; if the key
        // is absent, the reader id stays 0.
        var readerID = 0
        val keySetIterator = readableMap.keySetIterator()
        while (keySetIterator.hasNextKey()) {
            val key = keySetIterator.nextKey()
            key?.let {
                when (it) {
                    "readerID" -> {
                        readerID = readableMap.getInt(key)
                    }
                }
            }
        }
        promise.resolve(DallanexJsonUtility.getElevatorFloorListResponse(DallanexBaseApplication.dallanexManager.fetchElevatorInteractor().getElevatorFloorList(readerID)))
    }

    /**
     * Declared blocking and synchronous, so JS receives the Boolean as a direct return value
     * rather than through a promise.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun hasTouchLessElevatorSubscription() : Boolean{
        return DallanexBaseApplication.dallanexManager.fetchElevatorInteractor().hasTouchLessElevatorSubscription()
    }

    @ReactMethod
    fun unlockElevatorReader(readableMap: ReadableMap) {
        var elevatorReader = KSBLEElevatorReader()
        // Reads readerId directly, with no key loop or default, so JS must include it, unlike the
        // lookups above.
        elevatorReader.readerId = readableMap.getInt("readerId")
        DallanexBaseApplication.dallanexManager.fetchElevatorInteractor().unlockReader(elevatorReader)
    }

    /**
     * JS finds this module in NativeModules under exactly this string.
     */
    override fun getName(): String {
        return "DallanexSDKElevatorReaderInteractor"
    }

    override fun onBLEElevatorReaderScan(bleElevatorReader: KSBLEElevatorReader) {
        Log.d("onBLEElevatorReaderScan", "onBLEElevatorReaderScan")
        // If converting the reader to JSON throws JSONException, the error is only logged and no
        // event is emitted for that scan.
        try {
            val bleElevatorReaderJsonString: String =
                DallanexJsonUtility.convertBLEElevatorReaderToJSONString(bleElevatorReader)
            mContext.getJSModule(RCTNativeAppEventEmitter::class.java)
                .emit("onElevatorReaderUpdate", bleElevatorReaderJsonString)
        } catch (e: JSONException) {
            Log.d("onBLEElevatorReaderScan", "" + e)
        }
    }

    override fun onBLEElevatorBeaconScan(ksBleBeacon: KSBLEBeacon) {
        Log.d("onBLEElevatorBeaconScan", "onBLEElevatorBeaconScan")
        try {
            val bleElevatorBeaconJsonString: String =
                DallanexJsonUtility.convertBeaconNetworkDataToJSONString(ksBleBeacon)
            mContext.getJSModule(RCTNativeAppEventEmitter::class.java)
                .emit("onElevatorBeaconUpdate", bleElevatorBeaconJsonString)
        } catch (e: JSONException) {
            Log.d("onBLEElevatorBeaconScan", "" + e)
        }
    }

    /**
     * Success and failure both go out as onElevatorCallElevatorResponse, so JS has to tell them
     * apart by the payload. A non-null errorModel is sent in place of the response, and this
     * handler has no try/catch.
     */
    override fun onCallElevatorResponse(callElevatorResponse: KSCallElevator, errorModel: KSError?) {
            if(errorModel == null){
                var callElevatorResponseString :String =  DallanexJsonUtility.convertCallElevatorResponseToJSONString(callElevatorResponse)
                mContext.getJSModule(RCTNativeAppEventEmitter::class.java)
                    .emit("onElevatorCallElevatorResponse", callElevatorResponseString )
            }else{
                var errorModelResponseString :String =  DallanexJsonUtility.getJsonStringFromError(errorModel)
                mContext.getJSModule(RCTNativeAppEventEmitter::class.java)
                    .emit("onElevatorCallElevatorResponse", errorModelResponseString )
            }
    }

    /**
     * Emits the reader as onBleElevatorDestinationWrite when the SDK reports a destination floor
     * write, using the same converter as scan results.
     */
    override fun onDestinationFloorWrite(bleElevatorReader: KSBLEElevatorReader) {
      Log.d("onDestinationFloorWrite", "onDestinationFloorWrite")
      try {
          var bleElevatorBleReaderString: String = DallanexJsonUtility.convertBLEElevatorReaderToJSONString(bleElevatorReader)
          mContext.getJSModule(RCTNativeAppEventEmitter::class.java)
              .emit("onBleElevatorDestinationWrite", bleElevatorBleReaderString)
      } catch (e: JSONException){
          Log.d("onDestinationFloorWrite", "" + e)
      }
    }

    override fun onCurrentSourceFloorFetched(ksElevatorFloor: KSElevatorFloor?) {
        Log.d("onCurrentSource", "onCurrentSource")
        // A null source floor emits nothing. Otherwise the floor is also dumped to the log with
        // Gson before conversion.
        ksElevatorFloor?.let{
            try {
                Log.d("onCurrentSource", "" + Gson().toJson(ksElevatorFloor))
                var elevatorFloorStringResponse = DallanexJsonUtility.getElevatorFloorJsonString(ksElevatorFloor)
                mContext.getJSModule(RCTNativeAppEventEmitter::class.java)
                    .emit("onElevatorCurrentSourceFloorFetched", elevatorFloorStringResponse)
            } catch (e: JSONException){
                Log.d("onCurrentSource", "" + e)
            }
        }

    }

    override fun onCurrentDestinationFloorFetched(ksElevatorFloor: KSElevatorFloor?) {
        Log.d("onCurrentDestination", "onCurrentDestination")
        try {
            // Unlike the source-floor handler, a null floor is passed straight to the utility
            // here, and the event name is onElevatorDestinationSourceFloorFetched.
            var elevatorFloorStringResponse = DallanexJsonUtility.getElevatorFloorJsonString(ksElevatorFloor)
            mContext.getJSModule(RCTNativeAppEventEmitter::class.java)
                .emit("onElevatorDestinationSourceFloorFetched", elevatorFloorStringResponse)
        } catch (e: JSONException){
            Log.d("onCurrentDestination", "" + e)
        }
    }

    override fun onElevatorStateError(ksBleErrorModel: KSBLEReaderErrorModel) {
            Log.d("onElevatorStateError", "onElevatorStateError")
            try {
                // Reader error models are emitted as onElevatorReaderErrorUpdate; conversion
                // failures are logged without an event.
                var elevatorStateErrorJsonString :String = DallanexJsonUtility.getBLEReaderErrorModelResponse(ksBleErrorModel)
                mContext.getJSModule(RCTNativeAppEventEmitter::class.java)
                    .emit("onElevatorReaderErrorUpdate", elevatorStateErrorJsonString)

            } catch (e: JSONException){
                Log.d("onReaderUnlocked", "" + e)}
        }

    override fun onReaderUnlocked(bleElevatorReader: KSBLEElevatorReader) {
        Log.d("onReaderUnlocked", "onReaderUnlocked")
        try {
            // Uses the same reader-to-JSON conversion as scans, emitted as
            // onElevatorReaderUnlocked.
            var bleElevatorReaderUnlocked :String = DallanexJsonUtility.convertBLEElevatorReaderToJSONString(bleElevatorReader)
            mContext.getJSModule(RCTNativeAppEventEmitter::class.java)
                .emit("onElevatorReaderUnlocked", bleElevatorReaderUnlocked)
        } catch (e: JSONException){
            Log.d("onReaderUnlocked", "" + e)
        }
    }

    override fun onFetchDDElevatorDescription(elevatorDescription: KSDDElevatorDescription?) {
        Log.d("onDDElevatorDescription", "onFetchDDElevatorDescription")
        try {
            // The description may be null and is passed as is to the utility for conversion.
            var elevatorDesc : String = DallanexJsonUtility.convertBLEDDElevatorDescriptionToJSONString(elevatorDescription)
          mContext.getJSModule(RCTNativeAppEventEmitter::class.java)
                .emit("onFetchDDElevatorDescription", elevatorDesc)
        } catch (e: JSONException){
            Log.d("onDDElevatorDescription", "" + e)
        }
    }



}
