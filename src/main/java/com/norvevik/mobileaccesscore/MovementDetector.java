/*
 * Watches the linear-acceleration sensor to tell a listener when the device starts and stops
 * moving. A reading above 1 m/s² marks movement and pushes a five-minute stop check back on a
 * dedicated handler thread; when that check finally fires, the listener hears onMovementStopped. A
 * separate watchdog thread wakes every 60 s and, if no sensor event arrived in the last 30 s,
 * treats the device as moving, which keeps postponing the stop while the sensor is silent. start()
 * must create the handler before detection begins, because both the sensor path and the watchdog
 * post to it.
 */
package com.norvevik.mobileaccesscore;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

class MovementDetector {

    private static final long MOVEMENT_FAILSAFE_INTERVAL_MILLIS = 60000;
    /**
     * Half the watchdog period: sensor silence longer than 30 s at a 60 s check counts as
     * movement.
     */
    private static final long MOVEMENT_FAILSAFE_NO_SENSOR_TIME = MOVEMENT_FAILSAFE_INTERVAL_MILLIS / 2;
    /**
     * A stop is declared 5 minutes after the last movement reading or watchdog push.
     */
    private static final long MOVEMENT_DETECTION_TIMEOUT = 5 * 60 * 1000;

    private final Object lock = new Object();
    private boolean detecting = false;
    /**
     * Read by the watchdog on its own thread; clearing it and interrupting the thread ends the
     * loop.
     */
    private volatile boolean failsafeRunning = false;
    private Sensor sensor;
    private SensorManager sensorManager;
    private HandlerThread thread;
    private Handler handler;
    /**
     * Set by the first reading over the threshold and never cleared, so no stop is reported until
     * a real movement reading has occurred.
     */
    private volatile boolean movementSeen = false;
    private MovementListener listener;
    private volatile boolean inMovement = false;
    /**
     * Wall-clock time of the latest sensor event, written on the sensor callback thread and read
     * by the watchdog.
     */
    private volatile long lastSensorTime = 0;

    private Metrics metrics;

    /**
     * The handler thread is created first because startDetection() posts the stop check to it.
     */
    void start() {
        thread = new HandlerThread("movement", Process.THREAD_PRIORITY_URGENT_DISPLAY);
        thread.start();
        handler = new Handler(thread.getLooper());
        startDetection();
    }

    /**
     * The null check lets stop() run even if start() never did.
     */
    void stop() {
        stopDetection();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            thread.quit();
        }
    }

    boolean isMovementDetected() {
        return inMovement;
    }

    interface MovementListener {
        void onMovementStopped();
        void onMovementDetected();
    }

    /**
     * sensor stays null when there is no sensor service or no linear-acceleration sensor;
     * startDetection() then only marks the device as moving.
     */
    MovementDetector(Context service, MovementListener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        }
        metrics = Metrics.getInstance();
    }

    private Runnable stopCheckTask = this::checkMovementStopped;

    /**
     * Runs on the handler thread once the stop check has gone 5 minutes without being pushed back.
     */
    private void checkMovementStopped() {
        if (inMovement && movementSeen) {
            OpenpathLogging.d("movement stopped");
            inMovement = false;
            listener.onMovementStopped();
        }
    }

    /**
     * Removing first leaves one pending stop check, so each call restarts the 5-minute countdown.
     */
    private void rescheduleStopCheck() {
        handler.removeCallbacks(stopCheckTask);
        handler.postDelayed(stopCheckTask, MOVEMENT_DETECTION_TIMEOUT);
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            metrics.recordMovementCheck();
            lastSensorTime = System.currentTimeMillis();
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // Example: x = y = z = 0.6 gives sqrt(1.08) ≈ 1.04, which counts as movement; 0.5 on
            // each axis gives about 0.87, which does not.
            float magnitude = (float)Math.sqrt((x * x) + (y * y) + (z * z));
            if (magnitude > 1) {
                rescheduleStopCheck();
                movementSeen = true;
                // The listener hears only the transition into movement, not every reading.
                if (!inMovement) {
                    OpenpathLogging.d("detected movement");
                    inMovement = true;
                    listener.onMovementDetected();
                }
                rescheduleStopCheck();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private Thread watchdog;

    private Runnable failsafeTask = this::failsafeLoop;

    /**
     * Each pass sleeps 60 s, then compares the clock with lastSensorTime; e.g. a last event 45 s
     * ago exceeds 30 s, so the stop check is pushed back and, if not already moving, movement is
     * reported.
     */
    private void failsafeLoop() {
        while (failsafeRunning && !Thread.interrupted()) {
            try {
                Thread.sleep(MOVEMENT_FAILSAFE_INTERVAL_MILLIS);
                metrics.recordMovementCheck();
                if (System.currentTimeMillis() - lastSensorTime > MOVEMENT_FAILSAFE_NO_SENSOR_TIME) {
                    rescheduleStopCheck();
                    if (!inMovement) {
                        OpenpathLogging.d("haven't seen any sensor data in a while, forcing detected movement");
                        inMovement = true;
                        listener.onMovementDetected();
                    }
                }
            } catch (InterruptedException e) {
                // stopFailsafe interrupts this thread, so this loop exits; in startFailsafe the new
                // watchdog takes over.
                return;
            }
        }
    }

    /**
     * Stopping first keeps a single watchdog running at a time.
     */
    private void startFailsafe() {
        stopFailsafe();
        OpenpathLogging.v("movement failsafe thread started");
        failsafeRunning = true;
        watchdog = new Thread(failsafeTask);
        watchdog.start();
    }

    private void stopFailsafe() {
        if (failsafeRunning) {
            OpenpathLogging.v("movement failsafe thread stopped");
            failsafeRunning = false;
            // The interrupt wakes the watchdog from its sleep so it returns promptly.
            watchdog.interrupt();
        }
    }

    /**
     * Restarts from scratch by stopping first. inMovement becomes true even without a sensor and
     * without telling the listener, so on a device lacking the sensor isMovementDetected() reports
     * true after start.
     */
    void startDetection() {
        stopDetection();
        synchronized (lock) {
            if (!detecting) {
                OpenpathLogging.d("start detecting movement");
                if (sensor != null) {
                    metrics.movementDetectionStarted();
                    // The 100000 is the sampling period in microseconds, i.e. one reading about
                    // every 100 ms.
                    sensorManager.registerListener(sensorListener, sensor, 100000);
                    startFailsafe();
                    rescheduleStopCheck();
                    detecting = true;
                } else {
                    OpenpathLogging.d("movement detection not supported");
                }
                inMovement = true;
            }
        }
    }

    /**
     * Unregisters the sensor, ends the watchdog and cancels the pending stop check before clearing
     * inMovement, so no stop callback follows; the listener is not notified here.
     */
    void stopDetection() {
        synchronized (lock) {
            if (detecting) {
                OpenpathLogging.d("stop detecting movement");
                metrics.movementDetectionStopped();
                sensorManager.unregisterListener(sensorListener);
                stopFailsafe();
                handler.removeCallbacks(stopCheckTask);
                inMovement = false;
                detecting = false;
            }
        }
    }
}
