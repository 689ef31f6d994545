// Stand-in for libvlc's platform helper (the video decoder library can't be had here).
package org.videolan.libvlc;

import android.os.Build;

public final class LibVlcUtil {

    private LibVlcUtil() {
    }

    public static boolean isLolliPopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
