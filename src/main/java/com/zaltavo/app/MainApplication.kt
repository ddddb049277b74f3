/*
 * Connects React Native to the app's package and reacts to BLE failures that the base application
 * reports. The host is built once, when the application is constructed. It turns developer support
 * off, loads the "index" JS module and gives React Native only AppReactPackage. For a failed scan
 * or GATT connection, onBLEProcessFailed restarts the SDK's BLE side in a fixed order: it
 * force-stops the BLE service, then calls initBLE again, and it only logs how that second init
 * ends.
 */
package com.zaltavo.app

import android.util.Log
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.dallanex.kastlesdk.KSInitBLECallback
import com.dallanex.kastlesdk.permission.KSPermission
import com.zaltavo.constants.DallanexConstants

/**
 * The application the manifest names: the concrete DallanexBaseApplication, whose React Native host hands React
 * Native the app's package.
 */
class MainApplication : DallanexBaseApplication() {

    /**
     * This is a field initializer, so "this" is the application being constructed and the host
     * exists before any React Native code asks for it.
     */
    override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean = false

        override fun getPackages(): List<ReactPackage> = listOf(AppReactPackage())

        override fun getJSMainModuleName(): String = "index"
    }

    /**
     * A failed scan or GATT connection restarts the BLE process, as the error codes' names say; other failures are
     * for the user to act on (e.g. turning Bluetooth on) and are only logged.
     */
    override fun onBLEProcessFailed(errorMessage: String, errorCode: Int) {
        Log.e(TAG, "onBLEProcessFailed $errorCode: $errorMessage")
        if (errorCode == DallanexConstants.KSBLEReaderErrorCode.RESTART_PROCESS_ON_SCANNING_FAILED ||
            errorCode == DallanexConstants.KSBLEReaderErrorCode.RESTART_PROCESS_ON_GATT_CONNECTION_FAILED
        ) {
            // The stop must come before initBLE, so that the new init starts with no scan still
            // registered; AppStartTest checks that no scan callbacks are left after a scan
            // failure.
            dallanexManager.forceStopBLEService()
            dallanexManager.initBLE(object : KSInitBLECallback {
                override fun onInitSuccess() {
                    Log.d(TAG, "BLE process restarted")
                }

                override fun onInitFailure(errorCode: Int, message: String) {
                    Log.e(TAG, "BLE restart failed $errorCode: $message")
                }

                // Both failure overloads log the same line; the list of permissions that this
                // overload also receives is not used here.
                override fun onInitFailure(errorCode: Int, message: String, permissions: List<KSPermission>) {
                    Log.e(TAG, "BLE restart failed $errorCode: $message")
                }
            })
        }
    }

    companion object {
        private const val TAG = "MainApplication"
    }
}
