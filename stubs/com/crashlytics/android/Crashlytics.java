// Stand-in for Crashlytics (a crash-report service that can't be had here): it accepts the calls and
// sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void setString(String key, String value) {
    }
}
