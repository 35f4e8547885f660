/*
 * Turns each bitmap passed to the parent's changeBitmap hook into a circle cut from the image. The
 * circle is outlined with a white ring as wide as the separator height dimension. The result is
 * drawn into a new square ARGB bitmap that replaces the input, and null passes through unchanged.
 */
package wl.mx.chilis.android.custom.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import wl.mx.chilis.android.R;

public class FPRoundedImageView extends FPChangedImageView {
	private int mBorderWidth = (int) this.getResources().getDimension(R.dimen.separator_height);
	private int mBorderColor = this.getResources().getColor(android.R.color.white);
	/**
	 * Set from the first bitmap and then reused for every later one, whatever its size.
	 */
	private int mDiameter;

	public FPRoundedImageView(Context context) {
		this(context, null);
	}

	public FPRoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FPRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private Bitmap getRoundedImage(Bitmap bitmap) {
		if (bitmap != null) {

			if (mDiameter <= 0) {
				// Uses the smaller side of the bitmap, so a 200 x 150 image gives a diameter of
				// 150.
				mDiameter = Math.min(bitmap.getWidth(), bitmap.getHeight());
			}

			Bitmap roundedBitmap = Bitmap.createBitmap(mDiameter, mDiameter, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(roundedBitmap);

			Paint borderPaint = new Paint();

			borderPaint.setColor(mBorderColor);
			borderPaint.setStrokeWidth(mBorderWidth);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setAntiAlias(true);

			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(shader);

			// The clamped shader starts at the bitmap's origin, so the circle shows the top-left
			// area unscaled. With a diameter of 150, the circle has centre (75, 75) and radius 75.
			canvas.drawCircle(mDiameter / 2, mDiameter / 2, mDiameter /2, paint);
			// The radius shrinks by half the stroke width, so the stroke, which is centred on the
			// radius, ends at the bitmap's edge.
			canvas.drawCircle(mDiameter / 2, mDiameter / 2, (mDiameter - mBorderWidth) / 2, borderPaint);
			bitmap = roundedBitmap;
		}
		return bitmap;
	}

	@Override
	protected Bitmap changeBitmap(Bitmap bitmap) {
		return getRoundedImage(bitmap);
	}
}
