/*
 * Letterboxes an image onto a canvas of a fixed width and height that is filled with a background
 * color. The image is scaled uniformly so that it, plus the margin on each side, fits the canvas,
 * and it is then centered. The scale can be above 1, so small images are enlarged. The source
 * bitmap is recycled and the new canvas bitmap is returned, as Picasso's Transformation contract
 * requires when a new bitmap is produced.
 */
package cz.eldelor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Fillつまり適正化用,縦横比を変えずに指定サイズに収める
 */
public class FillTransformation implements Transformation {

    /**
     * Target canvas size in pixels. The margin is reserved on every side of the image before
     * scaling.
     */
    private int width;
    private int height;
    private int margin;
    private int backgroundColor;

    public FillTransformation(int width, int height, int margin, int backgroundColor) {
        this.width = width;
        this.height = height;
        this.margin = margin;
        this.backgroundColor = backgroundColor;
    }

    @Override public final Bitmap transform(Bitmap bitmap) {
        Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawColor(backgroundColor);

        // スケールレート決め
        float scaleRate = Math.min(
                (float) this.height / (float) (bitmap.getHeight() + this.margin * 2),
                (float) this.width / (float) (bitmap.getWidth() + this.margin * 2)
        );

        // スケールレートから拡大サイズ
        float newWidth = bitmap.getWidth() * scaleRate;
        float newHeight = bitmap.getHeight() * scaleRate;

        // 拡大したサイズからキャンバスの座標とる
        float left = (this.width - newWidth) / 2;
        float top = (this.height - newHeight) / 2;
        // Mirroring left and top makes the destination rectangle exactly newWidth by newHeight.
        float right = this.width - left;
        float bottom = this.height - top;
        // 描画先の矩形
        RectF rectF = new RectF(left, top, right, bottom);

        // 貼る
        canvas.drawBitmap(
                bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                rectF,
                null
        );

        // canvasBitmap is always freshly created, so the source is recycled here.
        if (bitmap != canvasBitmap) {
            bitmap.recycle();
        }

        return canvasBitmap;
    }

    /**
     * Every constructor argument is part of the key, so Picasso caches each combination of size,
     * margin and color separately.
     */
    @Override public final String key() {
        return "FillTransformation-" + width + "-" + height + "-" + margin + "-" + backgroundColor;
    }
}
