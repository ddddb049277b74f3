package com.zaltavo.app

import android.util.Log
import com.dallanex.kastlesdk.KSBLEFailureCallback
import com.dallanex.kastlesdk.DallanexManager
import com.reactnativenavigation.NavigationApplication
import com.zaltavo.constants.DallanexConstants

/**
 * Subclasses must implement onBLEProcessFailed; it receives every BLE failure after the logging
 * below.
 */
abstract class DallanexBaseApplication : NavigationApplication() {

    companion object {

        private val TAG = DallanexBaseApplication::class.java.canonicalName

        /**
         * Accessor for DallanexManager across the app, created lazily on first use.
         */
        val dallanexManager: DallanexManager by lazy { DallanexManager.getInstance() }
    }

    override fun onCreate() {
        super.onCreate()
        // Every bridge method reaches the SDK through dallanexManager; this is where it gets the
        // application and failure callback.
        initDallanexSDK()
    }

    /**
     * Initializing Dallanex Manager through Application class with the BLE failure callback.
     */
    private fun initDallanexSDK() {
        Log.d(TAG, "Initializing Dallanex Manager")
        // The callback property is declared below but initialized during construction, so it is
        // already set when onCreate runs.
        dallanexManager.init(this, mKSBLEFailureCallback)
        Log.d(TAG, "DallanexManager Initialized")
    }

    /**
     * Callback Observer set while calling DallanexManager.init
     */
    private val mKSBLEFailureCallback = KSBLEFailureCallback { bleErrorModel ->
        Log.e(TAG, "onBLEProcessFailed : In Application")
        Log.e(TAG, "Error Message : " + bleErrorModel.errorMessage)
        // Only codes 5 and 4 get an extra log line; every code, listed or not, still reaches
        // onBLEProcessFailed.
        when (bleErrorModel.errorCode) {
            DallanexConstants.KSBLEReaderErrorCode.RESTART_PROCESS_ON_GATT_CONNECTION_FAILED -> Log.e(TAG, "RESTART_PROCESS_ON_GATT_CONNECTION_FAILED")
            DallanexConstants.KSBLEReaderErrorCode.RESTART_PROCESS_ON_SCANNING_FAILED -> Log.e(TAG, "RESTART_PROCESS_ON_SCANNING_FAILED")
        }//handle this error if required

        onBLEProcessFailed(bleErrorModel.errorMessage, bleErrorModel.errorCode)
    }

    /**
     * Callback for KSBLEFailureCallback
     */
    abstract fun onBLEProcessFailed(errorMessage: String, errorCode: Int)
}
