package wl.mx.chilis.android.custom.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * Shows a blurred copy of the loaded image (a box blur over a reduced copy).
 */
public class FPBlurredImageView extends FPChangedImageView {
	/**
	 * The blur runs on a quarter-size copy, which cuts the work 16-fold. For example, 400x300 is
	 * blurred at 100x75 and scaled back up, and the upscale softens it further.
	 */
	private static final int SCALE = 4;
	private static final int RADIUS = 4;

	public FPBlurredImageView(Context context) {
		this(context, null);
	}

	public FPBlurredImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FPBlurredImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected Bitmap changeBitmap(Bitmap bitmap) {
		// At least 1 pixel, so a bitmap narrower or shorter than SCALE still gets a valid size.
		int w = Math.max(1, bitmap.getWidth() / SCALE);
		int h = Math.max(1, bitmap.getHeight() / SCALE);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
		int[] pixels = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		// Two passes, rows then columns, make a square box blur.
		pixels = blur(blur(pixels, w, h, 1, w), w, h, w, 1);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return Bitmap.createScaledBitmap(result, bitmap.getWidth(), bitmap.getHeight(), true);
	}

	/**
	 * Averages each pixel with its RADIUS neighbours along one direction: step is the distance
	 * between neighbours and lineStep the distance between lines.
	 */
	private static int[] blur(int[] in, int w, int h, int step, int lineStep) {
		int[] out = new int[in.length];
		// A step of 1 means rows, h lines of w pixels; otherwise it means columns, w lines of h
		// pixels.
		int lines = step == 1 ? h : w;
		int length = step == 1 ? w : h;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges, so it holds up to 2*RADIUS+1 = 9 pixels, but
				// only 5 at the first pixel of a line.
				for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
					int c = in[start + k * step];
					// The unsigned shift keeps alpha within 0..255 even when its top bit is set.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				// Integer averages truncate, so each channel stays within 0..255 and fits back
				// into its byte.
				out[start + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
		return out;
	}
}
