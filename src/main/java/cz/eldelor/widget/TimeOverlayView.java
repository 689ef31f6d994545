/*
 * Draws one gradient-filled band whose right edge sits at the scaled position of the time elapsed
 * since startTime, moved left by the current scroll. Callers must assign shader, paint, matrix,
 * startTime, zoom and overlayWidth before the first draw. setScroll stores the scroll and redraws
 * the view.
 */
package cz.eldelor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cz.eldelor.util.EpgUtil;

public class TimeOverlayView extends View {
    
    public LinearGradient shader;
    public Paint paint;
    public Matrix matrix;
    public int overlayWidth;
    public long startTime;
    public int zoom;
    
    private int scrollOffset;
    
    public TimeOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimeOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeOverlayView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // calculate the offset
        long offset = EpgUtil.toMinutesScaled(System.currentTimeMillis() / 1000 - startTime, zoom) - overlayWidth;
        offset -= scrollOffset;
        // The shader is moved by the same offset so the gradient lines up with the band rather
        // than with the view's left edge. Example: a scaled value of 500, overlayWidth 100 and
        // scroll 150 give offset 250 and a band from 250 to 350.
        matrix.setTranslate(offset, 0);

        // apply the matrix to the shader and set it to our paint
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);

        // draw our rectangle with our gradient
        canvas.drawRect(offset, 0, offset + overlayWidth, getHeight(), paint);
    }

    public void setScroll(int scroll) {
        scrollOffset = scroll;
        invalidate();
    }

}
