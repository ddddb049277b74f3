package com.zaltavo.app

import android.bluetooth.BluetoothAdapter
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
        com.dallanex.kastlesdk.ble.KSBLEService.start(app)
        bridge.idle()
        assertTrue(ShadowLog.getLogsForTag("MainApplication").any { it.msg == "onBLEProcessFailed 1: Bluetooth is off" })
    }
}
