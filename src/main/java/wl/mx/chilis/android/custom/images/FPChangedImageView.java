package wl.mx.chilis.android.custom.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * Image view that shows a changed copy of every bitmap it is given; subclasses decide the change.
 */
public abstract class FPChangedImageView extends FPImageView {

	public FPChangedImageView(Context context) {
		this(context, null);
	}

	public FPChangedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FPChangedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap clears the image without reaching changeBitmap, so subclasses only ever
		// receive a non-null bitmap.
		super.setImageBitmap(bm != null ? changeBitmap(bm) : null);
	}

	/**
	 * Whatever this returns is what the view shows.
	 */
	protected abstract Bitmap changeBitmap(Bitmap bitmap);
}
