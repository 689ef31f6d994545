/*
 * Draws the source image onto a new bitmap of the same size, then paints a filled pie wedge over
 * it in the progress color. The wedge covers the part of the circle after the current progress
 * angle. The source is always recycled, because the returned bitmap is always new.
 */
package cz.eldelor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

public class ProgressTransformation implements Transformation {
    /**
     * Stored in degrees. The constructor takes a fraction, so 0.25 becomes 90.
     */
    private float progressAngle;
    private Paint imagePaint;
    private Paint progressPaint;

    public ProgressTransformation(int progressColor, float progressAngle) {
        this.progressAngle = progressAngle * 360f;
        this.imagePaint = new Paint();
        this.progressPaint = new Paint();
        this.progressPaint.setColor(progressColor);
    }

    @Override public final Bitmap transform(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Half the difference between height and width. It is used to widen the arc rectangle
        // horizontally.
        float move = (h - w) / 2.0f; // 縦横の差の半分だけ横に広げる

        Bitmap canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);

        // 扇が画像全体を覆うように大きめの矩形を取る
        RectF arcRectF = new RectF(
                -move - h,
                -h,
                w + move + h,
                h * 2
        );

        // 画像
        canvas.drawBitmap(bitmap, 0, 0, this.imagePaint);

        // 再生中扇
        canvas.drawArc(arcRectF, this.progressAngle - 90f, 360f - this.progressAngle, true, this.progressPaint);

        bitmap.recycle();

        return canvasBitmap;
    }

    @Override public final String key() {
        // The key carries the angle in degrees, so each progress value is cached separately.
        return "ProgressTransformation-" + this.progressAngle;
    }
}
