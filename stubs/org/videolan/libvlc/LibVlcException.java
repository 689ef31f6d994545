// Stand-in for libvlc's error type (the video decoder library can't be had here): thrown when the
// decoder can't be set up.
package org.videolan.libvlc;

public class LibVlcException extends Exception {

    public LibVlcException(String message) {
        super(message);
    }
}
