/*
 * Lets code on the JVM drive the app's native modules without a JS runtime. The package builds the
 * modules against a context whose getJSModule hands out recording proxies. call looks up a
 * @ReactMethod by name, fills its parameters from JSON values and a fresh Result, invokes it and
 * then idles. Idling runs the Robolectric main looper and then plays out the service starts the
 * app asked for, so posted work and started services have run by the time call returns. Events
 * collect in emit order in the shared events list; a service stays in services until it stops
 * itself or close runs.
 */
package com.zaltavo.example

import android.app.Application
import android.app.Service
import android.os.Looper
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.zaltavo.app.AppReactPackage
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.lang.reflect.Proxy
import java.time.Duration

/**
 * The host's part that React Native plays on a phone: a context whose JS event emitter records (and optionally
 * prints) each event, the app's package creating the modules, promises, and @ReactMethod calls made by reflection
 * with JSON arguments turned into the bridge's Readable types.
 */
class Bridge(val application: Application, private val print: Boolean = false) {

    /**
     * One emit to JS: the event name and its payload, which is null when emit got only a name.
     */
    class Event(val name: String, val data: Any?) {
        override fun toString() = "event $name $data"
    }

    /** A promise as the bridge hands one to a module: it keeps what the module settles it with. */
    class Result(private val print: Boolean, private val label: String) {
        /**
         * Set by any call on the proxy promise, or by call when a synchronous method returns;
         * CallsExample gives the looper more time while it stays false.
         */
        var settled = false
        var value: Any? = null
        /**
         * Holds the reject call's whole argument list, whichever overload was used, and stays null
         * until a rejection; the printout tells the two outcomes apart by this field.
         */
        var rejection: List<Any?>? = null

        val promise: Promise = Proxy.newProxyInstance(
            Promise::class.java.classLoader, arrayOf(Promise::class.java)
        ) { _, method, args ->
            settled = true
            // Any method not named resolve counts as a rejection, so value stays null and only
            // rejection is filled; a second call overwrites the fields again.
            if (method.name == "resolve") value = args?.get(0) else rejection = args?.toList()
            if (print) println(if (rejection == null) "$label resolved: $value" else "$label rejected: $rejection")
            null
        } as Promise
    }

    /**
     * Every emitted event, oldest first; events(name) and the Devices wait loops count entries
     * here before and after.
     */
    val events = mutableListOf<Event>()

    /**
     * Only getJSModule is overridden: every JS module interface gets a proxy whose methods all
     * return null, and only calls named emit are recorded.
     */
    val context: ReactApplicationContext = object : ReactApplicationContext(application) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
            Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
                if (method.name == "emit") {
                    // args[1] is missing when emit gets only a name; getOrNull turns that into a
                    // null payload.
                    val event = Event(args[0] as String, args.getOrNull(1))
                    events.add(event)
                    if (print) println(event)
                }
                null
            } as T
    }

    /**
     * Keyed by each module's getName(); if two modules share a name, associateBy keeps the later
     * one.
     */
    val modules: Map<String, NativeModule> = AppReactPackage().createNativeModules(context).associateBy { it.name }

    /** The events named so, in order. */
    fun events(name: String) = events.filter { it.name == name }

    /** Calls the module's @ReactMethod as the bridge does, with the JSON arguments; a Promise parameter gets one. */
    fun call(module: String, method: String, vararg args: Any?): Result {
        val target = modules[module] ?: error("no module $module")
        // Takes the first declared method with this name and @ReactMethod. Only methods declared
        // on the module's own class are searched, and an unknown method throws
        // NoSuchElementException.
        val found = target.javaClass.declaredMethods.first {
            it.name == method && it.isAnnotationPresent(ReactMethod::class.java)
        }
        found.isAccessible = true
        val result = Result(print, "$module.$method")
        // Arguments line up with parameters by position. A Promise parameter gets this call's
        // Result.promise, and primitive int and double parameters take the raw JSON number.
        // Everything else goes through readable, so a JSONObject arrives as a JavaOnlyMap and an
        // Int as a Double.
        val params = found.parameterTypes.mapIndexed { i, type ->
            when {
                type == Promise::class.java -> result.promise
                type == Int::class.javaPrimitiveType -> (args[i] as Number).toInt()
                type == Double::class.javaPrimitiveType -> (args[i] as Number).toDouble()
                else -> readable(args[i])
            }
        }
        // An exception thrown by the method arrives wrapped in InvocationTargetException, which
        // CallsExample catches and prints.
        val returned = found.invoke(target, *params.toTypedArray())
        // only a synchronous method's value reaches JS
        if (found.getAnnotation(ReactMethod::class.java).isBlockingSynchronousMethod) {
            // The returned value is stored as if resolved, so callers read synchronous and promise
            // results the same way.
            result.settled = true
            result.value = returned
            if (print) println("$module.$method returned: $returned")
        }
        // Idling here lets the main-looper work and services the method started run before the
        // caller inspects the result.
        idle()
        return result
    }

    /**
     * Running services by class name; idle creates each one once and reuses its controller for
     * later start commands.
     */
    private val services = mutableMapOf<String, ServiceController<Service>>()

    /**
     * Runs what the main thread has due, and plays Android for the app's services: a started service is created once
     * and gets each start command; one that stopped itself is destroyed.
     */
    fun idle(millis: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        // idleFor moves the shadow clock on by millis and runs the delayed messages that fall due;
        // plain idle runs only what is due now.
        if (millis > 0) looper.idleFor(Duration.ofMillis(millis)) else looper.idle()
        val shadowApp = shadowOf(application)
        while (true) {
            // filter builds a list first, so removing entries from the map inside forEach doesn't
            // touch the collection being iterated.
            services.values.filter { shadowOf(it.get()).isStoppedBySelf }.forEach {
                services.remove(it.get().javaClass.name)
                it.destroy()
            }
            // Each started-service intent is taken once, and the loop ends when none are left.
            val intent = shadowApp.nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            val service = Class.forName(intent.component!!.className) as Class<Service>
            // A service that is already running only gets onStartCommand again with the new
            // intent, flags 0 and start id 1. A new service is built with the intent and created
            // first.
            services.getOrPut(service.name) { Robolectric.buildService(service, intent).create() }.withIntent(intent).startCommand(0, 1)
            // A start may post work or start more services, so the looper runs again before the
            // next check.
            looper.idle()
        }
    }

    /** Ends the app's running services, as Android does when the app goes. */
    fun close() {
        // Every remaining service is destroyed whether or not it stopped itself; the final idle
        // runs what the destruction posted.
        services.values.forEach { it.destroy() }
        services.clear()
        idle()
    }

    /**
     * readable converts nested objects and arrays bottom-up, so put and add only ever see null,
     * Double, Boolean, String, JavaOnlyMap or JavaOnlyArray. For example, {"a":[1,"x",null]}
     * becomes a map whose a is an array of 1.0, "x" and null.
     */
    companion object {
        /** JSON values as JS values cross the bridge: objects become maps, arrays arrays, numbers doubles. */
        fun readable(value: Any?): Any? = when (value) {
            is JSONObject -> JavaOnlyMap().also { map ->
                value.keys().forEach { key -> put(map, key, readable(value.get(key))) }
            }
            is JSONArray -> JavaOnlyArray().also { array ->
                for (i in 0 until value.length()) add(array, readable(value.get(i)))
            }
            is Number -> value.toDouble()
            // JSON null is the JSONObject.NULL sentinel; mapping it to Kotlin null makes put and
            // add write an explicit null.
            JSONObject.NULL -> null
            else -> value
        }

        /**
         * Any other type fails with an error naming the value; readable has already turned every
         * number into a Double.
         */
        private fun put(map: JavaOnlyMap, key: String, value: Any?) = when (value) {
            null -> map.putNull(key)
            is Double -> map.putDouble(key, value)
            is Boolean -> map.putBoolean(key, value)
            is String -> map.putString(key, value)
            is JavaOnlyMap -> map.putMap(key, value)
            is JavaOnlyArray -> map.putArray(key, value)
            else -> error("unsupported $value")
        }

        /**
         * Same type dispatch as put, appending at the end so the JSON order is kept.
         */
        private fun add(array: JavaOnlyArray, value: Any?) = when (value) {
            null -> array.pushNull()
            is Double -> array.pushDouble(value)
            is Boolean -> array.pushBoolean(value)
            is String -> array.pushString(value)
            is JavaOnlyMap -> array.pushMap(value)
            is JavaOnlyArray -> array.pushArray(value)
            else -> error("unsupported $value")
        }
    }
}
