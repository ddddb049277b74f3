/*
 * Tests what happens when the application starts. The SDK manager is bound to MainApplication, the
 * app's package lists every module under its name, and BLE failures reach onBLEProcessFailed. Each
 * BLE test sets the Bluetooth state, builds a Bridge, starts KSBLEService directly and idles it.
 * It then reads what the application did from log tag "MainApplication".
 */
package com.zaltavo.app

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import com.dallanex.kastlesdk.ble.KSBLEService
import org.robolectric.RuntimeEnvironment
import com.zaltavo.example.Bridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    @Test
    fun startInitsTheSdkAndThePackageGivesEveryModuleUnderItsName() {
        // The manager's appContext is the application object itself.
        assertSame(app, DallanexBaseApplication.dallanexManager.appContext)
        assertEquals(
            setOf(
                "DallanexSDKInitializerInteractor", "DallanexSDKServiceInteractor", "DallanexSDKReaderInteractor",
                "DallanexSDKElevatorReaderInteractor", "DallanexSDKDDElevatorDescriptionInteractor",
                "DallanexSDKLoggingInteractor", "DallanexSDKPushNotificationInteractor",
                "DallanexSDKAllegionCMSInteractor", "Openpath"
            ),
            Bridge(app).modules.keys
        )
    }

    @Test
    fun bleFailureReachesTheApplication() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF)
        val bridge = Bridge(app)
        KSBLEService.start(app)
        bridge.idle()
        // Bluetooth being off arrives as code 1, which does not trigger a restart, so the only
        // effect is the log line.
        assertTrue(ShadowLog.getLogsForTag("MainApplication").any { it.msg == "onBLEProcessFailed 1: Bluetooth is off" })
    }

    @Test
    fun scanFailureRestartsTheBleProcess() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        adapter.enable()
        val bridge = Bridge(app)
        KSBLEService.start(app)
        bridge.idle()
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        // SCAN_FAILED_INTERNAL_ERROR on the one scan callback reaches the application as code 4.
        // Code 4 takes the restart path: force-stop and then initBLE.
        scanner.scanCallbacks.single().onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR)
        bridge.idle()
        val logs = ShadowLog.getLogsForTag("MainApplication").map { it.msg }
        assertTrue(logs.any { it.startsWith("onBLEProcessFailed 4:") })
        // scanning stopped, and the restart's initBLE refused: no user is registered yet
        assertTrue(scanner.scanCallbacks.isEmpty())
        assertTrue(logs.any { it.startsWith("BLE restart failed 1:") })
    }
}
