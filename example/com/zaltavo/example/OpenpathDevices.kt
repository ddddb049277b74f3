/*
 * Runs real network peers for the app's mobile access core: a mosquitto broker as a child process
 * and an in-process HTTPS server. They live in the broker and api fields, which start and stop
 * share. command maps calls-file verbs onto these peers, onto faked BLE scan results and onto
 * intents handed to the app. publish and unlock use Bridge.await to keep the looper moving until
 * the core's log shows the expected step, so startBroker must run before publish and startApi
 * before unlock.
 */
package com.zaltavo.example

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.Manifest.permission.POST_NOTIFICATIONS
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.Intent
import com.norvevik.mobileaccesscore.OpenpathMobileAccessCore
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.security.KeyStore
import java.util.concurrent.LinkedBlockingQueue
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The mobile access core's network stand-ins, for the example and the tests: Debian's mosquitto on 127.0.0.2 (TLS
 * WebSockets on 443, plain MQTT on 1883) and an HTTPS API on 127.0.0.3:443, both with the test certificate in
 * src/test/resources/openpath (the JVM's hosts file there names them; pom.xml's surefire argLine uses it).
 */
object OpenpathDevices {
    /**
     * The folder holding the certificate resource; the broker configuration points at the cert and
     * key files there.
     */
    private val dir = File(OpenpathDevices::class.java.getResource("/openpath/cert.pem")!!.toURI()).parentFile
    private var broker: Process? = null
    private var api: Api? = null

    init {
        // Kills a broker that is still running when the JVM exits without stop.
        Runtime.getRuntime().addShutdownHook(Thread { broker?.destroy() })
    }

    /**
     * A calls-file line `openpath VERB [ARGS]`: `start` (broker and API; the user grants the core's permissions and
     * turns Bluetooth on), `reader RSSI...` (a reader advertising near, seen by the core's scan), `publish TOPIC JSON`
     * (prints what reached onEvent), `unlock ACU_ID` (prints the API's request and the logged response), `stop`.
     */
    fun command(bridge: Bridge, verb: String, args: String?) {
        val adapter = bridge.application.getSystemService(BluetoothManager::class.java)!!.adapter
        when (verb) {
            "start" -> {
                startBroker()
                startApi()
                // Permissions are granted and Bluetooth turned on as a user would do it, and the
                // state-change broadcast tells the app's receivers that the adapter is on.
                shadowOf(bridge.application).grantPermissions(ACCESS_FINE_LOCATION, BLUETOOTH_SCAN, BLUETOOTH_CONNECT, POST_NOTIFICATIONS)
                shadowOf(adapter).setEnabled(true)
                bridge.application.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
                bridge.idle()
            }
            "reader" -> args!!.trim().split(Regex("\\s+")).forEach { rssi ->
                shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach {
                    // Each RSSI is one advertisement from the same device, delivered to every scan
                    // callback registered at that moment; no idle follows.
                    it.onScanResult(1, ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), null, rssi.toInt(), 0))
                }
            }
            "publish" -> {
                // limit = 2 keeps the JSON message whole, and a line with only a topic fails the
                // destructuring.
                val (topic, message) = args!!.split(Regex("\\s+"), limit = 2)
                publish(bridge, topic, message)
                println("Openpath onEvent: $message")
            }
            "unlock" -> {
                // The request comes back as path, Authorization header and body, and the core's
                // latest response line is printed beside it.
                val (path, auth, body) = unlock(bridge, args!!.trim().toInt())
                println("the API got POST $path, Authorization: $auth, $body; the core logged " +
                    ShadowLog.getLogsForTag("Openpath").last { it.msg.startsWith("response = ") }.msg)
            }
            "stop" -> stop()
            else -> error("unknown openpath command $verb")
        }
    }

    fun startBroker() {
        val conf = File.createTempFile("mosquitto", ".conf").apply { deleteOnExit() }
        // The configuration allows anonymous clients without persistence and listens for plain
        // MQTT on 1883 and TLS WebSockets on 443, both on the broker's loopback address.
        conf.writeText("allow_anonymous true\npersistence false\nuser root\nlog_dest stderr\nlistener 1883 127.0.0.2\n" +
            "listener 443 127.0.0.2\nprotocol websockets\nsocket_domain ipv4\ncertfile $dir/cert.pem\nkeyfile $dir/key.pem\n")
        // a leftover broker would answer the probe below for the new one, which exits as it can't bind
        check(!accepts()) { "127.0.0.2:443 already in use" }
        val process = ProcessBuilder("mosquitto", "-c", conf.path).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        broker = process
        // Polls the TLS port every 50 ms for up to 5 s and fails early if the process exits.
        val until = System.currentTimeMillis() + 5000
        while (!accepts()) {
            check(System.currentTimeMillis() < until && process.isAlive) { "mosquitto did not start" }
            Thread.sleep(50)
        }
    }

    /**
     * True if a TCP connection to the broker's WebSocket port succeeds within 200 ms.
     */
    private fun accepts() = runCatching { Socket().use { it.connect(InetSocketAddress("127.0.0.2", 443), 200) } }.isSuccess

    fun stopBroker() {
        // Waiting for the process to exit frees the ports before another startBroker probes them.
        broker?.run { destroy(); waitFor() }
        broker = null
    }

    /** The API answers each request with this status and body until stopped. */
    fun startApi(status: Int = 200, reply: String = """{"result":"unlocked"}""") = Api(status, reply).also { api = it }

    fun stop() {
        stopBroker()
        api?.close()
        api = null
    }

    /** Publishes on the broker once the app's client has subscribed; the message reaches Openpath's onEvent. */
    fun publish(bridge: Bridge, topic: String, message: String) {
        // The message is published at QoS 0 and not retained, so it reaches the app only if the
        // app's subscription already exists; that is why this waits for the subscribe log line.
        bridge.await("the app's MQTT subscription") { logged("mqtt subscribe successful") }
        // A separate client connects over plain MQTT, sends the one message and disconnects.
        MqttClient("tcp://127.0.0.2:1883", "stand-in", MemoryPersistence()).run {
            connect()
            publish(topic, message.toByteArray(), 0, false)
            disconnect()
            close()
        }
        // The wait ends when this tag's log holds the exact message text.
        bridge.await("the event") { ShadowLog.getLogsForTag("COVE").any { it.msg == message } }
    }

    /** Hands the activity's new intent asking to unlock the ACU to the app; returns the API's request. */
    fun unlock(bridge: Bridge, acuId: Int): List<String?> {
        // The response lines are counted first, so the later wait needs a new one.
        val responses = logs("response = ")
        // onNewIntent gets no activity, only the unlock intent carrying the ACU id.
        bridge.context.onNewIntent(null, Intent(OpenpathMobileAccessCore.ACTION_UNLOCK).putExtra(OpenpathMobileAccessCore.EXTRA_ACU_ID, acuId))
        // Waits up to 10 real seconds on the queue the API fills; the looper doesn't run during
        // this wait.
        val request = api!!.requests.poll(10, java.util.concurrent.TimeUnit.SECONDS) ?: error("no request reached the API")
        bridge.await("the unlock's response") { logs("response = ") > responses }
        return request
    }

    /** How many of the core's log lines start so. */
    fun logs(start: String) = ShadowLog.getLogsForTag("Openpath").count { it.msg.startsWith(start) }

    fun logged(start: String) = logs(start) > 0

    class Api(status: Int, reply: String) : AutoCloseable {
        /** Each request: path, Authorization header, body. */
        val requests = LinkedBlockingQueue<List<String?>>()
        /**
         * The server binds its own loopback address on port 443 with backlog 0, which means the
         * system default; its key and certificate come from the PKCS12 resource.
         */
        private val server = HttpsServer.create(InetSocketAddress("127.0.0.3", 443), 0).apply {
            val keys = KeyStore.getInstance("PKCS12").apply {
                OpenpathDevices::class.java.getResourceAsStream("/openpath/server.p12").use { load(it, "changeit".toCharArray()) }
            }
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, "changeit".toCharArray()) }
            httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) })
            // Every path lands in this one handler, which records the request before answering.
            createContext("/") { ex ->
                requests.add(listOf(ex.requestURI.path, ex.requestHeaders.getFirst("Authorization"), ex.requestBody.readBytes().decodeToString()))
                val body = reply.toByteArray()
                // The reply body is written after the headers, and status and body are the same
                // for every request.
                ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong()) // -1: no body
                ex.responseBody.use { it.write(body) }
            }
            start()
        }

        /**
         * stop(0) closes the server without waiting for open exchanges.
         */
        override fun close() = server.stop(0)
    }
}

/** Lets the app's threads and the stand-ins run, the clock moving on in steps, until the condition holds. */
fun Bridge.await(what: String, seconds: Int = 10, condition: () -> Boolean) {
    // The timeout is wall-clock time. Each round moves the app clock on 250 ms and sleeps 20 real
    // ms for background threads, so app time runs far ahead of real time.
    val until = System.currentTimeMillis() + seconds * 1000L
    while (!condition()) {
        // The condition is checked before each idle, so one that already holds returns at once
        // without idling.
        check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
        idle(250)
        Thread.sleep(20)
    }
}
