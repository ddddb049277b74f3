/*
 * Plays a calls file line by line against the app under Robolectric, all through one shared
 * Bridge. Each line is trimmed, skipped when blank or a comment, and split into at most three
 * words. The first word routes it to idling, the network helpers, the device directives or a
 * module call.
 */
package com.zaltavo.example

import org.robolectric.RuntimeEnvironment
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.lang.reflect.InvocationTargetException

/**
 * The example: starts MainApplication under Robolectric and plays React Native's part for the calls file named by
 * the system property "calls" (README). A line is `Module method [JSON arguments]`; `idle MILLIS` lets the app's
 * main thread run on; `#` starts a comment. Every promise result and event is printed.
 * Devices near the phone are played by the directives of Devices: scan, advertise, lock, await.
 */
@RunWith(RobolectricTestRunner::class)
class CallsExample {

    @Test
    fun run() {
        val bridge = Bridge(RuntimeEnvironment.getApplication(), print = true)
        val devices = Devices(bridge, print = true)
        // This first idle runs whatever the application posted while starting, before any line is
        // played.
        bridge.idle()
        val calls = File(System.getProperty("calls") ?: error("give -Dcalls=FILE"))
        calls.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            println("> $line")
            // limit = 3 keeps the JSON arguments whole even when they contain spaces: `Mod m [1,
            // 2]` gives Mod, m and [1, 2].
            val parts = line.split(Regex("\\s+"), limit = 3)
            when (parts[0]) {
                "idle" -> bridge.idle(parts[1].toLong())
                "openpath" -> OpenpathDevices.command(bridge, parts[1], parts.getOrNull(2))
                "scan", "advertise", "lock", "await" -> devices.play(line)
                else -> {
                    val args = if (parts.size > 2) JSONArray(parts[2]) else JSONArray()
                    try {
                        // Each JSON array element is passed raw; Bridge.call converts it to its
                        // parameter's type.
                        val result = bridge.call(parts[0], parts[1], *Array(args.length()) { args.get(it) })
                        // An unsettled promise gets 100 ms more of main-looper time; anything that
                        // settles later is still printed by Result.
                        if (!result.settled) bridge.idle(100)
                    } catch (e: InvocationTargetException) {
                        // A method that throws ends only this line, but a missing module or method
                        // still ends the whole run.
                        println("${parts[0]}.${parts[1]} threw ${e.cause}")
                    }
                }
            }
        }
        // Robolectric deletes the app's storage when the run ends: keep a copy of the files the calls left there.
        val kept = File("target/example-files")
        // The target is relative to the working directory, and files already there are
        // overwritten.
        bridge.application.filesDir.copyRecursively(kept, overwrite = true)
        println("the app's files are kept in ${kept.absolutePath}")
    }
}
