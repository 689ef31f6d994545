package cz.eldelor.player;

import java.util.Map;

/**
 * What the player reports to its screen. All calls come on the main thread.
 */
public interface HlsPlayerEventListener {

    /** Opening the stream or buffering. */
    void showProgress();

    /** Playback started or resumed: the play/pause control now offers pause. */
    void onPlaybackStarted();

    /** Playback paused: the play/pause control now offers play. */
    void onPlaybackStopped();

    /**
     * Called about every second while a stream is open, and when playback starts.
     *
     * @param paused               playback is paused
     * @param time                 playing time in ms since the current stream started
     * @param length               length of the playlist window in ms (0 until known)
     * @param streamStart          playlist time in ms of the stream's first data, -1 until known
     * @param windowEnd            playlist time in ms where the window ends
     * @param audioTracks          audio tracks by id, "Disable" under -1 (empty until known)
     * @param currentAudioTrack    id of the selected audio track
     * @param subtitleTracks       subtitle tracks by id, "Disable" under -1 (empty until known)
     * @param currentSubtitleTrack id of the selected subtitle track, -1 for none
     * @param bitrates             bitrates of the variants, ascending (null until known)
     * @param bitrateIndex         index of the variant playing
     * @param qualityForced        the variant was forced rather than chosen by bandwidth
     */
    void updateTrackMenus(boolean paused, long time, long length, long streamStart, long windowEnd,
                          Map<Integer, String> audioTracks, int currentAudioTrack,
                          Map<Integer, String> subtitleTracks, int currentSubtitleTrack,
                          int[] bitrates, int bitrateIndex, boolean qualityForced);

    /** The stream could not be played. */
    void onPlaybackFailed();

    /** Playback was stopped on request (back): the screen may close now. */
    void onCloseRequested();

    /** The stream came to its end: the screen may close now. */
    void onExitRequested();
}
