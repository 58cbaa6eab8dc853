/*
 * Stand-in for the Crashlytics crash-reporting kit (not served by the registries here): a kit
 * object that Fabric.with takes. It reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
