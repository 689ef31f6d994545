/*
 * Scales an image to a fixed pixel height while keeping its aspect ratio. Images that already have
 * that height are returned unchanged.
 */
package cz.eldelor.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class FixedHeightTransformation implements Transformation {

	private int height;

	public FixedHeightTransformation(int height) {
		this.height = height;
	}

	@Override public final Bitmap transform(Bitmap source) {
		float h = source.getHeight();
		if(h != this.height) {
			// The width follows the height ratio. For example, a 200x100 source with height 50
			// gives w = 0.5 * 200 = 100.
			int w = (int) (((float) this.height / h) * source.getWidth());
			Bitmap result = Bitmap.createScaledBitmap(source, w, this.height, false);
			// The source is recycled only when a scaled copy replaced it.
			source.recycle();
			source = result;
		}
		return source;
	}

	@Override public final String key() {
		return "fixed_height_transformation:" + height;
	}

}
