/*
 * Plays the remote side of Bluetooth LE for the app. advertise feeds scan results straight into
 * the callbacks registered with the shadow scanner. Reader and Lock install connection
 * interceptors that build a GATT service for each connection and wrap the app's callback in a
 * Wire. The app's writes reach the device through Wire, and the device answers by setting a value
 * and calling onCharacteristicChanged, always posted on the main looper, so bridge.idle or await
 * must run for anything to happen. A lock must be declared before its address is advertised, or a
 * reader is made for it instead.
 */
package com.zaltavo.example

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringHelper.bytesToHexString
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringHelper.hexStringToByteArray
import com.dallanex.kastlesdk.ble.KSBLEReaderConnection
import com.dallanex.kastlesdk.ble.KSBLEService
import com.dallanex.kastlesdk.services.cloud.KSCloudService
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The devices near the phone, played through Robolectric's Bluetooth shadows for the tests and the example: readers
 * and floor beacons advertise into the app's BLE scan; a reader answers the app's GATT command; an Allegion lock holds
 * the touring conversation (challenge, ACKs, NAKs heard, status 133, a disconnect). The app's code sees only Android's
 * Bluetooth classes. Calls-file directives: `scan`, `advertise {"address":..,"rssi":..[,"deny":true]}`,
 * `lock {"address":..[,"securityToken":..,"serial":..,"fault":"short|long|badCrc","refuse":true,"disconnectAfter":N]}`
 * and `await EVENT [MILLIS]`.
 */
class Devices(private val bridge: Bridge, private val print: Boolean = false) {
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val main = Handler(Looper.getMainLooper())
    /**
     * How many of the manager's log lines printLog has already printed.
     */
    private var logged = 0
    /**
     * Readers and locks by device address, kept so tests can read the commands, packets and NAKs
     * each one heard.
     */
    val readers = mutableMapOf<String, Reader>()
    val locks = mutableMapOf<String, Lock>()

    /** Turns the phone's Bluetooth on and starts the SDK's BLE service (and so its scan), as initBLE does. */
    fun scan() {
        shadowOf(adapter).setEnabled(true)
        // Bluetooth is turned on before the service starts, and the idle after it runs whatever
        // starting the service posted.
        KSBLEService.start(bridge.application)
        bridge.idle()
    }

    /** One advertisement of the device at the address reaches every scan running; a device not a lock is a reader. */
    fun advertise(address: String, rssi: Int, deny: Boolean = false) {
        val device = adapter.getRemoteDevice(address)
        // The answer is set on every advertisement, so advertising a reader with deny and then
        // without it switches it between denied and granted.
        if (address !in locks) readers.getOrPut(address) { Reader(address) }.answer =
            if (deny) KSBLEReaderConnection.DENIED else KSBLEReaderConnection.GRANTED
        // The result has no scan record and is stamped with the current elapsed-realtime clock.
        val result = ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos())
        // Only callbacks registered at this moment get the result; with no scan running, it goes
        // nowhere.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach {
            it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
        }
        bridge.idle()
    }

    /**
     * Registering by address keeps a later advertise of that address from creating a reader.
     */
    fun lock(options: JSONObject) = Lock(options).also { locks[it.address] = it }

    /** Lets the app, its threads and the devices run until the event comes once more (at most millis of app time). */
    fun await(event: String, millis: Long = 20_000): Bridge.Event? {
        // Counting first means an event already present doesn't end the wait; only the next one
        // does.
        val before = bridge.events(event).size
        var waited = 0L
        while (bridge.events(event).size == before && waited < millis) {
            // Each round moves the app clock on 10 ms and sleeps 1 real ms so background threads
            // can post their results. waited counts app time, so the default allows 2000 rounds.
            bridge.idle(10)
            Thread.sleep(1)
            waited += 10
            printLog()
        }
        // Returns the first event after those counted, for example events[3] when three existed
        // before; null if time ran out.
        return bridge.events(event).getOrNull(before)
    }

    /** A calls-file directive, or false. */
    fun play(line: String): Boolean {
        // The first word picks the directive and the rest is its argument. `await foo 500` waits
        // up to 500 ms for foo, and `await foo` falls back to 20000.
        val arg = line.substringAfter(' ', "").trim()
        when (line.substringBefore(' ')) {
            "scan" -> scan()
            "advertise" -> JSONObject(arg).let { advertise(it.getString("address"), it.getInt("rssi"), it.optBoolean("deny")) }
            "lock" -> lock(JSONObject(arg))
            "await" -> await(arg.substringBefore(' '), arg.substringAfter(' ', "20000").toLong()) ?: say("no $arg")
            else -> return false
        }
        return true
    }

    private fun say(text: String) {
        if (print) println(text)
    }

    /** The touring manager's log lines (its progress and result) since the last call. */
    private fun printLog() {
        // ShadowLog returns the whole list each time, so drop skips what earlier calls already
        // printed.
        val lines = ShadowLog.getLogsForTag("KSAllegionTouringManager")
        lines.drop(logged).forEach { say("log ${it.msg}") }
        logged = lines.size
    }

    /** Forwards the app's GATT callbacks and lets the device hear what the app writes. */
    private open class Wire(val app: BluetoothGattCallback) : BluetoothGattCallback() {
        /**
         * Hooks for subclasses; both run after the app's own callback has been called.
         */
        open fun written(uuid: UUID, value: ByteArray) {}
        open fun described(uuid: UUID) {}
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(gatt, status, newState)
        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(gatt, mtu, status)
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)
        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            app.onDescriptorWrite(gatt, descriptor, status)
            described(descriptor.characteristic.uuid)
        }
        @Suppress("DEPRECATION")
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // The value is copied before the app's callback runs, so the device hears this write's
            // bytes even if the app puts new bytes into the characteristic from inside that
            // callback.
            val value = characteristic.value.clone()
            app.onCharacteristicWrite(gatt, characteristic, status)
            written(characteristic.uuid, value)
        }
    }

    private fun characteristic(service: BluetoothGattService, uuid: UUID, properties: Int) =
        BluetoothGattCharacteristic(uuid, properties, 0).also {
            // Only characteristics whose properties are exactly notify get the client-config
            // descriptor, which the app writes to turn notifications on and which Wire reports
            // through described.
            if (properties == PROPERTY_NOTIFY) it.addDescriptor(BluetoothGattDescriptor(KSBLEReaderConnection.CLIENT_CONFIG_UUID, 0))
            service.addCharacteristic(it)
        }

    @Suppress("DEPRECATION")
    private fun notify(app: BluetoothGattCallback, gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        // The value is also set on the characteristic, for code that reads characteristic.value
        // instead of the value argument.
        characteristic.value = value
        app.onCharacteristicChanged(gatt, characteristic, value)
    }

    /** A reader: its unlock service answers each command with its access state; it keeps the commands heard. */
    inner class Reader(private val address: String) {
        /**
         * Read each time a command arrives, so advertise can change it between commands.
         */
        var answer = KSBLEReaderConnection.GRANTED
        val commands = mutableListOf<ByteArray>()

        init {
            // The interceptor runs on every connection to this device and builds a fresh service,
            // so no characteristic keeps a value from an earlier connection.
            shadowOf(adapter.getRemoteDevice(address)).setGattConnectionInterceptor { gatt ->
                val service = BluetoothGattService(KSBLEReaderConnection.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
                characteristic(service, KSBLEReaderConnection.COMMAND_UUID, PROPERTY_WRITE)
                val answers = characteristic(service, KSBLEReaderConnection.ANSWER_UUID, PROPERTY_NOTIFY)
                val shadow = shadowOf(gatt)
                shadow.addDiscoverableService(service)
                // Wrapping the app's callback lets the reader see writes while every callback
                // still reaches the app.
                shadow.gattCallback = object : Wire(shadow.gattCallback) {
                    override fun written(uuid: UUID, value: ByteArray) {
                        commands += value
                        say("reader $address <- command ${value.toList()}, answers $answer")
                        // The answer is posted rather than sent inline, so the app's write
                        // callback finishes first; it is one byte, the answer's low byte.
                        main.post { notify(app, gatt, answers, byteArrayOf(answer.toByte())) }
                    }
                }
                // Posting the connection lets connectGatt return before the app's
                // onConnectionStateChange runs.
                main.post { shadow.notifyConnection(address) }
            }
        }
    }

    /**
     * An Allegion lock. Its packets to the app: a length header (length, reserved, destination, chunk count; or
     * without the count, with option headerSize 4), data in
     * 20-byte chunks, CRC-16/CCITT-FALSE. It challenges the app once the RX ACK notifications are on, ACKs ("01") each
     * good packet, checks the authentication (HMAC-SHA256 of its challenge with the security token) and answers it with
     * its serial, or else with a new challenge; it keeps the packets (command code, data) and the NAKs it heard.
     */
    inner class Lock(options: JSONObject) {
        val address: String = options.getString("address")
        private val site = KSCloudService().findReaderByAddress(address) // the lock as the site data file has it
        /**
         * An option overrides the site data; the hex strings become the raw HMAC key and the
         * serial bytes.
         */
        private val token = hexStringToByteArray(options.optString("securityToken", site?.getJSONObject("touring")?.getString("securityToken")))
        private val serial = hexStringToByteArray(options.optString("serial", site?.getString("serialNumber")))
        private val fault = options.optString("fault")
        private val disconnectAfter = options.optInt("disconnectAfter")
        /**
         * 5 sends length, reserved byte, destination and chunk count; 4 cuts the count off.
         */
        private val headerSize = options.optInt("headerSize", 5)
        /**
         * Every packet the lock received, good or bad, as command code and data, in arrival order.
         */
        val packets = mutableListOf<Pair<Int, ByteArray>>()
        val naks = mutableListOf<String>()
        /**
         * The first challenge depends only on the address (the first 16 bytes of its SHA-256), so
         * the same address always starts with the same challenge.
         */
        private var challenge = MessageDigest.getInstance("SHA-256").digest(address.toByteArray()).copyOf(16)
        /**
         * Announced length and command code of the packet being received, with its data so far in
         * incoming; a new header resets all three.
         */
        private var expected = 0
        private var code = 0
        private val incoming = ByteArrayOutputStream()

        init {
            shadowOf(adapter.getRemoteDevice(address)).setGattConnectionInterceptor { gatt ->
                val shadow = shadowOf(gatt)
                // A refusal posts a disconnect with status 133 and builds no services, so the app
                // never gets past connecting.
                if (options.optBoolean("refuse")) {
                    say("lock $address refuses the connection: status 133")
                    main.post { shadow.gattCallback.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED) }
                    return@setGattConnectionInterceptor
                }
                val service = BluetoothGattService(uuid(1500), BluetoothGattService.SERVICE_TYPE_PRIMARY)
                listOf(1501, 1502, 1503).forEach { characteristic(service, uuid(it), PROPERTY_WRITE) }
                listOf(1504, 1505, 1506, 1507).forEach { characteristic(service, uuid(it), PROPERTY_NOTIFY) }
                characteristic(service, uuid(1508), PROPERTY_WRITE_NO_RESPONSE)
                shadow.addDiscoverableService(service)
                val app = shadow.gattCallback
                // send pushes a value through one of this connection's notify characteristics.
                val send = { id: Int, value: ByteArray -> notify(app, gatt, service.getCharacteristic(uuid(id)), value) }
                shadow.gattCallback = object : Wire(app) {
                    override fun described(uuid: UUID) {
                        // Turning on notifications for the characteristic that carries ACKs
                        // triggers the challenge to destination 10. This is the only packet sent
                        // with the configured fault; later packets are always sent without one.
                        if (uuid == uuid(1504)) main.post { packet(send, 10, challenge, fault) }
                    }

                    override fun written(uuid: UUID, value: ByteArray) {
                        // Writes can arrive on the app's own threads, so the receive state only
                        // changes while holding the Lock's monitor.
                        synchronized(this@Lock) { heard(uuid, value) }
                    }

                    fun heard(uuid: UUID, value: ByteArray) {
                        when (uuid) {
                            // Header bytes 0–1 hold the big-endian length and byte 3 the command
                            // code: 00 20 00 0A means 32 bytes of command 0x0A.
                            uuid(1501) -> { expected = (value[0].toInt() and 0xFF shl 8) or (value[1].toInt() and 0xFF); code = value[3].toInt(); incoming.reset() }
                            uuid(1502) -> incoming.write(value)
                            uuid(1503) -> {
                                val data = incoming.toByteArray()
                                // The packet is good only if its size matches the header and the
                                // big-endian CRC trailer matches crc of the data; handling it is
                                // posted to the main looper.
                                val good = data.size == expected && crc(data) == (value[0].toInt() and 0xFF shl 8 or (value[1].toInt() and 0xFF))
                                main.post { received(send, shadow, code, data, good) }
                            }
                            // Each NAK is kept as a hex string in arrival order.
                            uuid(1508) -> { naks += bytesToHexString(value); say("lock $address <- NAK ${bytesToHexString(value)}") }
                        }
                    }
                }
                main.post { shadow.notifyConnection(address) }
            }
        }

        private fun received(send: (Int, ByteArray) -> Unit, shadow: org.robolectric.shadows.ShadowBluetoothGatt, code: Int, data: ByteArray, good: Boolean) {
            // The packet is recorded first, so disconnectAfter counts it: with 2, the second
            // packet causes the disconnect and gets no ACK.
            packets += code to data
            say("lock $address <- packet ${"%02X".format(code)} of ${data.size} bytes" + if (good) "" else ", bad")
            if (disconnectAfter > 0 && packets.size >= disconnectAfter) {
                say("lock $address disconnects")
                shadow.notifyDisconnection(address)
                return
            }
            // The ACK byte is 1 for a good packet and 2 otherwise.
            send(1504, byteArrayOf(if (good) 1 else 2))
            if (code == 0x0A) {
                val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(token, "HmacSHA256")) }
                // The app's reply must equal the first 16 bytes of HMAC-SHA256 of the current
                // challenge, keyed with the token.
                if (mac.doFinal(challenge).copyOf(16).contentEquals(data)) {
                    // On success the lock sends the serial followed by one byte of value 1.
                    packet(send, 4, serial + 1, "")
                } else {
                    // On failure the next challenge is the SHA-256 of the old one, cut to 16 bytes
                    // and sent, so each wrong answer changes the challenge.
                    challenge = MessageDigest.getInstance("SHA-256").digest(challenge).copyOf(16)
                    packet(send, 4, challenge, "")
                }
            }
        }

        private fun packet(send: (Int, ByteArray) -> Unit, destination: Int, data: ByteArray, fault: String) {
            // Only the length field is faulted: short announces 4 bytes more than are sent and
            // long 4 fewer, so a 16-byte challenge is announced as 20 or 12.
            val length = data.size + when (fault) { "short" -> 4; "long" -> -4; else -> 0 }
            // The data goes in 20-byte chunks: 45 bytes would be sent as 20, 20 and 5.
            val chunks = data.toList().chunked(20).map { it.toByteArray() }
            say("lock $address -> packet to $destination of ${data.size} bytes${if (fault.isEmpty()) "" else ", $fault"}")
            // Only the low byte of the chunk count is sent; copyOf cuts the header to headerSize
            // or pads it with zeros.
            send(1505, byteArrayOf((length shr 8).toByte(), length.toByte(), 0, destination.toByte(), chunks.size.toByte()).copyOf(headerSize))
            chunks.forEach { send(1506, it) }
            // The CRC always covers the real data; badCrc flips all 16 bits, so the app's check
            // never passes.
            val crc = crc(data) xor if (fault == "badCrc") 0xFFFF else 0
            send(1507, byteArrayOf((crc shr 8).toByte(), crc.toByte()))
        }
    }

    private companion object {
        /**
         * The id fills the last four hex digits of the final group, so ids must have four digits;
         * 1504 gives a UUID ending in 1504.
         */
        fun uuid(id: Int): UUID = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB$id")

        /** CRC-16/CCITT-FALSE, as the lock computes it. */
        fun crc(data: ByteArray) = data.fold(0xFFFF) { start, byte ->
            (0 until 8).fold(start xor ((byte.toInt() and 0xFF) shl 8)) { crc, _ ->
                (if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1) and 0xFFFF
            }
        }
    }
}
