package cz.eldelor.player;

import android.view.SurfaceView;

/**
 * The screen the player shows its video on.
 */
public interface VideoDisplay {

    SurfaceView getSurfaceView();

    double getDisplayWidth();

    double getDisplayHeight();

    boolean isPortrait();
}
