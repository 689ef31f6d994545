/*
 * Redraws an image with rounded corners onto a new transparent bitmap of the same size. It does
 * this by filling a rounded rectangle with a paint whose shader samples the source. The source is
 * recycled afterwards, because the returned bitmap is a different one.
 */
package cz.eldelor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * PicassoのTransformation定義 画像の角を丸くするアレ
 */
public class RoundedTransformation implements Transformation {
    /**
     * Corner radius in pixels, used for both the x and y radius.
     */
    private final int radius;
    /**
     * Always 0 here, so the rounded rectangle spans the full bitmap.
     */
    private final int margin;

    public RoundedTransformation(final int radius) {
        this.radius = radius;
        this.margin = 0;
    }

    @Override public final Bitmap transform(final Bitmap source) {
        // インスタンス 各種設定
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // With the bitmap shader, any shape drawn with this paint is filled with the source pixels
        // at the same coordinates. Drawing a rounded rectangle therefore copies the image clipped
        // to rounded corners. Anti-aliasing smooths the curved edges.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // 貼り付けていくキャンバス作成
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap starts fully transparent, so the cut-off corners stay
        // transparent.
        Canvas canvas = new Canvas(output);


        // キャンバスに角丸の画像を描く
        canvas.drawRoundRect(
                new RectF(this.margin, this.margin, source.getWidth() - this.margin, source.getHeight() - this.margin),
                this.radius,
                this.radius,
                paint
        );


        // 元のビットマップを解放
        if (source != output) {
            source.recycle();
        }

        return output;
    }

    @Override public final String key() {
        // Both radius and margin go into the cache key.
        return "rounded(radius=" + this.radius + ", margin=" + this.margin + ")";
    }
}
