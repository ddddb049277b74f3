// Working replacement of the mobile access core's shared types: the region an unlock goes to, and the listener
// through which the foreground service reports to the core.
package com.norvevik.mobileaccesscore;

import org.json.JSONObject;

final class AccessCore {
    private AccessCore() {
    }

    static final class Info {
        final String region;

        Info(String region) {
            this.region = region;
        }
    }

    interface Listener {
        void onEvent(JSONObject event);

        void onBluetoothError(int errorCode, String message);
    }
}
