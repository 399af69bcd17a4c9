// Stand-in for Google Cloud Messaging: register() hands out a new made-up registration id each call.
// GoogleCloudMessaging.failNext(n), a test's or run's own call, makes the next n registrations fail as
// when the device is offline.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static int failures;

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public static synchronized void failNext(int times) {
        failures = times;
    }

    /**
     * Sender ids are ignored here.
     */
    public String register(String... senderIds) throws IOException {
        synchronized (GoogleCloudMessaging.class) {
            if (failures > 0) {
                failures--;
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        }
        return "gcm-" + UUID.randomUUID();
    }
}
