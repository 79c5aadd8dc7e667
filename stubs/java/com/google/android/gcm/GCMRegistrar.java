// Stand-in for the GCM client library (com.google.android.gcm; no registry here serves it, and no push service runs here).
package com.google.android.gcm;

import android.content.Context;

/** Keeps the registration id that a registration answer gave; register asks no push service. */
public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** No push service runs here, so there is nothing to check on the device. */
    public static void checkDevice(Context context) {
    }

    /** The manifest's receiver and service are declared by the app; nothing is checked here. */
    public static void checkManifest(Context context) {
    }

    /** The id kept from the last registration answer, or "" when there is none. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    /** A real client would ask the push service; its answer would arrive as a REGISTRATION intent. */
    public static void register(Context context, String... senderIds) {
    }

    static void setRegistrationId(Context context, String registrationId) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(PROPERTY_REG_ID, registrationId).commit();
    }
}
