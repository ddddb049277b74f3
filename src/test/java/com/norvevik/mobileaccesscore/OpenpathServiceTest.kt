/*
 * Tests the foreground service that a provisioned "Openpath" user gets. They cover MQTT delivery
 * and teardown, an explicit disconnect, reconnect backoff, scanning that depends on movement, and
 * unlock requests. provision() has to run before anything touches bridge: it grants permissions,
 * enables the adapter, adds an acceleration sensor, builds the Bridge and provisions a known
 * token. OpenpathDevices supplies the broker, the API server and the log checks. stop() closes the
 * bridge only if one was built, and it always stops OpenpathDevices.
 */
package com.norvevik.mobileaccesscore

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.bluetooth.BluetoothManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.util.Base64
import com.zaltavo.example.Bridge
import com.zaltavo.example.OpenpathDevices
import com.zaltavo.example.OpenpathDevices.logged
import com.zaltavo.example.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import java.time.Duration

/** The service a provisioned user gets, against the network stand-ins and Robolectric's device shadows. */
@RunWith(RobolectricTestRunner::class)
class OpenpathServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
    private val sensors = app.getSystemService(SensorManager::class.java)!!
    private lateinit var bridge: Bridge

    private fun provision() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, BLUETOOTH_SCAN, BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
        // The sensor is added before the Bridge exists, so the service can find it when it
        // registers its listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION))
        bridge = Bridge(app).also { it.idle(2000) }
        bridge.call("Openpath", "provision", "setup-7F3K-ALMA")
    }

    /**
     * The service counts as scanning while at least one scan callback is registered.
     */
    private fun scanning() = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isNotEmpty()

    @After
    fun stop() {
        if (::bridge.isInitialized) bridge.close()
        OpenpathDevices.stop()
    }

    @Test
    fun brokerMessageReachesOnEventUntilUnprovisioned() {
        OpenpathDevices.startBroker()
        provision()
        OpenpathDevices.publish(bridge, "openpath/118/users/4f1c2a", """{"type":"doorOpened","acuId":4211}""")
        // The service is fetched before unprovisioning, so its state can still be checked once it
        // has stopped.
        val service = OpenpathMobileAccessCore.getInstance().service!!
        bridge.call("Openpath", "unprovision", "uid:4f1c2a:org:118")
        // isStoppedBySelf shows that the service ended itself through stopSelf, and did not end
        // from outside.
        assertTrue(logged("mqtt stop") && shadowOf(service).isStoppedBySelf && !service.isRunning)
    }

    @Test
    fun disconnectWhileConnectedClosesTheClient() {
        OpenpathDevices.startBroker()
        provision()
        bridge.await("connected") { logged("mqtt subscribe successful") }
        val service = OpenpathMobileAccessCore.getInstance().service!!
        // The client sits in a private field, so it is read by reflection.
        val mqtt = OpenpathForegroundService::class.java.getDeclaredField("mqtt").apply { isAccessible = true }.get(service) as IotMqttClient
        mqtt.disconnect()
        bridge.await("the client closed") { logged("disconnected") }
        // A disconnect that the client asks for closes it and schedules no reconnect.
        assertFalse(mqtt.isConnected || logged("reconnecting"))
    }

    @Test
    fun droppedConnectionReconnectsWithDoubledDelay() {
        OpenpathDevices.startBroker()
        provision()
        bridge.await("connected") { logged("mqtt subscribe successful") }
        OpenpathDevices.stopBroker()
        // The first retry waits 5000, and each further failure doubles the wait to 10000.
        bridge.await("first retry") { logged("reconnecting in 5000") }
        bridge.await("second retry") { logged("reconnecting in 10000") }
        OpenpathDevices.startBroker()
        // Two "mqtt connect successful" lines mean the first connect plus one reconnect after the
        // broker came back.
        bridge.await("reconnected", 20) { OpenpathDevices.logs("mqtt connect successful") == 2 }
    }

    @Test
    fun movementGatesScanning() {
        provision()
        val sensor = sensors.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
        fun move(x: Float) = shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(x, 0f, 0f)).build())
        assertTrue(scanning())
        // 1.5 counts as movement, and the stop timer is measured from this event.
        move(1.5f)
        bridge.idle(Duration.ofMinutes(4).toMillis())
        move(0.2f) // below the threshold: the stop still comes 5 minutes after the last movement
        assertTrue(scanning())
        // 4 + 2 minutes after the 1.5 movement passes the 5-minute limit, so scanning should end.
        bridge.idle(Duration.ofMinutes(2).toMillis())
        bridge.await("movement stopped") { !scanning() }
        assertTrue(logged("movement stopped"))
        // A new movement above the threshold restarts scanning right away.
        move(2f)
        assertTrue(logged("detected movement") && scanning())
    }

    @Test
    fun unlockPostsProximityAndLogsTheResponse() {
        provision()
        val api = OpenpathDevices.startApi()
        // The reader is given the RSSI values -61 and -58, and the unlock body later carries them
        // as the prox array.
        OpenpathDevices.command(bridge, "reader", "-61 -58")
        val (path, auth, body) = OpenpathDevices.unlock(bridge, 4211)
        assertEquals("/acu/4211/locationMeasurement", path)
        // The Authorization header is "Mutual " followed by the Base64 of the user's access token,
        // without line wrapping.
        assertEquals("Mutual " + Base64.encodeToString("at-4f1c2a-7731".toByteArray(), Base64.NO_WRAP), auth)
        assertEquals("""{"prox":[-61,-58]}""", body)
        assertTrue(logged("response = ApiResponse{status=200, body={\"result\":\"unlocked\"}}"))
        api.close()
        // use closes this server once the single unlock has returned.
        OpenpathDevices.startApi(400, """{"error":"too far"}""").use { OpenpathDevices.unlock(bridge, 4211) }
        assertTrue(logged("response = ApiResponse{status=400, body={\"error\":\"too far\"}}"))
        OpenpathDevices.startApi(503, "")
        OpenpathDevices.unlock(bridge, 4211)
        // A 503 with an empty body is still logged, with nothing after "body=".
        assertTrue(logged("response = ApiResponse{status=503, body=}"))
    }
}
