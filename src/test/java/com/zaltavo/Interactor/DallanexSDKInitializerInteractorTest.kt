/*
 * Tests the DallanexSDKInitializerInteractor module through Bridge: setConfiguration, initBLE,
 * onRequestPermissionsResult and forceStopBLEService. A success resolves to {"isSuccess":true}; a
 * failure resolves to an error object whose errorCode is 1 when no user is registered, or 2 with a
 * list of missing permissions. Each test first arranges registration, permissions and the
 * Bluetooth state, and stop() force-stops the BLE service after each test.
 */
package com.zaltavo.Interactor

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.core.content.ContextCompat
import com.dallanex.kastlesdk.ble.KSBLEService
import com.zaltavo.R
import com.zaltavo.app.DallanexBaseApplication
import com.zaltavo.example.Bridge
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DallanexSDKInitializerInteractorTest {
    private val app = RuntimeEnvironment.getApplication()
    private val bridge = Bridge(app)
    /**
     * This is the manager the modules use, so the configuration they set can be read back from it.
     */
    private val manager = DallanexBaseApplication.dallanexManager
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val init = "DallanexSDKInitializerInteractor"

    /**
     * Colour and icon are passed as resource names; the test below expects them to resolve to
     * R.color.notification_color and R.drawable.ic_notification.
     */
    private fun configure(enterpriseType: Int) = bridge.call(init, "setConfiguration", JSONObject("""{"mEnterpriseTypeValue":
        $enterpriseType,"mNotificationColor":"notification_color","mNotificationContentTitle":"Door access",
        "mNotificationBLEServiceContentText":"Looking for readers","mNotificationSmallIconResName":"ic_notification",
        "mAllegionTourUnlockDelay":1500,"mBluetoothWithLocationRequired":true}"""))

    private fun grantAll() = shadowOf(app).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT, ACCESS_FINE_LOCATION, POST_NOTIFICATIONS)

    /**
     * Both the shadow's state and enable() are set, so the adapter reads as on whichever one the
     * code checks.
     */
    private fun bluetoothOn() = shadowOf(adapter).setState(BluetoothAdapter.STATE_ON).also { adapter.enable() }

    /**
     * Returns the missing permission names in the order the error object lists them.
     */
    private fun missing(result: JSONObject) = result.getJSONObject("error").getJSONArray("permissions")
        .let { list -> (0 until list.length()).map { list.getJSONObject(it).getString("permission") } }

    @After
    fun stop() = manager.forceStopBLEService()

    @Test
    fun configurationStylesTheBleServiceNotification() {
        configure(1)
        val configuration = manager.configuration
        assertEquals(1500, configuration.allegionTourUnlockDelay)
        bridge.register()
        grantAll()
        bluetoothOn()
        assertEquals("""{"isSuccess":true}""", bridge.call(init, "initBLE").value)
        // The BLE service's notification is posted under KSBLEService.NOTIFICATION_ID, and it
        // carries the configured title, text, colour and icon.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(KSBLEService.NOTIFICATION_ID)
        assertEquals("Door access", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Looking for readers", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(ContextCompat.getColor(app, R.color.notification_color), notification.color)
        assertEquals(R.drawable.ic_notification, notification.smallIcon.resId)
        configure(3)
        // A second setConfiguration updates the existing configuration object; it does not replace
        // it.
        assertSame(configuration, manager.configuration)
        // A configuration without a colour or icon still applies its enterprise type.
        bridge.call(init, "setConfiguration", JSONObject("""{"mEnterpriseTypeValue":2}""")) // no colour given
        assertEquals(2, manager.configuration.enterpriseType)
    }

    @Test
    fun initBLEStartsScanningAndForceStopEndsIt() {
        bridge.register()
        grantAll()
        bluetoothOn()
        assertEquals("""{"isSuccess":true}""", bridge.call(init, "initBLE").value)
        // A second initBLE also succeeds, but the two checks below show it adds no second scan.
        assertEquals("""{"isSuccess":true}""", bridge.call(init, "initBLE").value)
        assertEquals(1, shadowOf(adapter.bluetoothLeScanner).scanCallbacks.size)
        assertEquals(1, ShadowLog.getLogsForTag("KSBLEService").count { it.msg == "Scanning started" })
        bridge.call(init, "forceStopBLEService")
        assertTrue(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())
        // Stopping the service also shows up as a stopped-service intent for KSBLEService.
        assertEquals(KSBLEService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun unregisteredUserGetsCode1() {
        grantAll()
        bluetoothOn()
        // No register() has run, so init fails with code 1 before permissions are checked.
        assertEquals(1, JSONObject(bridge.call(init, "initBLE").value as String).getJSONObject("error").getInt("errorCode"))
    }

    @Test
    fun missingPermissionsGetCode2UntilGranted() {
        configure(2)
        bridge.register()
        bluetoothOn()
        val result = JSONObject(bridge.call(init, "initBLE").value as String)
        assertEquals(2, result.getJSONObject("error").getInt("errorCode"))
        // All four permissions are listed in this order, each with status -1 (shown here for the
        // first).
        assertEquals(listOf(BLUETOOTH_SCAN, BLUETOOTH_CONNECT, ACCESS_FINE_LOCATION, POST_NOTIFICATIONS), missing(result))
        assertEquals(-1, result.getJSONObject("error").getJSONArray("permissions").getJSONObject(0).getInt("status"))
        shadowOf(app).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT, POST_NOTIFICATIONS)
        // onRequestPermissionsResult checks the permissions again, and only location is still
        // missing.
        val after = JSONObject(bridge.call(init, "onRequestPermissionsResult").value as String)
        assertEquals(listOf(ACCESS_FINE_LOCATION), missing(after))
        grantAll()
        assertEquals("""{"isSuccess":true}""", bridge.call(init, "onRequestPermissionsResult").value)
    }

    @Test
    fun aMissingNotificationPermissionDoesNotStopInit() {
        bridge.register()
        shadowOf(app).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT, ACCESS_FINE_LOCATION)
        bluetoothOn()
        // POST_NOTIFICATIONS is not in the error list when it is missing, so init and the
        // permission recheck both succeed.
        assertEquals("""{"isSuccess":true}""", bridge.call(init, "initBLE").value)
        assertEquals("""{"isSuccess":true}""", bridge.call(init, "onRequestPermissionsResult").value)
    }

    @Test
    fun bluetoothOffIsReportedAndInitGoesOnWhenItIsTurnedOn() {
        bridge.register()
        grantAll()
        val result = bridge.call(init, "initBLE")
        // With Bluetooth off the promise stays unsettled, and the failure reaches MainApplication
        // as code 1.
        assertFalse(result.settled)
        assertTrue(ShadowLog.getLogsForTag("MainApplication").any { it.msg == "onBLEProcessFailed 1: Bluetooth is off" })
        bluetoothOn()
        // The STATE_ON broadcast lets the pending init go on, and the same promise then resolves
        // with success and one scan.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        bridge.idle()
        assertEquals("""{"isSuccess":true}""", result.value)
        assertEquals(1, shadowOf(adapter.bluetoothLeScanner).scanCallbacks.size)
    }
}
