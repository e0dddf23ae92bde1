/*
 * Stand-in for the crash-reporting service's Fabric entry point, which no package registry
 * serves: it only lets MainActivity start. Nothing is reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics kit) {
    }
}
