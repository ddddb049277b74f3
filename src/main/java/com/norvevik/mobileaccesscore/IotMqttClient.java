/*
 * Keeps one MQTT-over-WebSocket connection to an AWS IoT endpoint, with a signed URL, its own
 * reconnect backoff and a periodic ping. Callers must call start() to create the handler thread,
 * then updateCredentials(), then connect(). Paho connect, disconnect and connection-lost callbacks
 * re-post their teardown onto that thread after 200 ms. handleDisconnected() is where the client
 * is closed, the listener hears ConnectionLost and the next attempt is scheduled. reconnectDelay
 * is shared backoff state: reconnectIfNeeded doubles it before each attempt, and a connection that
 * lasts 60 s resets it to 5 s. disconnect() turns reconnecting off; connect() and reconnect() turn
 * it back on.
 */
package com.norvevik.mobileaccesscore;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.util.StringUtils;
import com.instacart.library.truetime.TrueTime;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

class IotMqttClient {
    private MqttAsyncClient client;
    private boolean reconnectEnabled;
    /**
     * Set while a connect attempt is in flight, so connect() will not build a second client;
     * cleared on connect success and in handleDisconnected().
     */
    boolean connecting;
    /**
     * Milliseconds to wait before the next reconnect attempt; 0 means post the attempt at once,
     * which only reconnect() sets up.
     */
    private int reconnectDelay = 5000;
    private String endpoint;
    private Region region;
    private String clientPrefix;
    private StaticCredentialsProvider credentials;
    /**
     * Guards start() and stop() only; connect(), disconnect() and reconnect() synchronize on the
     * instance instead.
     */
    private final Object lock = new Object();
    private OpenpathForegroundService service;
    private ConnectionListener listener;
    private boolean started = false;
    /**
     * Created by start(); every timer and deferred callback is posted here, so start() has to run
     * before connect() or any callback.
     */
    private Handler handler;
    private HandlerThread mqttThread;
    private Metrics metrics;

    /**
     * Set by updateCredentials() and cleared by clearCredentials(); connect() does nothing while
     * it is false.
     */
    boolean hasCredentials = false;

    enum ConnectionState {
        Connected,
        ConnectionLost
    }

    /**
     * onMessage and onError are called straight from Paho callbacks, while onStatusChanged comes
     * from handleDisconnected() or the deferred connect success.
     */
    static abstract class ConnectionListener {
        abstract void onStatusChanged(ConnectionState state);
        abstract void onMessage(String topic, String message);
        abstract void onError(Throwable e);
    }

    IotMqttClient(OpenpathForegroundService service, ConnectionListener listener) {
        this.service = service;
        this.listener = listener;
        metrics = Metrics.getInstance();
    }

    /**
     * Held as a single Runnable instance so handler.removeCallbacks can cancel a pending
     * reconnect.
     */
    private Runnable reconnectTask = this::reconnectIfNeeded;

    private IMqttActionListener connectListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            OpenpathLogging.v("mqtt connect successful");
            connecting = false;
            // Only a connection that survives 60 s resets the backoff; handleDisconnected()
            // cancels this task, so a connection dropped sooner keeps the doubled delay.
            handler.postDelayed(resetBackoffTask,60000);
            // Pings every 20 minutes, matching the 1200-second keep-alive interval set in
            // connect().
            handler.postDelayed(keepAliveTask,20 * 60 * 1000);
            // The Connected notice is moved off Paho's thread onto the handler thread.
            handler.postDelayed(this::handleSuccess, 200);
        }

        private void handleSuccess() {
            listener.onStatusChanged(ConnectionState.Connected);
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable e) {
            OpenpathLogging.e("mqtt connection failed", e);
            // The error is reported at once; teardown and any reconnect scheduling follow 200 ms
            // later on the handler thread.
            listener.onError(e);
            handler.postDelayed(this::handleFailure, 200);
        }

        private void handleFailure() {
            handleDisconnected();
        }
    };

    /**
     * Both outcomes end in handleDisconnected(), which reconnects only if reconnectEnabled is
     * still true, as after reconnect() but not after disconnect().
     */
    private IMqttActionListener disconnectListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            OpenpathLogging.v("mqtt disconnect successful");
            handler.postDelayed(this::handleSuccess, 200);
        }

        private void handleSuccess() {
            handleDisconnected();
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            OpenpathLogging.v("mqtt disconnect failed");
            handler.postDelayed(this::handleFailure, 200);
        }

        private void handleFailure() {
            handleDisconnected();
        }
    };

    private IMqttActionListener subscribeListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            OpenpathLogging.v("mqtt subscribe successful");
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            OpenpathLogging.v("mqtt subscribe failed", throwable);
        }
    };

    private MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable e) {
            OpenpathLogging.v("mqtt connection lost", e);
            // With Paho's automatic reconnect off, this deferred handleDisconnected() is what
            // starts the backoff toward a new connection.
            handler.postDelayed(this::handleLost, 200);
        }

        private void handleLost() {
            handleDisconnected();
        }

        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) {
            try {
                // The payload is decoded as UTF-8, and the metric records the decoded length in
                // chars, not bytes.
                String msg = new String(mqttMessage.getPayload(), "UTF-8");
                metrics.mqttMessageReceived(msg.length());
                listener.onMessage(topic, msg);
            } catch (UnsupportedEncodingException e) {
                OpenpathLogging.e("encoding error in mqtt callback", e);
            } catch (Exception e) {
                OpenpathLogging.e("error in mqtt callback", e);
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

        }
    };

    /**
     * Reschedules itself only while connected, so the chain ends after a drop;
     * handleDisconnected() also cancels any pending run.
     */
    private Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            OpenpathLogging.v("keep alive " + isConnected());
            if (isConnected()) {
                try {
                    client.checkPing(null, null);
                } catch (MqttException e) {
                    OpenpathLogging.e("keep alive exception", e);
                }
                handler.postDelayed(keepAliveTask, 20 * 60 * 1000);
            }
        }
    };

    private Runnable resetBackoffTask = this::resetBackoff;

    private void resetBackoff() {
        reconnectDelay = 5000;
    }

    /**
     * Clears connecting and cancels the backoff reset, keep-alive and pending reconnect tasks so
     * none fires against a dead client. It then closes and drops the client, reports
     * ConnectionLost, and schedules a reconnect when enabled. Example: after a failed connect with
     * reconnectDelay at 10000, the next attempt is posted in 10 s, and reconnectIfNeeded raises
     * the delay to 20000 before connecting.
     */
    private void handleDisconnected() {
        OpenpathLogging.v("disconnected");
        metrics.mqttDisconnected();
        connecting = false;
        handler.removeCallbacks(resetBackoffTask);
        handler.removeCallbacks(keepAliveTask);
        handler.removeCallbacks(reconnectTask);
        if (client != null) {
            try {
                client.close();
                client = null;
            } catch (MqttException e) {
                OpenpathLogging.v("error closing client", e);
            }
        }
        listener.onStatusChanged(ConnectionState.ConnectionLost);
        if (reconnectEnabled) {
            OpenpathLogging.v("reconnecting in " + reconnectDelay);
            // A delay of 0 comes from reconnect() and posts the attempt without waiting.
            if (reconnectDelay == 0) {
                handler.post(reconnectTask);
            } else {
                handler.postDelayed(reconnectTask, reconnectDelay);
            }
        }
    }

    void updateCredentials(String endpoint, StaticCredentialsProvider credentialsProvider) {
        OpenpathLogging.v("updateCredentials");
        // The stored endpoint carries port 443, e.g. abc123.iot.us-east-1.amazonaws.com:443;
        // connect() hands it with the port to the signer, while getClientPrefix and parseRegion
        // strip it first.
        this.endpoint = endpoint + ":443";
        this.credentials = credentialsProvider;
        hasCredentials = true;
    }

    /**
     * Order matters: disconnect() turns reconnecting off before handleDisconnected() runs, so no
     * attempt is queued; then credentials are cleared, all queued handler work is dropped and the
     * thread quits. A later start() builds a fresh thread and handler.
     */
    void stop() {
        synchronized (lock) {
            if (started) {
                OpenpathLogging.v("mqtt stop");
                disconnect();
                handleDisconnected();
                clearCredentials();
                handler.removeCallbacksAndMessages(null);
                mqttThread.quit();
                started = false;
            }
        }
    }

    synchronized void connect() {
        OpenpathLogging.v("connect");
        reconnectEnabled = true;
        // Repeated calls do nothing while an attempt is in flight or connected, or before
        // credentials exist, yet reconnectEnabled is set to true either way.
        if (!connecting && !isConnected() && hasCredentials) {
            // Drops a queued backoff attempt, since this call starts an attempt now.
            handler.removeCallbacks(reconnectTask);
            String clientId = UUID.randomUUID().toString();
            OpenpathLogging.v("connecting with client id " + clientId + " to " + endpoint);
            // Both parsing calls throw IllegalArgumentException for a malformed endpoint, which
            // leaves connect() before connecting is set.
            clientPrefix = getClientPrefix(endpoint);
            region = parseRegion(endpoint);
            connecting = true;
            // The signing time comes from network time when TrueTime initializes within its 3000
            // ms response limit, and from the device clock if that throws IOException.
            long now = System.currentTimeMillis();
            try {
                TrueTime.build().withServerResponseDelayMax(3000).initialize();
                now = TrueTime.now().getTime();
            } catch (IOException e) {
                OpenpathLogging.v("true time failed to init", e);
            }
            IotUrlSigner signer = new IotUrlSigner("iotdata");
            // Rebuilds the host from the parsed parts; e.g. prefix abc123 and region us-east-1
            // give abc123.iot.us-east-1 followed by that region's domain.
            String resource = String.format("%s.iot.%s.%s", clientPrefix, region.getName(), region.getDomain());
            String url = signer.getSignedUrl(endpoint, credentials.getCredentials(), now);
            MqttConnectOptions options = new MqttConnectOptions();
            // The signed URL is the one server URI listed in the connect options.
            options.setServerURIs(new String[]{url});
            // With a clean session the broker keeps no subscriptions across connections, so topics
            // have to be subscribed again after each connect.
            options.setCleanSession(true);
            // In seconds: 20 minutes, the same period keepAliveTask uses in milliseconds.
            options.setKeepAliveInterval(20 * 60);
            // Reconnection is left to handleDisconnected() and reconnectIfNeeded() with their own
            // backoff.
            options.setAutomaticReconnect(false);
            try {
                client = new MqttAsyncClient("wss://" + resource, clientId, new MemoryPersistence());
                client.setCallback(mqttCallback);
                client.connect(options,null, connectListener);
                metrics.mqttConnecting();
            } catch (MqttException | NullPointerException e) {
                OpenpathLogging.e("connect error", e);
                handleDisconnected();
            }
        }
    }

    /**
     * Turns reconnecting off first, so whichever path reaches handleDisconnected() schedules
     * nothing. Without a live client it tears down at once; otherwise the teardown runs from
     * disconnectListener.
     */
    synchronized void disconnect() {
        OpenpathLogging.v("disconnect");
        reconnectEnabled = false;
        if ((client == null) || !isConnected()) {
            handleDisconnected();
        } else {
            try {
                OpenpathLogging.v("disconnecting from mqtt");
                client.disconnect(null, disconnectListener);
            } catch (MqttException e) {
                OpenpathLogging.e("disconnect error", e);
                handleDisconnected();
            }
        }
    }

    boolean isConnected() {
        return (client != null) && (client.isConnected());
    }

    void unsubscribe(String topic) {
        OpenpathLogging.v("unsubscribe " + topic);
        if (isConnected()) {
            try {
                client.unsubscribe(topic);
            } catch (MqttException e) {
                OpenpathLogging.e("unsubscribe error", e);
            }
        }
    }

    /**
     * Forces a fresh connection. A delay of 0 makes handleDisconnected() post the attempt
     * immediately, and reconnectIfNeeded() then sets it to 5000 and doubles it to 10000 before
     * connecting.
     */
    synchronized void reconnect() {
        OpenpathLogging.v("reconnect");
        reconnectDelay = 0;
        reconnectEnabled = true;
        if ((client == null) || !isConnected()) {
            handleDisconnected();
        } else {
            try {
                OpenpathLogging.v("disconnecting from mqtt");
                client.disconnect(null, disconnectListener);
            } catch (MqttException e) {
                OpenpathLogging.e("disconnect error", e);
                handleDisconnected();
            }
        }
    }

    void start() {
        synchronized (lock) {
            if (!started) {
                OpenpathLogging.v("mqtt start");
                started = true;
                // All timers and deferred callbacks run on this thread's looper until stop() quits
                // it.
                mqttThread = new HandlerThread("mqtt", Process.THREAD_PRIORITY_URGENT_DISPLAY);
                mqttThread.start();
                handler = new Handler(mqttThread.getLooper());
            }
        }
    }

    /**
     * Accepts five dot-separated labels, or six whose last is cn. Labels 1, 3 and 4 must be iot,
     * amazonaws and com, case-insensitively. Labels 0 and 2 are not checked here; parseRegion
     * resolves label 2. Example: abc123.iot.cn-north-1.amazonaws.com.cn passes with six labels.
     */
    private static void validateEndpoint(String endpoint) {
        String[] parts = splitEndpoint(endpoint);

        if (parts.length != 5 && parts.length != 6) {
            throw new IllegalArgumentException(
                    "Bad endpoint format.  Expected XXXXXX.iot.[region].amazonaws.com[.cn]");
        }

        if (parts.length == 6
                && !("cn".equalsIgnoreCase(parts[5]))) {
            throw new IllegalArgumentException(
                    "Bad endpoint format.  Expected XXXXXX.iot.[region].amazonaws.com[.cn]");
        }

        if (!"iot".equalsIgnoreCase(parts[1]) || !"amazonaws".equalsIgnoreCase(parts[3])
                || !"com".equalsIgnoreCase(parts[4])) {
            throw new IllegalArgumentException(
                    "Bad endpoint format.  Expected XXXXXX.iot.[region].amazonaws.com[.cn]");
        }
    }

    void subscribe(String topic) {
        OpenpathLogging.v("subscribe " + topic);
        if (isConnected()) {
            try {
                // QoS 0 subscription; its outcome is only logged by subscribeListener.
                client.subscribe(topic, 0, null, subscribeListener);
            } catch (MqttException e) {
                OpenpathLogging.e("subscribe error", e);
            }
        }
    }

    void clearCredentials() {
        OpenpathLogging.v("clearCredentials");
        hasCredentials = false;
        credentials = null;
    }

    /**
     * Attempts only while the service is running and online; otherwise this method schedules no
     * retry, and a later connect() or reconnect() is needed. The delay is doubled before
     * connecting and capped: 5000, 10000, 20000 and so on, up to 900000 ms (15 minutes).
     */
    private void reconnectIfNeeded() {
        OpenpathLogging.v("mqtt reconnect " + service.isRunning() + " " + service.isOnline());
        if (service.isRunning() && service.isOnline()) {
            final int minDelay = 5000;
            final int maxDelay = 15 * 60 * 1000;

            // Starting from 5000 makes the first doubled delay after reconnect() 10000.
            if (reconnectDelay == 0)
                reconnectDelay = minDelay;

            reconnectDelay *= 2;

            if (reconnectDelay > maxDelay)
                reconnectDelay = maxDelay;

            connect();
        }
    }

    /**
     * Returns true only when connected and Paho accepted the message, sent with QoS 0 and not
     * retained. The metric counts the message before the send, even if publish then throws.
     */
    boolean publish(String topic, String message) {
        OpenpathLogging.v("publish " + topic + " " + message);
        if (isConnected()) {
            metrics.mqttMessagePublished(message.length());
            try {
                client.publish(topic, message.getBytes(StringUtils.UTF8), 0, false);
                return true;
            } catch (MqttException e) {
                OpenpathLogging.e("publish error", e);
            }
        }
        return false;
    }

    private static String stripPort(String endpoint) {
        // Keeps the text before the first colon, e.g. host:443 becomes host.
        return endpoint.split(":")[0];
    }

    private static String getClientPrefix(String endpoint) {
        endpoint = stripPort(endpoint);
        validateEndpoint(endpoint);
        return splitEndpoint(endpoint)[0];
    }

    static Region parseRegion(String endpoint) {
        endpoint = stripPort(endpoint);
        validateEndpoint(endpoint);
        // Label 2 must be a region name that Regions.fromName knows; an unknown name throws.
        return Region.getRegion(Regions.fromName(splitEndpoint(endpoint)[2]));
    }

    private static String[] splitEndpoint(String endpoint) {
        // The dot is escaped because split takes a regex, where a bare dot matches any character.
        return endpoint.split("\\.");
    }
}
