/*
 * Drives DallanexSDKElevatorReaderInteractor and DallanexSDKDDElevatorDescriptionInteractor
 * through the bridge while Devices advertises a beacon and elevator readers at given signal
 * strengths. Tests register, advertise and call, then read the latest event of a name with last()
 * or count events, and check the commands a reader received. The beacon supplies the source floor;
 * without it a call to the elevator answers 404. Event keys differ in case (floorID in beacon and
 * call events, floorId in floor lists and destinations), so each assertion uses the key its own
 * event carries.
 */
package com.zaltavo.ble

import com.zaltavo.example.Bridge
import com.zaltavo.example.Devices
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Elevator readers, beacons, floors and calls through DallanexSDKElevatorReaderInteractor and the DD description
 * module, with devices played near.
 */
@RunWith(RobolectricTestRunner::class)
class ElevatorModuleTest {
    private val bridge = Bridge(RuntimeEnvironment.getApplication())
    private val devices = Devices(bridge).apply { scan() }
    /**
     * Advertising this address gives floor 100, labelled Lobby, as the current source floor.
     */
    private val beacon = "00:11:22:33:55:00"
    /**
     * These tests unlock this reader as reader 4, the destination dispatch hallway reader. The car
     * reader, reader 5, is advertised at 00:11:22:33:44:05.
     */
    private val hallway = "00:11:22:33:44:04"

    /**
     * A null args passes no argument at all rather than a null one, because listOfNotNull drops
     * it.
     */
    private fun call(method: String, args: String? = null) =
        bridge.call("DallanexSDKElevatorReaderInteractor", method, *listOfNotNull(args?.let { JSONObject(it) }).toTypedArray())

    /**
     * last() throws NoSuchElementException when the event never came, so each use also asserts
     * that the event was raised.
     */
    private fun last(event: String) = JSONObject(bridge.events(event).last().data as String)

    @Test
    fun readersAndBeaconsInRangeRaiseEventsUntilUnregistered() {
        call("registerBLEElevator")
        devices.advertise(beacon, -70)
        devices.advertise(hallway, -60)
        assertEquals(100, last("onElevatorBeaconUpdate").getJSONObject("data").getJSONObject("floorInfo").getInt("floorID"))
        assertEquals("Lobby", last("onElevatorCurrentSourceFloorFetched").getJSONObject("data").getString("buttonLabel"))
        assertTrue(last("onElevatorReaderUpdate").getJSONObject("data").getBoolean("isDestinationDispatchHallwayReader"))
        call("unregisterElevatorReaderCallback")
        devices.advertise(beacon, -70)
        devices.advertise(hallway, -60)
        // There is exactly one of each: all from before unregistering, none after, even though
        // both devices advertised again.
        assertEquals(listOf(1, 1, 1), listOf("onElevatorBeaconUpdate", "onElevatorCurrentSourceFloorFetched", "onElevatorReaderUpdate").map { bridge.events(it).size })
    }

    @Test
    fun floorListsComeFromTheSite() {
        val floors = JSONObject(call("getElevatorFloorList").value as String).getJSONObject("data").getJSONArray("floorList")
        assertEquals(listOf(100, 101, 105), (0 until floors.length()).map { floors.getJSONObject(it).getInt("floorId") })
        assertEquals(3, JSONObject(call("getElevatorFloorListForReaderId", """{"readerID":4}""").value as String).getJSONObject("data").getJSONArray("floorList").length())
        // A reader without elevator floors, such as door reader 1, answers the bare string {}
        // rather than an empty floor list.
        assertEquals("{}", call("getElevatorFloorListForReaderId", """{"readerID":1}""").value)
    }

    @Test
    fun theUserHasTheTouchlessElevatorSubscription() {
        // The answer is the Boolean true, not a string.
        assertEquals(true, call("hasTouchLessElevatorSubscription").value)
    }

    @Test
    fun theDestinationFloorIsFetchedAndWrittenToTheHallwayReader() {
        call("registerBLEElevator")
        devices.advertise(hallway, -60)
        call("selectCurrentDestinationFloor", """{"floorId":105}""")
        assertEquals(105, last("onElevatorDestinationSourceFloorFetched").getJSONObject("data").getInt("floorId"))
        assertEquals(105, last("onBleElevatorDestinationWrite").getJSONObject("data").getJSONObject("destinationFloor").getInt("floorId"))
        // The reader received exactly one command, with 3 at byte 0 and the floor id at byte 8.
        // toInt reads the signed byte, so a floor id above 127 would read back negative.
        assertEquals(listOf(3, 105), devices.readers[hallway]!!.commands.single().let { listOf(it[0].toInt(), it[8].toInt()) })
    }

    @Test
    fun aHallwayReaderCallsTheElevatorAndACarReaderUnlocks() {
        call("registerBLEElevator")
        devices.advertise(beacon, -70)
        devices.advertise(hallway, -60)
        devices.advertise("00:11:22:33:44:05", -60)
        // The source 100 lies below the destination 105, which matches the UP direction asserted
        // next.
        call("unlockElevatorReader", """{"readerId":4}""")
        val elevatorCall = last("onElevatorCallElevatorResponse").getJSONObject("data")
        assertEquals(listOf("UP", 100, 105), listOf(elevatorCall.getString("direction"),
            elevatorCall.getJSONObject("sourceFloor").getInt("floorID"), elevatorCall.getJSONObject("destinationFloor").getInt("floorID")))
        assertEquals("Car A: Lobby to 5, going UP", last("onFetchDDElevatorDescription").getJSONObject("data").getString("description"))
        call("unlockElevatorReader", """{"readerId":5}""")
        assertTrue(last("onElevatorReaderUnlocked").getJSONObject("data").getBoolean("isTypeCIElevatorCarReader"))
        // The same car reader is advertised again with deny set, so the next unlock must raise
        // error code 11 instead of unlocking.
        devices.advertise("00:11:22:33:44:05", -60, deny = true)
        call("unlockElevatorReader", """{"readerId":5}""")
        assertEquals(11, last("onElevatorReaderErrorUpdate").getJSONObject("error").getInt("code"))
    }

    @Test
    fun aCallWithNoSourceFloorKnownAnswersTheError() {
        call("registerBLEElevator")
        devices.advertise(hallway, -60)
        call("unlockElevatorReader", """{"readerId":4}""")
        // No beacon was advertised, so no source floor is known. The code 404 sits at the top
        // level of the event, not inside data, and no description follows.
        assertEquals(404, last("onElevatorCallElevatorResponse").getInt("code"))
        assertTrue(bridge.events("onFetchDDElevatorDescription").isEmpty())
    }

    @Test
    fun ddDescriptionsReachTheBackgroundModuleWhileRegistered() {
        // Only the DD interactor is registered here, never registerBLEElevator, and the unlock
        // still reaches the background description.
        bridge.call("DallanexSDKDDElevatorDescriptionInteractor", "registerDdElevatorReader")
        devices.advertise(beacon, -70)
        devices.advertise(hallway, -60)
        call("unlockElevatorReader", """{"readerId":4}""")
        assertEquals("Car A: Lobby to 5, going UP", last("onFetchDDElevatorDescriptionForBackground").getJSONObject("data").getString("description"))
        bridge.call("DallanexSDKDDElevatorDescriptionInteractor", "unRegisterDdElevatorReader")
        call("unlockElevatorReader", """{"readerId":4}""")
        // The count stays at one: the unlock after unRegisterDdElevatorReader raised no further
        // background description.
        assertEquals(1, bridge.events("onFetchDDElevatorDescriptionForBackground").size)
    }
}
