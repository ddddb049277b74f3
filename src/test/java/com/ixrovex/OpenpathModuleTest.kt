/*
 * Robolectric tests that call the "Openpath" module by name through Bridge, the way JS would, and
 * read each result as a resolved value or as a rejection. Each test instance builds its own Bridge
 * and idles it 2 s, so the module's delayed init of the core has already run. The core handler's
 * output is read back from log tag "COVE". After every test, close() stops whatever service a
 * provisioned user started.
 */
package com.ixrovex

import android.Manifest
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.net.ConnectivityManager
import com.zaltavo.example.Bridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/**
 * Provisioning, users, permissions and the core's handler calls through the Openpath module as the app's package
 * creates it.
 */
@RunWith(RobolectricTestRunner::class)
class OpenpathModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new instance for each test method, so this bridge and its idle run again for
     * every test.
     */
    private val bridge = Bridge(app).also { it.idle(2000) } // the module inits the core after 1 s
    /**
     * Only the messages are kept, in log order; other lines can fall between them, so the tests
     * check with contains, containsAll or takeLast.
     */
    private fun cove() = ShadowLog.getLogsForTag("COVE").map { it.msg }
    private fun call(method: String, vararg args: Any?) = bridge.call("Openpath", method, *args)

    /** The service a provisioned user got ends with the test, so nothing of it reaches the next one. */
    @After
    fun close() = bridge.close()

    @Test
    fun versionProvisionSwitchSyncUnprovision() {
        // The version is checked only for its form: three dot-separated runs of digits.
        assertTrue((call("getSDKVersion").value as String).matches(Regex("\\d+\\.\\d+\\.\\d+")))
        val alma = call("provision", "setup-7F3K-ALMA").value
        val bo = call("provision", "setup-9QW2-BODE").value
        // Each known setup token resolves to a fixed user id, and both ids here end in the same
        // org 118.
        assertEquals("uid:4f1c2a:org:118", alma)
        assertEquals("uid:9b07e5:org:118", bo)
        // switchUser resolves to the id of the user it switched to.
        assertEquals(alma, call("switchUser", alma).value)
        assertEquals("SYNCED USER", call("syncUser").value)
        assertEquals("Unprovisioned User", call("unprovision", alma).value)
        // alma is gone: the switch and a second unprovision are refused
        assertEquals(listOf("userNotFound", "no provisioned user $alma"), call("switchUser", alma).rejection)
        // A rejection reads as a list of [code, message], so the second unprovision fails the same
        // way the switch does.
        assertEquals(listOf("userNotFound", "no provisioned user $alma"), call("unprovision", alma).rejection)
    }

    @Test
    fun unknownTokenAndNoUser() {
        // The module prints the error response to System.out, so the output is captured for the
        // length of the call.
        val out = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(out, true))
        try {
            assertEquals(listOf("invalidSetupToken", "unknown setup token setup-NOPE"), call("provision", "setup-NOPE").rejection)
        } finally {
            // Restoring System.out in finally keeps a failed assertion from leaving it redirected
            // for the tests that run later.
            System.setOut(stdout)
        }
        // the module prints the error response it gets
        assertTrue(out.toString().contains("invalidSetupToken unknown setup token setup-NOPE"))
        // If no user has been provisioned, syncUser is rejected with the code "350".
        assertEquals(listOf("350", "noUser: no user is provisioned"), call("syncUser").rejection)
    }

    @Test
    fun requestPermissionsAsksForWhatIsMissing() {
        // The module can ask for permissions only through an activity, so a resumed one is handed
        // to the React context before the call.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        bridge.context.onHostResume(activity)
        assertEquals("OK", call("requestPermissions").value)
        // Before any request, each of the three statuses is logged as -1.
        assertTrue(cove().containsAll(listOf("location -1", "bluetooth -1", "notification -1")))
        val asked = shadowOf(activity).lastRequestedPermission
        // lastRequestedPermission holds only the most recent request, and that request contains
        // POST_NOTIFICATIONS alone.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        // the user grants location and denies the rest
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val module = bridge.modules["Openpath"] as OpenpathModule
        // Robolectric sends no permission result back to the module, so the result is passed in by
        // hand: 0 marks location as granted and -1 marks notifications as denied.
        module.onRequestPermissionsResult(asked.requestCode, arrayOf(ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS), intArrayOf(0, -1))
        // Clearing the log means cove() below shows only the second round of statuses.
        ShadowLog.clear()
        call("requestPermissions")
        // Location is now granted (1), Bluetooth was not part of that request and stays -1, and
        // the denied notification permission moves from -1 to -2.
        assertTrue(cove().containsAll(listOf("location 1", "bluetooth -1", "notification -2")))
    }

    @Test
    fun handlerHearsTheCore() {
        assertTrue(cove().contains("Initialized Openpath"))
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Calling onLost on every registered network callback acts as a lost network.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
        bridge.idle()
        // The handler logs the event name first and then its value, so the last two lines are the
        // name and "false".
        assertEquals(listOf("INTERNET STATUS CHANGED", "false"), cove().takeLast(2))
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        bridge.idle()
        assertTrue(cove().contains("BLUETOOTH STATUS CHANGED"))
        // a provisioned user's service scans for readers; a failed scan is a Bluetooth error
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        call("provision", "setup-7F3K-ALMA")
        // The provisioned user's service registers exactly one scan callback, so single() fails
        // the test if scanning never started or started twice.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single().onScanFailed(2)
        bridge.idle()
        assertEquals("BLUETOOTH ERROR", cove().last())
    }
}
