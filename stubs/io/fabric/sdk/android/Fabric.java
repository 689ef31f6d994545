// Stand-in for Fabric's entry point (a crash-report service that can't be had here): it accepts the
// kits the app hands it and does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
