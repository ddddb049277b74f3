// Working replacement of the mobile access core's metrics: counts what the MQTT client and the movement detector record.
package com.norvevik.mobileaccesscore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Metrics {
    private static final Metrics INSTANCE = new Metrics();
    private final Map<String, AtomicLong> counts = new ConcurrentHashMap<>();

    static Metrics getInstance() {
        return INSTANCE;
    }

    long get(String name) {
        AtomicLong count = counts.get(name);
        return count == null ? 0 : count.get();
    }

    private void add(String name, long amount) {
        counts.computeIfAbsent(name, k -> new AtomicLong()).addAndGet(amount);
    }

    void mqttConnecting() {
        add("mqttConnecting", 1);
    }

    void mqttDisconnected() {
        add("mqttDisconnected", 1);
    }

    void mqttMessageReceived(int length) {
        add("mqttMessagesReceived", 1);
        add("mqttBytesReceived", length);
    }

    void mqttMessagePublished(int length) {
        add("mqttMessagesPublished", 1);
        add("mqttBytesPublished", length);
    }

    void recordMovementCheck() {
        add("movementChecks", 1);
    }

    void movementDetectionStarted() {
        add("movementDetectionStarted", 1);
    }

    void movementDetectionStopped() {
        add("movementDetectionStopped", 1);
    }
}
