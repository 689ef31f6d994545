package cz.eldelor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar custom widget that gives access to its {@link #thumb} {@link android.graphics.drawable.Drawable} in order to
 * modify its appearance.
 */
public class CustomSeekBar extends SeekBar {

    /**
     * Has no initializer, so a value assigned by setThumb during the superclass constructor is
     * kept.
     */
    Drawable thumb;

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stores exactly what is passed, including null, so getSeekBarThumb returns the last value
     * set.
     */
    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        this.thumb = thumb;
    }

    public Drawable getSeekBarThumb() {
        return this.thumb;
    }

}
