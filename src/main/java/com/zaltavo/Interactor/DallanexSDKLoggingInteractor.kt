/*
 * Lets JS ask the SDK logging interactor to export its logs as a PDF. The promise resolves with
 * the resulting data model as JSON. The callback is built per call, stored in a field and handed
 * to the interactor, and the promise is settled from inside that callback.
 */
package com.zaltavo.Interactor

import android.util.Log

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.dallanex.kastlesdk.KSGeneratePDFCallback
import com.zaltavo.app.DallanexBaseApplication
import com.zaltavo.util.DallanexJsonUtility

import org.json.JSONException

class DallanexSDKLoggingInteractor(private val mContext: ReactApplicationContext) : ReactContextBaseJavaModule(mContext) {

      /**
       * Holds the most recent export callback; each exportLogs call replaces it.
       */
      private var mGeneratePDFCallback : KSGeneratePDFCallback? = null

    @ReactMethod
    private fun exportLogs(promise: Promise) {
        Log.d(
            "exportLogs",
            "exportLogs"
        )
        // Runs when the SDK finishes the PDF. The promise is settled only here, so the JS call
        // waits until then.
        mGeneratePDFCallback = KSGeneratePDFCallback { dataModel ->
            Log.d(
                "exportLogs",
                "ExportLogs pdf work completed"
            )
            // Unlike the other modules, a JSON failure here rejects the promise, so the JS call
            // ends with an error instead of a result.
            try {

                var pdfDataModelJsonString: String = DallanexJsonUtility.getPDFDataModelJsonString(dataModel)
                Log.d("exportLogs", "ExportLogs - $pdfDataModelJsonString")
                promise.resolve(pdfDataModelJsonString)
            } catch (e: JSONException){
                Log.d("exportLogs", "" + e)
                promise.reject(e)}
            Log.d(
                "exportLogs",
                "ExportLogs Executed"
            )
        }
        // Starts the export; the JS promise stays pending until the callback above runs.
        DallanexBaseApplication.dallanexManager.fetchLoggingInteractor()
            .exportLogs(mGeneratePDFCallback)
    }

    override fun getName(): String {
        return "DallanexSDKLoggingInteractor"
    }
}
