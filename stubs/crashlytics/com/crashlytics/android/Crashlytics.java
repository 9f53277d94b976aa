package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit of the Fabric SDK, which no repository serves any more: it
 * collects and sends no crash reports.
 */
public class Crashlytics extends Kit {
}
