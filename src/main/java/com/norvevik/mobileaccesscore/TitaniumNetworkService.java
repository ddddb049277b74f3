/*
 * Implements NetworkService by running each unlock request on its own single-thread executor and
 * waiting for the result. start() and stop() manage a handler thread under lock, which unlock()
 * does not use. The reply is only logged, never returned to the caller.
 */
package com.norvevik.mobileaccesscore;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

class TitaniumNetworkService implements NetworkService{

    private final Object lock = new Object();
    private HandlerThread thread;
    private Handler handler;

    @Override
    public void start() {
        synchronized (lock) {
            thread = new HandlerThread("network_service", Thread.MAX_PRIORITY);
            thread.start();
            handler = new Handler(thread.getLooper());
            OpenpathLogging.d("TitaniumNetworkService started");
        }
    }

    @Override
    public void stop() {
        boolean result = false;
        synchronized (lock) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (thread != null) {
                // quitSafely returns false when the looper was already quitting; the result is
                // only logged. The fields are nulled afterwards so a repeated stop() does nothing
                // more.
                result = thread.quitSafely();
                thread.interrupt();
            }
            handler = null;
            thread = null;
        }
        OpenpathLogging.d("TitaniumNetworkService closed " + result);
    }

    @Override
    public void unlock(String region, int acuId, ArrayList<Double> locations, String bearerToken) {
        ApiResponse response = null;
        try {
            OzoneApiClient client = new OzoneApiClient();
            String url = client.buildUrl(region, acuId);
            JSONObject request = client.buildLocationBody(locations);
            // A new executor per call gives each request a fresh thread named ozone_api.
            ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("ozone_api"));
            Future<ApiResponse> future = executor.submit(client.createRequestCallable(url, request, bearerToken));
            // The calling thread blocks here until the HTTP exchange finishes or fails.
            response = future.get();
            executor.shutdown();
        } catch (Exception e) {
            OpenpathLogging.e("got error ozoneUnlockApi", e);
        }
        // A response left null by any failure is logged as null.
        OpenpathLogging.d("response = " + response);
    }

    /**
     * Gives each worker thread the fixed name and the highest Java thread priority.
     */
    private class NamedThreadFactory implements ThreadFactory {
        private final String threadName;

        public NamedThreadFactory(String threadName) {
            this.threadName = threadName;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, threadName);
            t.setPriority(Thread.MAX_PRIORITY);
            return t;
        }
    }
}
