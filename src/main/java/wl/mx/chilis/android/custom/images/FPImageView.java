/*
 * A network image view whose instances all share one static request queue, memory cache, disk
 * cache and image loader. init builds these lazily and clear tears them down. A load rewrites the
 * URL to suit the view's size. If the view has no size yet, the URL is parked and retried from
 * onLayout. With the MATRIX scale type, the drawable is rescaled to the view width whenever the
 * frame or the drawable changes. loadUrl hides the view and skips the load when the configuration
 * turns image downloads off.
 */
package wl.mx.chilis.android.custom.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.io.File;

import wl.mx.chilis.android.net.filters.MatchAllFilter;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.ImageUtils;

public class FPImageView extends NetworkImageView {
	private static final String DEFAULT_CACHE_DIR = "hellofood";

	private static final int PLACEHOLDER                     = android.R.color.transparent;
	private String mBasicUrl;

	/**
	 * These four fields are static, so every instance uses the same objects until clear resets
	 * them.
	 */
	private static RequestQueue mImagesQueue;
	private static ImageLoader.ImageCache mCache;
	private static DiskBitmapCache mDiskCache;
	private static ImageLoader mImageLoader;

	public interface ImageListener {
		void onCachedImageLoaded(Bitmap image, String url, ImageLoader loader);
	}

	/**
	 * Each piece is built only while null, so repeated calls keep the existing objects. The disk
	 * cache comes first because the queue is built on it, and the queue comes before the loader.
	 */
	public static void init(Context context) {
		if (mDiskCache == null) {
			File diskCacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
			
			if (!diskCacheDir.exists()) {
				diskCacheDir.mkdir();
			}
			mDiskCache = new DiskBitmapCache(diskCacheDir);
		}

		if (mImagesQueue == null) {
			mImagesQueue = Volley.newRequestQueue(context.getApplicationContext(), null, mDiskCache);
		}

		if (mCache == null) {
			mCache = new FPImageCache();
		}

		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(mImagesQueue, mCache);
		}
	}

	public static void clear() {
		if (mImagesQueue != null) {
			// Pending requests are cancelled before the queue stops. Setting the fields to null
			// lets the next init or getter rebuild everything.
			mImagesQueue.cancelAll(new MatchAllFilter());
			mImagesQueue.stop();
			mCache = null;
		}

		mDiskCache = null;
		mImageLoader = null;
		mImagesQueue = null;
	}

	public FPImageView(Context context) {
		this(context, null);
	}

	public FPImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FPImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		setDefaultImageResId(PLACEHOLDER);
	}

	protected void updateScaleMatrix(int imageWidth) {
		// This runs only with a positive width, a drawable of known width and the MATRIX scale
		// type. For example, a 600 px wide view showing a 300 px drawable is scaled by 2.0 from
		// the top-left corner.
		if (imageWidth > 0 && getDrawable() != null && getDrawable().getIntrinsicWidth() > 0 && getScaleType() == ScaleType.MATRIX) {
			final Matrix matrix = new Matrix();
			
			matrix.set(getImageMatrix());
			
			final float ratio = imageWidth / (float) getDrawable().getIntrinsicWidth();
			matrix.setScale(ratio, ratio, 0, 0);
			setImageMatrix(matrix);
		}
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// The new width r - l is used because getWidth still returns the old width until super
		// applies the frame.
		updateScaleMatrix(r - l);
		return super.setFrame(l, t, r, b);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The new drawable may have a different intrinsic width, so the scale is worked out again
		// against the current width.
		updateScaleMatrix(getWidth());
	}

	public void loadUrl(String url) {
		loadUrl(url, PLACEHOLDER);
	}

	/**
	 * This skips the configuration check, so the image loads and the view's visibility is left
	 * unchanged.
	 */
	public void forceLoadUrl(final String url) {
		setDefaultImageResId(PLACEHOLDER);
		loadImageIfPossible(url);
	}

	public void loadUrl(String url, int placeholderRes) {
		if (ConfigurationStore.shouldDownloadImagesConfiguration()) {
			setVisibility(View.VISIBLE);
			setDefaultImageResId(placeholderRes);
			loadImageIfPossible(url);
		} else {
			setVisibility(View.GONE);
		}
	}

	private void loadImageIfPossible(String url) {
		String imgUrl = null;
		
		// Cleared on every attempt, so onLayout does not retry a stale parked URL.
		mBasicUrl = null;
		
		if (url != null) {
			imgUrl = getOptimisedUrl(url);
			
			// A null optimised URL means the view has no usable size yet, so the raw URL is kept
			// for onLayout to retry.
			if (imgUrl == null) {
				mBasicUrl = url;
			} else {
				setImageUrl(imgUrl, getImageLoader(), true);
			}
		} else {
			// A null URL still goes to NetworkImageView, which then shows the default image.
			setImageUrl(imgUrl, getImageLoader(), true);
		}
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader, boolean shouldCache) {
		super.setImageUrl(url, imageLoader, shouldCache);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Retries on each layout pass until getOptimisedUrl can produce a URL.
		if (mBasicUrl != null) {
			loadImageIfPossible(mBasicUrl);
		}
	}

	private String getOptimisedUrl(String url) {
		String optimised = null;
		
		if (url != null) {
			int w = getWidth();
			int h = getHeight();
			boolean shouldSetDefaults;
			
			boolean withSpecWidth  = false;
			boolean withSpecHeight = false;
			
			if (getLayoutParams() != null) {
				withSpecWidth  = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
				withSpecHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			
			// A URL is held back only when both sides are zero and the view is not wrap_content on
			// both axes. A zero-size view that wraps both ways still loads, at full display size.
			shouldSetDefaults = w == 0 && h == 0 && !(withSpecWidth && withSpecHeight);
			
			if (!shouldSetDefaults) {
				
				// A zero side falls back to the display size. For example, a view 300 px wide with
				// height 0 asks for 300 by the screen height.
				if (w == 0) {
					w = getResources().getDisplayMetrics().widthPixels;
				}
				
				if (h == 0) {
					h = getResources().getDisplayMetrics().heightPixels;
				}
				
				optimised = ImageUtils.getOptimizedUrl(url, getContext(), w, h);
			}
		}
		
		return optimised;
	}

	private ImageLoader getImageLoader() {
		// Rebuilds the shared objects after clear, using the application context.
		if (mImageLoader == null) {
			FPImageView.init(getContext().getApplicationContext());
		}
		
		return mImageLoader;
	}

	protected ImageLoader.ImageCache getImageCache() {
		if (mCache == null) {
			FPImageView.init(getContext());
		}
		
		return mCache;
	}

	protected DiskBitmapCache getDiskCache() {
		if (mDiskCache == null) {
			FPImageView.init(getContext());
		}
		
		return mDiskCache;
	}	
}
