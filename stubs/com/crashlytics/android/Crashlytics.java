/*
 * Stand-in for the crash-reporting service's Crashlytics kit, which no package registry serves:
 * MainActivity only creates it and hands it to Fabric.with.
 */
package com.crashlytics.android;

public class Crashlytics {
}
