/*
 * Declares service control: start or restart with a listener, stop, and send info to a topic.
 */
package com.norvevik.mobileaccesscore;

import android.content.Context;

interface ServiceControl {
    void send(String topic, AccessCore.Info info);

    void stop();

    void start(Context context, AccessCore.Listener listener);

    void restart(Context context, AccessCore.Listener listener);
}
