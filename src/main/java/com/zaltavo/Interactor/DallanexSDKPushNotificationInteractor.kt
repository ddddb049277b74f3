/*
 * Bridges push-notification data from React Native JavaScript into the SDK's push notification
 * interactor, reached through the shared manager on DallanexBaseApplication. Each bridge method
 * walks the incoming map's keys, keeps the string under one expected key, then hands it to the SDK
 * in a single call. Any exception on the way, including a null value for that key, is logged
 * through KSLogger and never reaches JavaScript.
 */
package com.zaltavo.Interactor

import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableMapKeySetIterator
import com.dallanex.kastlesdk.logging.KSLogger
import com.zaltavo.app.DallanexBaseApplication

class DallanexSDKPushNotificationInteractor(private val mContext: ReactApplicationContext) : ReactContextBaseJavaModule(mContext) {

    override fun getName(): String {
        return "DallanexSDKPushNotificationInteractor"
    }

    /**
     * This Method to call sdk method for processToken
     */
    @ReactMethod
    fun processToken(readableMap: ReadableMap) {
        Log.d("processToken", "Invoke - processToken")
        val iterator: ReadableMapKeySetIterator = readableMap.keySetIterator()
        // Stays empty if the map has no "processToken" key, and the SDK is then still called with
        // it.
        var token: String = ""

        try {
            while (iterator.hasNextKey()) {
                val key: String = iterator.nextKey()
                if (key == "processToken") {
                    // A null value makes !! throw, so the catch below logs it and the SDK call is
                    // skipped.
                    token = readableMap.getString(key)!!
                }
            }

            DallanexBaseApplication.dallanexManager.fetchPushNotificationInteractor()
                    .processToken(token)
        } catch (e: Exception) {
            KSLogger.exception(null, "ProcessTokenException", e)
        }
    }

    /**
     * This Method to call sdk method for processReceivedMessage
     */
    @ReactMethod
    fun processReceivedMessage(readableMap: ReadableMap) {

        Log.d("ReceivedMessage", "Invoke - processReceivedMessage")
        val iterator: ReadableMapKeySetIterator = readableMap.keySetIterator()

        var message: String = ""

        try {
            while (iterator.hasNextKey()) {
                val key: String = iterator.nextKey()
                if (key == "message") {
                    message = readableMap.getString(key)!!
                }
            }

            DallanexBaseApplication.dallanexManager.fetchPushNotificationInteractor()
                    .processReceivedMessage(message)
        } catch (e: Exception) {
            KSLogger.exception(null, "processReceivedMessage", e)
        }

    }
}
