/*
 * Tests DallanexSDKServiceInteractor against the site data that the module serves. The top-level
 * helpers in this file are also used by the other tests in this package. Every call resolves to a
 * JSON string, which json() parses; a failure carries error.code, such as 401 when no authorized
 * user exists, 403 or 404. register() has to run its three steps in order: validate, ask for a
 * PIN, then register with the PIN the site issued. Tests that need a user call it first.
 */
package com.zaltavo.Interactor

import com.zaltavo.example.Bridge
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

const val SERVICE = "DallanexSDKServiceInteractor"

/** Calls the module and reads the JSON its promise resolves. */
fun Bridge.json(module: String, method: String, args: String? = null): JSONObject =
    JSONObject((if (args == null) call(module, method) else call(module, method, JSONObject(args))).value as String)

/** Validates and registers the site's user (stubs/dallanex-site.json) with the PIN the site issues. */
fun Bridge.register() {
    // registerUser needs a PIN generated for a validated user, so these three calls cannot be
    // reordered.
    json(SERVICE, "validateUser", """{"EmailId":"ana.lopez@example.com"}""")
    json(SERVICE, "generateTempPin")
    // "246810" is the PIN that validatesThenRegistersWithTheIssuedPinOnly shows being accepted;
    // other temporary PINs are refused.
    json(SERVICE, "registerUser", """{"temporaryPin":"246810","authorizerPin":"4321"}""")
}

@RunWith(RobolectricTestRunner::class)
class DallanexSDKServiceInteractorTest {
    private val bridge = Bridge(RuntimeEnvironment.getApplication())

    private fun errorCode(result: JSONObject) = result.getJSONObject("error").getInt("code")

    @Test
    fun validatesThenRegistersWithTheIssuedPinOnly() {
        // Before any validation, there is no authorized user, so the result is 401.
        assertEquals(401, errorCode(bridge.json(SERVICE, "validateAuthorizedUser")))
        assertEquals(404, errorCode(bridge.json(SERVICE, "validateUser", """{"EmailId":"someone@example.com"}""")))
        // A user can also be validated by mobile number plus country code, not only by email.
        val validated = bridge.json(SERVICE, "validateUser", """{"MobileNumber":"5550100","CountryCode":"+1"}""")
        assertTrue(validated.getJSONObject("data").getBoolean("isDualPinSubscribed"))
        val pin = bridge.json(SERVICE, "generateTempPin").getJSONObject("data")
        // The message joins CountryCode and MobileNumber with a space.
        assertEquals("Temporary PIN sent to +1 5550100", pin.getString("successMessage"))
        val wrong = bridge.json(SERVICE, "registerUser", """{"temporaryPin":"111111","authorizerPin":"4321"}""")
        assertEquals("Wrong temporary PIN", wrong.getJSONObject("error").getString("description"))
        // The right temporary PIN together with a wrong authorizer PIN gives 403.
        assertEquals(403, errorCode(bridge.json(SERVICE, "registerUser", """{"temporaryPin":"246810","authorizerPin":"1"}""")))
        val user = bridge.json(SERVICE, "registerUser", """{"temporaryPin":"246810","authorizerPin":"4321"}""")
        assertEquals("Ana", user.getJSONObject("data").getString("firstName"))
        assertEquals("REMOTE_UNLOCK", user.getJSONObject("data").getJSONArray("instSubscriptions").getJSONObject(0).getString("moduleName"))
        assertEquals("User Ana Lopez is authorized", bridge.json(SERVICE, "validateAuthorizedUser").getString("successMessage"))
    }

    @Test
    fun unregisteredUserIsRefusedAfterwards() {
        bridge.register()
        assertTrue(bridge.json(SERVICE, "unregisterUser").getBoolean("isSuccess"))
        // After unregisterUser, calls that need a user are refused with 401.
        assertEquals(401, errorCode(bridge.json(SERVICE, "refreshReaderData")))
        assertEquals(401, errorCode(bridge.json(SERVICE, "getAppPreferences")))
    }

    @Test
    fun readersRefreshAndRemoteUnlockKnownReadersOnly() {
        bridge.register()
        assertEquals("6 readers refreshed", bridge.json(SERVICE, "refreshReaderData").getString("successMessage"))
        val remote = bridge.json(SERVICE, "fetchRemoteReader").getJSONObject("data").getJSONArray("readersDataList")
        // Of the 6 refreshed readers, only ids 1 and 2 are listed for remote unlock.
        assertEquals(listOf(1, 2), (0 until remote.length()).map { remote.getJSONObject(it).getInt("readerId") })
        assertTrue(bridge.json(SERVICE, "remoteUnlock", """{"readerId":2,"readerDesignator":"GARAGE"}""").getBoolean("isSuccess"))
        // An unknown reader id gives isSuccess false together with a 404 error.
        val unknown = bridge.json(SERVICE, "remoteUnlock", """{"readerId":99,"readerDesignator":"NONE"}""")
        assertFalse(unknown.getBoolean("isSuccess"))
        assertEquals(404, errorCode(unknown))
    }

    @Test
    fun savedSettingsComeBackFromGetAppPreferences() {
        bridge.register()
        bridge.json(SERVICE, "saveUserSetting", """{"isSoundEnable":false,"isVibrateEnable":false,"unlockDoorDistance":-4}""")
        val saved = bridge.json(SERVICE, "saveAdvanceSetting", """{"modeOfOperation":4,"officeStartHours":"7",
            "officeStartMinutes":"5","officeEndHours":"16","officeEndMinutes":"45","workingDaysList":[2,32]}""")
        assertEquals("Advance settings saved", saved.getJSONObject("data").getString("successMessage"))
        val prefs = bridge.json(SERVICE, "getAppPreferences").getJSONObject("data")
        // Hour and minute strings come back as numbers, availableModeOfOperations is added, and
        // the comparison uses toString, so key order must match too.
        assertEquals("""{"isSoundEnable":false,"isVibrateEnable":false,"unlockDoorDistance":-4,"modeOfOperation":4,""" +
            """"workingDaysList":[2,32],"availableModeOfOperations":[1,2,4],"officeStartHours":7,"officeStartMinutes":5,""" +
            """"officeEndHours":16,"officeEndMinutes":45}""", prefs.toString())
        // the working days list may be left out
        assertTrue(bridge.json(SERVICE, "saveAdvanceSetting", """{"modeOfOperation":1}""").has("data"))
    }

    @Test
    fun savedElevatorFloorIsTheDefaultFloor() {
        bridge.register()
        bridge.json(SERVICE, "saveElevatorFloorPreferences", """{"buildingId":10,"floorId":100}""")
        val building = bridge.json(SERVICE, "getElevatorFloorPreferences").getJSONObject("data")
            .getJSONArray("elevatorBuildings").getJSONObject(0)
        assertEquals(100, building.getJSONObject("defaultFloor").getInt("floorId"))
        // Floor 7 is not a floor of building 10, so saving it gives 404.
        assertEquals(404, errorCode(bridge.json(SERVICE, "saveElevatorFloorPreferences", """{"buildingId":10,"floorId":7}""")))
    }

    @Test
    fun favouriteZoneComesBack() {
        bridge.register()
        bridge.json(SERVICE, "makeZoneAsFavorite", """{"isFavorite":true,"zoneId":502}""")
        val zones = bridge.json(SERVICE, "fetchZoneDetails").getJSONObject("data").getJSONArray("buildingZoneInfoList")
        // Zone 502 is the second of the two zones, so only the second one is marked as a
        // favourite.
        assertEquals(listOf(false, true), (0 until zones.length()).map { zones.getJSONObject(it).getBoolean("isFavorite") })
    }

    @Test
    fun digitalKeysHealthAttestationAndOperationCenter() {
        // The operation-center call also needs a registered user.
        assertEquals(401, errorCode(bridge.json(SERVICE, "callOperationCenter")))
        bridge.register()
        val keys = bridge.json(SERVICE, "fetchDigitalKeysList").getJSONObject("data").getJSONArray("digitalKeysList")
        assertEquals("1 Harbour Street", keys.getJSONObject(0).getString("buildingAddress"))
        // Declining the health attestation gives isSuccess false.
        assertFalse(bridge.json(SERVICE, "attestHealthStatus", """{"isAgree":false}""").getBoolean("isSuccess"))
        assertTrue(bridge.json(SERVICE, "attestHealthStatus", """{"isAgree":true}""").getBoolean("isSuccess"))
        assertEquals("Call request sent to Harbour Street security desk (+1 555 0199)",
            bridge.json(SERVICE, "callOperationCenter").getString("successMessage"))
    }
}
