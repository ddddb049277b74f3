// Working replacement of TrueTime (network time): commons-net's NTP client asks the host named by the system
// property "truetime.ntp.host" (default pool.ntp.org); offline, initialize throws IOException.
package com.instacart.library.truetime;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class TrueTime {
    private static volatile Long offset;
    private int serverResponseDelayMax = 750;

    /**
     * Each call returns a new instance, whereas the library's build returns one shared instance;
     * here only the static offset carries over between calls.
     */
    public static TrueTime build() {
        return new TrueTime();
    }

    public TrueTime withServerResponseDelayMax(int millis) {
        serverResponseDelayMax = millis;
        return this;
    }

    public void initialize() throws IOException {
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(serverResponseDelayMax);
        try {
            client.open();
            TimeInfo info = client.getTime(InetAddress.getByName(System.getProperty("truetime.ntp.host", "pool.ntp.org")));
            info.computeDetails();
            if (info.getOffset() == null || info.getDelay() == null || info.getDelay() > serverResponseDelayMax) {
                throw new IOException("no usable NTP answer");
            }
            offset = info.getOffset();
        } finally {
            client.close();
        }
    }

    public static Date now() {
        Long o = offset;
        if (o == null) {
            throw new IllegalStateException("TrueTime was not initialized");
        }
        return new Date(System.currentTimeMillis() + o);
    }
}
