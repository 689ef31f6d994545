/*
 * A CheckedTextView that can serve as a Picasso load target. Each callback shows the placeholder,
 * the error image or the loaded bitmap as the left compound drawable at its intrinsic size, and
 * leaves the top, right and bottom slots empty.
 */
package cz.eldelor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class DrawableCheckedTextView extends CheckedTextView implements Target {
    public DrawableCheckedTextView(Context context) {
        super(context);
    }

    public DrawableCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The bitmap is wrapped with this view's Resources so the drawable takes the display
        // density when it is sized.
        setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
    }

    @Override
    public final void onBitmapFailed(Drawable drawable) {
        // A null drawable simply clears the left slot.
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public final void onPrepareLoad(Drawable drawable) {
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
}
