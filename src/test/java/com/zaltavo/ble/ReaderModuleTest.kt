/*
 * Drives DallanexSDKReaderInteractor through the bridge while Devices advertises door readers at
 * chosen RSSI values. Tests register BLE, advertise and call a method, then read the latest event
 * of a name through last() or count events, and check the bytes written to a reader. Byte 0 of a
 * written command tells its kind: 1 for a plain unlock and 2 for an intent unlock. The smart
 * elevator reader carries the floor id at byte 8.
 */
package com.zaltavo.ble

import com.zaltavo.Interactor.SERVICE
import com.zaltavo.Interactor.json
import com.zaltavo.Interactor.register
import com.zaltavo.example.Bridge
import com.zaltavo.example.Devices
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Reader scans and unlocks through DallanexSDKReaderInteractor, with readers played near the phone. */
@RunWith(RobolectricTestRunner::class)
class ReaderModuleTest {
    private val bridge = Bridge(RuntimeEnvironment.getApplication())
    private val devices = Devices(bridge).apply { scan() }

    /**
     * An empty args string passes no argument at all.
     */
    private fun call(method: String, args: String = "") =
        bridge.call("DallanexSDKReaderInteractor", method, *(if (args.isEmpty()) arrayOf() else arrayOf(JSONObject(args))))

    /**
     * last() throws NoSuchElementException when no event of that name came.
     */
    private fun last(event: String) = JSONObject(bridge.events(event).last().data as String)

    @Test
    fun readersInRangeRaiseScanEventsUntilUnregistered() {
        call("registerBLE")
        devices.advertise("00:11:22:33:44:01", -58)
        assertEquals(1, last("onBLEReaderScan").getJSONObject("data").getInt("readerId"))
        assertEquals(4, last("onReaderUpdate").getJSONObject("data").getInt("readerZone"))
        call("unregisterReaderCallback")
        devices.advertise("00:11:22:33:44:01", -58)
        // The count stays at one: advertising again after unregistering raised no scan event.
        assertEquals(1, bridge.events("onBLEReaderScan").size)
    }

    @Test
    fun zoneThresholdsMoveWithTheUnlockDistance() {
        bridge.register()
        call("registerBLE")
        // unlock distance, RSSI, zone in the event (ACTION, 5, goes to JS as 4; null: out of range, no event)
        listOf(Triple(0, -58, 4), Triple(0, -62, 3), Triple(0, -93, 1), Triple(0, -96, null), Triple(4, -58, 3),
            Triple(4, -93, null), Triple(-4, -62, 4), Triple(-4, -97, 1)).forEach { (distance, rssi, zone) ->
            bridge.json(SERVICE, "saveUserSetting", """{"unlockDoorDistance":$distance}""")
            // Counting before each pass isolates that pass's events on the shared bridge, and each
            // pass saves its own distance. At distance 0, -93 is still zone 1 and -96 raises
            // nothing. Distance 4 drops -58 to zone 3 and puts -93 out of range, while -4 lifts
            // -62 to zone 4 and keeps -97 at zone 1.
            val before = bridge.events("onBLEReaderScan").size
            devices.advertise("00:11:22:33:44:01", rssi)
            val events = bridge.events("onBLEReaderScan").drop(before)
            // firstOrNull gives null when no event came, which matches the out-of-range cases.
            assertEquals("$distance $rssi", zone, events.firstOrNull()?.let { JSONObject(it.data as String).getJSONObject("data").getInt("readerZone") })
        }
    }

    @Test
    fun unlockReaderOpensAReaderInRangeOverGatt() {
        call("registerBLE")
        devices.advertise("00:11:22:33:44:01", -65)
        call("unlockReader", """{"readerId":1}""")
        // The reader got exactly one command: a nine-byte frame with 1 at bytes 0 and 4.
        assertEquals(listOf(1, 0, 0, 0, 1, 0, 0, 0, 0), devices.readers["00:11:22:33:44:01"]!!.commands.single().map { it.toInt() })
        assertEquals(1, last("onReaderAccessStateUpdate").getInt("readerAccessStateId"))
        assertTrue(last("onReaderUnlocked").getJSONObject("data").getBoolean("isDoorOpened"))
    }

    @Test
    fun aReaderNotInRangeGivesErrorSeven() {
        call("registerBLE")
        // -96 is the RSSI that the zone test finds out of range at distance 0.
        devices.advertise("00:11:22:33:44:01", -96)
        call("unlockReader", """{"readerId":1}""")
        assertEquals(7, last("onError").getJSONObject("error").getInt("code"))
        assertEquals(7, last("notifyState").getJSONObject("error").getInt("code"))
        assertTrue(bridge.events("onReaderUnlocked").isEmpty())
    }

    @Test
    fun openDoorForIntentTypeSendsTheIntentUnlock() {
        call("registerBLE")
        devices.advertise("00:11:22:33:44:02", -70)
        call("openDoorForIntentType", """{"readerId":2}""")
        assertEquals(2, devices.readers["00:11:22:33:44:02"]!!.commands.single()[0].toInt())
        assertTrue(last("onReaderUnlocked").getJSONObject("data").getBoolean("NCBLEIntentRequired"))
    }

    @Test
    fun theSmartElevatorReaderShowsAndGetsTheDestinationFloor() {
        call("registerBLE")
        // The floor is chosen before the reader is advertised, and the scan event already carries
        // it: floor id 105 shows as floor number 5.
        call("selectTouchlessElevatorDestinationFloor", """{"floorId":105}""")
        devices.advertise("00:11:22:33:44:03", -60)
        val reader = last("onBLEReaderScan").getJSONObject("data")
        assertEquals(5, reader.getJSONObject("currentDestinationFloor").getInt("floorNumber"))
        assertEquals(3, reader.getJSONArray("elevatorFloorList").length())
        call("unlockReader", """{"readerId":3}""")
        // Byte 8 of the only command carries the chosen floor id, 105.
        assertEquals(105, devices.readers["00:11:22:33:44:03"]!!.commands.single()[8].toInt())
    }
}
