// Stand-in for the patched Volley's NetworkImageView (adds setImageUrl(String, ImageLoader, boolean)); loads through the served ImageLoader.
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

public class NetworkImageView extends ImageView {
	private String mUrl;
	private ImageLoader mImageLoader;
	private int mDefaultImageId;
	private ImageLoader.ImageContainer mContainer;

	/**
	 * Only this constructor exists here; Volley's class also has the two-argument one that XML
	 * inflation calls, so inflating this stub fails.
	 */
	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The served ImageLoader always keeps what it loads in its ImageCache, so shouldCache can't
	 * change that here.
	 */
	public void setImageUrl(String url, ImageLoader imageLoader, boolean shouldCache) {
		mUrl = url;
		mImageLoader = imageLoader;
		loadImageIfNecessary();
	}

	public void setDefaultImageResId(int defaultImage) {
		mDefaultImageId = defaultImage;
	}

	/** Shows the default image until the bitmap comes, and on error. */
	private void loadImageIfNecessary() {
		if (mContainer != null && mUrl != null && mUrl.equals(mContainer.getRequestUrl())) {
			return;
		}
		if (mContainer != null) {
			mContainer.cancelRequest();
			mContainer = null;
		}
		showDefaultImage();
		if (TextUtils.isEmpty(mUrl) || mImageLoader == null) {
			return;
		}
		mContainer = mImageLoader.get(mUrl, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					setImageBitmap(response.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				showDefaultImage();
			}
		});
	}

	private void showDefaultImage() {
		if (mDefaultImageId != 0) {
			setImageResource(mDefaultImageId);
		} else {
			setImageBitmap(null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Reloads a view that was detached and attached again.
		loadImageIfNecessary();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mContainer != null) {
			mContainer.cancelRequest();
			setImageBitmap(null);
			mContainer = null;
		}
		super.onDetachedFromWindow();
	}
}
