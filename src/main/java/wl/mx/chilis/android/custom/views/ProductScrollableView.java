/*
 * A stretchable header that stacks a sharp image, a blurred copy, a fixed overlay and a centred
 * rounded thumbnail fed from one URL. A scroll host passes drag deltas to onTranslationY, which
 * grows the view's height by mCurrentTranslateY, fades the upper layers and, through drawChild,
 * keeps the images clipped and vertically centred. A one-shot pre-draw listener records the
 * laid-out height, and no resizing happens until it has run. closeView animates the stretch back
 * to zero, and onTouch stops that animation.
 */
package wl.mx.chilis.android.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.images.FPBlurredImageView;
import wl.mx.chilis.android.custom.images.FPImageView;
import wl.mx.chilis.android.custom.images.FPRoundedImageView;

public class ProductScrollableView extends RelativeLayout {

	/**
	 * Stays -1 until the pre-draw listener records the real height; setCurrentTranslateY only
	 * resizes once this is at least zero.
	 */
	private int mInitialHeight = -1;
	private float mCurrentTranslateY = 0;
	private int mMaxTranslateRoundImage = 0;
	/**
	 * Starts as the screen height, then the pre-draw listener subtracts the initial height, so it
	 * becomes the extra stretch needed to fill the screen.
	 */
	private int mMinTranslateHeight = 0;
	
	private ImageView mTransparentLayer;
	private FPBlurredImageView mBlurredImage;
	private FPRoundedImageView mRoundedImage;
	private FPImageView mNormalImage;
	
	private int mImagePadding;
	
	public ProductScrollableView(Context context) {
		super(context);
		
		addImageViews(context);
		
		getViewTreeObserver().addOnPreDrawListener(new SwipeViewPreDrawListener());
	}

	public ProductScrollableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		addImageViews(context);
		
		getViewTreeObserver().addOnPreDrawListener(new SwipeViewPreDrawListener());
	}

	public ProductScrollableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
		addImageViews(context);
		
		getViewTreeObserver().addOnPreDrawListener(new SwipeViewPreDrawListener());
	}

	private void addImageViews(Context context) {
		mMaxTranslateRoundImage = (int) context.getResources().getDimension(R.dimen.max_translate_images);
		mMinTranslateHeight = getResources().getDisplayMetrics().heightPixels;
		
		// Children are not clipped to their own bounds, so the images that drawChild shifts and
		// clips itself can still draw outside those bounds.
		setClipChildren(false);
		
		// Normal Image
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		mNormalImage = new FPImageView(context);
		mNormalImage.setScaleType(ImageView.ScaleType.MATRIX);
		mNormalImage.setLayoutParams(params);
		addView(mNormalImage);
		
		// Blurred Image
		mBlurredImage = new FPBlurredImageView(context);
		mBlurredImage.setScaleType(ImageView.ScaleType.MATRIX);
		mBlurredImage.setLayoutParams(params);
		addView(mBlurredImage);
		
		// Transparent layer above the Blurred Image
		mTransparentLayer = new ImageView(context);
		mTransparentLayer.setScaleType(ImageView.ScaleType.FIT_XY);
		mTransparentLayer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTransparentLayer.setImageResource(R.drawable.transparent_layer);
		addView(mTransparentLayer);
		
		// Rounded Image
		mRoundedImage = new FPRoundedImageView(context);
		int vendorSize = (int) context.getResources().getDimension(R.dimen.vendor_header_height);
		params = new LayoutParams(vendorSize, vendorSize);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRoundedImage.setLayoutParams(params);
		addView(mRoundedImage);
	}

	public void setImageUrl(String imageUrl) {
		mNormalImage.loadUrl(imageUrl);
		mBlurredImage.loadUrl(imageUrl);
		mRoundedImage.loadUrl(imageUrl);
	}
	
	public boolean onTranslationY(int translateY, int currentScrollY) {
		boolean firesEvent = false;
		// Reacts only to pulling down while the host is scrolled to the top, or pushing up while
		// the view is already stretched.
		if ((translateY < 0 && currentScrollY <= 0) || (translateY > 0 && mCurrentTranslateY > 0)) {
			
			float newTranslateY = mCurrentTranslateY;
			if (mCurrentTranslateY > 0 && translateY < 0) {
				// Resistance grows as the view approaches its maximum height
				int maxHeight = getMaxHeight();
				float fraction = Math.abs(((float)mCurrentTranslateY) / ((float)(maxHeight-mInitialHeight)));
				if (fraction > 1) fraction = 1;
				// Pull-down resistance example: current 100, stretch room 400, fraction 0.25,
				// delta -20 gives 100 + 20 × 0.75 = 115.
				newTranslateY -= translateY * (1 - fraction);
			} else {
				newTranslateY -= translateY;
			}
			
			// Returns false when the drag is ignored or the offset was clamped at zero, and true
			// otherwise.
			firesEvent = setCurrentTranslateY(newTranslateY);
		}
		return firesEvent;
	}

	public void closeView() {
		if (mCurrentTranslateY != 0) {
			// Stops running nineoldandroids animations before the collapse starts, so another
			// animation cannot fight this one.
			ValueAnimator.clearAllAnimations();
			final ValueAnimator animator = ValueAnimator.ofInt((int) mCurrentTranslateY, 0);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setCurrentTranslateY((Integer) animation.getAnimatedValue());
				}
			});
			animator.setDuration(getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
			animator.start();
		}
	}

	public void onTouch() {
		// A new touch cancels any running collapse, so the user's drag takes over.
		ValueAnimator.clearAllAnimations();
	}
	
	private int getMaxHeight() {
		int maxHeight = getMaxHeightForView(mNormalImage, mInitialHeight);
		// The stretch limit is the scaled image height, but never less than the remaining
		// screen-filling stretch.
		if (maxHeight < mMinTranslateHeight) {
			maxHeight = mMinTranslateHeight;
		}
		return maxHeight;
	}
	
	private boolean setCurrentTranslateY(float translateY) {
		boolean ignoreEvent = true;
		
		// A negative offset is clamped to zero, and the false return value signals that the limit
		// was reached.
		if (translateY < 0) {
			translateY = 0;
			ignoreEvent = false;
		}
		
		if (mCurrentTranslateY != translateY) {
			
			mCurrentTranslateY = translateY; 
			
			if (mInitialHeight >= 0) {
				
				// Resize the component
				ViewGroup.LayoutParams params = getLayoutParams();
				// Height is the recorded initial height plus the offset. Setting the params
				// triggers a new layout.
				params.height = (int)(mInitialHeight + mCurrentTranslateY);
				setLayoutParams(params);
				
				// Alpha changes for the top part
				float alpha = calculateAlpha(translateY);
				ViewHelper.setAlpha(mBlurredImage, alpha);
				ViewHelper.setAlpha(mTransparentLayer, alpha);
				ViewHelper.setAlpha(mRoundedImage, alpha);
				
				invalidate();
			}
		}
		
		return ignoreEvent;
	}
	
	private int getMaxHeightForView(ImageView view, int defaultValue) {
		int maxHeight = defaultValue;
		
		if (view != null) {
			Drawable image = view.getDrawable();
			if (image != null) {
				Rect bounds = image.getBounds();
				Matrix imageMatrix = view.getImageMatrix();
				float[] matrix = new float[9];
				imageMatrix.getValues(matrix);
				// Drawable height times the matrix's Y scale gives the image's on-screen height.
				maxHeight = (int)((-bounds.top + bounds.bottom) * matrix[Matrix.MSCALE_Y]);
			}
		}
		
		return maxHeight;
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Saves the canvas so the clip and translation below apply only to this child.
		canvas.save();
		
		int mangoPadding = 0;
		int translateYValue = 0;
		
		if (child instanceof ImageView) {
			
			if (!(child instanceof FPRoundedImageView)) {
				float fraction = mCurrentTranslateY/mMaxTranslateRoundImage;
				float diff = 1-fraction;
				mangoPadding = (int)(mImagePadding * diff);
				
				// Once the offset passes mMaxTranslateRoundImage, diff goes negative, so the
				// padding is clamped at zero.
				if (mangoPadding < 0) mangoPadding = 0;

				// With mImagePadding 100 at half the maximum offset, the bottom 50 px are clipped
				// away.
				canvas.clipRect(0, 0, getWidth(), getHeight()-mangoPadding);
			}
			
			int maxHeight = getMaxHeightForView((ImageView)child, 0);
			int visibleRect = getHeight() - mangoPadding;
				
			if (!(child instanceof FPRoundedImageView)) {
				// Centres the image in the visible area. With a height of 300, padding 50 and an
				// image 400 tall, the shift is (250 - 400) / 2 = -75.
				translateYValue = (visibleRect - maxHeight)/2;
			}
			
			canvas.translate(0, translateYValue);
		}
		
		boolean firesEvent = super.drawChild(canvas, child, drawingTime);
		
		canvas.restore();
		
		return firesEvent;
	}
	
	private float calculateAlpha(float translateY) {
		// With a maximum of 200 and an offset of 50, alpha is 0.75. It reaches 0 at 200 and stays
		// between 0 and 1.
		float fraction = translateY/mMaxTranslateRoundImage;
		float normFraction = 1 - fraction;
		if (normFraction < 0) {
			normFraction = 0;
		} else if (normFraction > 1) {
			normFraction = 1;
		}
		return normFraction;
	}
	
	private class SwipeViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

		@Override
		public boolean onPreDraw() {
			mInitialHeight = getHeight();
			mMinTranslateHeight -= mInitialHeight;
			mImagePadding = mInitialHeight - (int) getContext().getResources().getDimension(R.dimen.vendor_header_image_size);
			// The listener removes itself so that it runs only once. Returning false cancels this
			// drawing pass.
			getViewTreeObserver().removeOnPreDrawListener(this);
			
			// Pending actions
			if (mCurrentTranslateY != 0) {
				setCurrentTranslateY(mCurrentTranslateY);
			}
			
			return false;
		}
		
	}

}
