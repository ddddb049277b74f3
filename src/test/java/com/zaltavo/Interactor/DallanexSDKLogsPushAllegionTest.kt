/*
 * Tests the logging, push and DallanexSDKAllegionCMSInteractor modules through Bridge. KSLogger is
 * cleared for every test instance, so logged() searches only lines that the current test produced.
 * states() collects allegionStateValue from each onAllegionCMSSetupStateUpdate event, in the order
 * they were sent. Push failures do not reach the caller; they show up only as logger lines.
 */
package com.zaltavo.Interactor

import com.dallanex.kastlesdk.logging.KSLogger
import com.zaltavo.example.Bridge
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DallanexSDKLogsPushAllegionTest {
    private val bridge = Bridge(RuntimeEnvironment.getApplication())
    private val push = "DallanexSDKPushNotificationInteractor"
    private val allegion = "DallanexSDKAllegionCMSInteractor"

    init {
        // noLogLinesGiveCode2 depends on this: with no registration and no earlier lines, the
        // logger is empty.
        KSLogger.clear()
    }

    private fun logged(text: String) = KSLogger.getLines().any { text in it }

    private fun states() = bridge.events("onAllegionCMSSetupStateUpdate").map { JSONObject(it.data as String).getInt("allegionStateValue") }

    @Test
    fun exportLogsWritesTheLogLinesIntoAPdf() {
        bridge.register()
        val result = bridge.json("DallanexSDKLoggingInteractor", "exportLogs")
        // errorCode 1 means a PDF was written, and its path comes back with the result.
        assertEquals(1, result.getInt("errorCode"))
        // ISO_8859_1 maps each byte to one char, so the PDF markers and the text can be compared
        // as plain strings.
        val pdf = File(result.getString("path")).readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.endsWith("%%EOF\n"))
        assertTrue("I/KSServiceManager: KSRegisterUserResponse OK" in pdf)
    }

    @Test
    fun noLogLinesGiveCode2() {
        assertEquals(2, bridge.json("DallanexSDKLoggingInteractor", "exportLogs").getInt("errorCode"))
    }

    @Test
    fun tokenIsRegisteredAndMessagesAreActedOn() {
        bridge.register()
        bridge.call(push, "processToken", JSONObject("""{"processToken":"fcm-1"}"""))
        assertTrue(ShadowLog.getLogsForTag("KSCloudService").any { it.msg == "Push token registered: fcm-1" })
        bridge.call(push, "processReceivedMessage", JSONObject("""{"message":"{\"action\":\"refreshReaders\"}"}"""))
        assertTrue(logged("Push action refreshReaders: done"))
    }

    @Test
    fun badTokenAndMessagesAreLoggedAsExceptions() {
        bridge.call(push, "processToken", JSONObject("""{"processToken":""}"""))
        // An empty token is logged under the ProcessTokenException tag with the exception's
        // message.
        assertTrue(logged("E/ProcessTokenException: java.lang.IllegalArgumentException: The push token is empty"))
        bridge.call(push, "processReceivedMessage", JSONObject("""{"message":"{\"action\":\"selfDestruct\"}"}"""))
        // An action the module does not know is logged as an IllegalArgumentException under
        // processReceivedMessage.
        assertTrue(logged("E/processReceivedMessage: java.lang.IllegalArgumentException: Unknown push action: selfDestruct"))
        bridge.call(push, "processReceivedMessage", JSONObject("""{"message":"not json"}"""))
        // A message that is not JSON gets its own log line, which quotes the raw text.
        assertTrue(logged("Unreadable push message: not json"))
    }

    @Test
    fun allegionSetupReportsEachStateThenCompletes() {
        bridge.register()
        bridge.call(allegion, "checkAllegionCMSSetupState")
        bridge.call(allegion, "startAllegionCMSSetup")
        // The first check and the setup together report states 0 through 6, in order.
        assertEquals(listOf(0, 1, 2, 3, 4, 5, 6), states())
        bridge.call(allegion, "checkAllegionCMSSetupState")
        // After setup, the check is run again and adds one more completion event, which makes two
        // in total.
        assertEquals(2, bridge.events("onAllegionCMSSetupComplete").size)
    }

    @Test
    fun allegionSetupWithoutAUserIsAnError() {
        bridge.call(allegion, "startAllegionCMSSetup")
        // Without a registered user, setup sends exactly one error event with code 401 and sends
        // no state updates.
        assertEquals(401, JSONObject(bridge.events("onAllegionCMSSetupError").single().data as String).getInt("code"))
        assertEquals(emptyList<Int>(), states())
    }
}
