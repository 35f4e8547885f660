/*
 * Draws an optional inner drawable over the full bounds and then the text centred on top of it.
 * Each setter updates the paint or state and calls invalidateSelf. The inner drawable gets the
 * bounds when it is set and again on each bounds change, so it always fills this drawable. The
 * intrinsic size comes from the inner drawable, or is 32 dp when that drawable has none.
 */
package wl.mx.chilis.android.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Menu icon that draws an additional drawable (the basket) with a short text, the item count,
 * centred on top of it. The checked state is passed to that drawable as state_checked.
 */
public class TextDrawable extends Drawable {
	private static final float TEXT_SIZE_SP = 12;
	private static final float SIZE_DP = 32;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mSize;
	private Drawable mAdditionalDrawable;
	/**
	 * Never null: setText turns null into an empty string, so drawText always gets a string.
	 */
	private String mText = "";

	public TextDrawable(Context context) {
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics()));
		mSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SIZE_DP,
				context.getResources().getDisplayMetrics());
	}

	public void setTextColor(int color) {
		mPaint.setColor(color);
		invalidateSelf();
	}

	public void setTypeface(Typeface typeface) {
		mPaint.setTypeface(typeface);
		invalidateSelf();
	}

	public void setText(String text) {
		mText = text != null ? text : "";
		invalidateSelf();
	}

	public void setAdditionalDrawable(Drawable drawable) {
		mAdditionalDrawable = drawable;
		if (drawable != null) {
			// Copies the current bounds, because onBoundsChange only runs when the bounds change
			// later.
			drawable.setBounds(getBounds());
		}
		invalidateSelf();
	}

	public void setChecked(boolean checked) {
		if (mAdditionalDrawable != null) {
			// The empty array clears state_checked, so a state-list drawable goes back to its
			// default item.
			mAdditionalDrawable.setState(checked ? new int[] { android.R.attr.state_checked } : new int[0]);
		}
		invalidateSelf();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		if (mAdditionalDrawable != null) {
			mAdditionalDrawable.setBounds(bounds);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		if (mAdditionalDrawable != null) {
			mAdditionalDrawable.draw(canvas);
		}
		// Puts the text's vertical middle on the centre. With ascent −11 and descent 3, (3 − 11) /
		// 2 = −4, so the baseline is centreY + 4.
		float y = bounds.exactCenterY() - (mPaint.descent() + mPaint.ascent()) / 2;
		canvas.drawText(mText, bounds.exactCenterX(), y, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		// Falls back to mSize when there is no inner drawable or its width is not positive (−1
		// means it has no intrinsic size).
		return mAdditionalDrawable != null && mAdditionalDrawable.getIntrinsicWidth() > 0 ? mAdditionalDrawable.getIntrinsicWidth() : mSize;
	}

	@Override
	public int getIntrinsicHeight() {
		return mAdditionalDrawable != null && mAdditionalDrawable.getIntrinsicHeight() > 0 ? mAdditionalDrawable.getIntrinsicHeight() : mSize;
	}

	/**
	 * Alpha and the colour filter change only the text paint; the inner drawable is left as it is.
	 */
	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
