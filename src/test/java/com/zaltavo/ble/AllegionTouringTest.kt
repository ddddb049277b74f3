/*
 * Checks the touring that unlockReader starts for reader 6 against a lock played on the shadowed
 * Bluetooth stack. tour() builds the lock from JSON options, advertises it, registers BLE and asks
 * for the unlock. Each test then waits on bridge events and inspects the packets and NAKs the lock
 * recorded. The expected config, schedule and tour data come from KSCloudService's touring data
 * for reader 6 and are compared as hex.
 */
package com.zaltavo.ble

import android.bluetooth.BluetoothAdapter
import com.dallanex.kastlesdk.R
import com.dallanex.kastlesdk.services.cloud.KSCloudService
import com.zaltavo.example.Bridge
import com.zaltavo.example.Devices
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Unlocking the Allegion reader tours its lock, played through the Bluetooth shadows. */
@RunWith(RobolectricTestRunner::class)
class AllegionTouringTest {
    private val app = RuntimeEnvironment.getApplication()
    private val bridge = Bridge(app)
    private val devices = Devices(bridge).apply { scan() }
    private val address = "00:11:22:33:44:06"
    /**
     * This is built from a fresh KSCloudService when the test instance is made. Reader 6 here must
     * match the readerId that tour() asks to unlock.
     */
    private val touring = KSCloudService().getTouringData(6)

    /**
     * The tests pass the options headerSize, securityToken, fault, refuse and disconnectAfter. put
     * replaces any address in the options with this one. The lock is returned so its packets and
     * NAKs can be checked once the events have arrived.
     */
    private fun tour(lock: String = "{}"): Devices.Lock {
        val played = devices.lock(JSONObject(lock).put("address", address))
        devices.advertise(address, -60)
        bridge.call("DallanexSDKReaderInteractor", "registerBLE")
        bridge.call("DallanexSDKReaderInteractor", "unlockReader", JSONObject("""{"readerId":6}"""))
        return played
    }

    /**
     * The !! fails the test when no onError event arrives. The event's data is a JSON string whose
     * error object must hold code 8 and exactly the resource's text.
     */
    private fun error(message: Int) = devices.await("onError")!!.let { JSONObject(it.data as String).getJSONObject("error") }
        .let { assertEquals(listOf(8, app.getString(message)), listOf(it.getInt("code"), it.getString("description"))) }

    /**
     * This gives two uppercase digits per byte. Java's formatter adds 256 to a negative Byte, so
     * the byte 0xAB gives AB and not a sign-extended value.
     */
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02X".format(it) }

    @Test
    fun aWholeTourAuthenticatesThenWritesConfigAndSchedule() {
        val lock = tour()
        assertEquals(6, JSONObject(devices.await("onReaderUnlocked")!!.data as String).getJSONObject("data").getInt("readerId"))
        // These are the first elements of the packets: 0x0A for the authentication, then 3 and 4,
        // which the next line pairs with config and schedule.
        assertEquals(listOf(0x0A, 3, 4), lock.packets.map { it.first })
        assertEquals(listOf(touring.getString("config"), touring.getString("schedule")), lock.packets.drop(1).map { hex(it.second) })
    }

    @Test
    fun aFourByteLengthHeaderIsRead() {
        val lock = tour("""{"headerSize":4}""")
        devices.await("onReaderUnlocked")!!
        assertEquals(listOf(0x0A, 3, 4), lock.packets.map { it.first })
    }

    @Test
    fun aProspectLeaseHolderGetsTheTourDataInPackets() {
        val site = JSONObject(javaClass.getResource("/dallanex-site.json")!!.readText())
        site.getJSONObject("user").put("prospectLeaseHolder", true)
        val file = File.createTempFile("site", ".json").apply { deleteOnExit(); writeText(site.toString()) }
        // System properties are JVM-wide, so finally clears this one even if onCreate throws, and
        // later tests stay on the default site.
        System.setProperty(KSCloudService.SITE_PROPERTY, file.path)
        try { app.onCreate() } finally { System.clearProperty(KSCloudService.SITE_PROPERTY) } // the app starts on this site
        val lock = tour()
        devices.await("onReaderUnlocked")!!
        // A prospect lease holder gets tour data instead of config and schedule: after the
        // authentication come two packets, both marked 5.
        assertEquals(listOf(0x0A, 5, 5), lock.packets.map { it.first })
        // Joining the bytes of every tour packet must give back tourData exactly, so cutting it
        // into packets can neither drop nor repeat bytes.
        assertEquals(touring.getString("tourData"), lock.packets.drop(1).joinToString("") { hex(it.second) })
    }

    @Test
    fun aChallengeLackingTheSerialIsAnsweredTwiceAtMost() {
        val lock = tour("""{"securityToken":"00112233445566778899AABBCCDDEEFF"}""")
        assertNull(devices.await("onReaderUnlocked", 6000))
        // There are only two authentication packets: the challenge is answered twice, then the
        // tour stops before config or schedule.
        assertEquals(listOf(0x0A, 0x0A), lock.packets.map { it.first })
    }

    @Test
    fun shortLongAndBadCrcPacketsGetTheirNaks() {
        mapOf("short" to "03", "long" to "04", "badCrc" to "02").forEach { (fault, nak) ->
            val lock = tour("""{"fault":"$fault"}""")
            devices.await("onReaderUnlocked")!!
            assertEquals(fault, listOf(nak), lock.naks)
        }
    }

    @Test
    fun status133IsRetriedFiveTimesThenTheConnectionError() {
        tour("""{"refuse":true}""")
        error(R.string.error_touring_ble_connection)
        // Six GATT objects are opened on the remote device: the refused first connection plus five
        // retries, before the connection error is reported.
        assertEquals(6, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).bluetoothGatts.size)
    }

    @Test
    fun aDisconnectBeforeAllAcksIsTheCommunicationError() {
        // The lock drops after two, while an ordinary tour needs an acknowledgement each for the
        // authentication, the config and the schedule.
        tour("""{"disconnectAfter":2}""")
        error(R.string.error_touring_ble_communication)
    }
}
