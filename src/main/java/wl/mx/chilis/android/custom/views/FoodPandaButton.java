/*
 * A button that translates its initial text and hint, takes its typeface from assets and offers
 * setters by resource id for its text and error. TranslationUtils receives listeners that rewrite
 * the text, hint or error when a translated string arrives later. The font comes from the
 * custom_font attribute, or falls back to Roboto Regular.
 */
package wl.mx.chilis.android.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.TypefaceFactory;

/**
 * Reused button with custom font.
 */
public class FoodPandaButton extends Button {
    /**
     * Initialized before any constructor body runs, so checkInitialText can pass it along.
     */
    private TranslationUtils.TranslationListener mTextTranslationListener = new TranslationUtils.TranslationListener() {
        @Override
        public void onStringTranslated(String newString) {
            setText(newString);
        }
    };

    private TranslationUtils.TranslationListener mHintTranslationListener = new TranslationUtils.TranslationListener() {
        @Override
        public void onStringTranslated(String newString) {
            setHint(newString);
        }
    };

	public FoodPandaButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        // Runs after super, so the XML text and hint are in place before translation.
        checkInitialText();
        setCustomFont(context, attrs);
	}

	public FoodPandaButton(Context context, AttributeSet attrs) {
		super(context, attrs);
        checkInitialText();
        setCustomFont(context, attrs);
	}

	public FoodPandaButton(Context context) {
		super(context);
        checkInitialText();
        // No attributes exist here, so the default asset is used directly.
        setCustomFont(context, "fonts/Roboto-Regular.ttf");
	}

    private void checkInitialText() {
        CharSequence initialText = getText();
        CharSequence initialHint = getHint();

        // Empty text is skipped.
        if (!TextUtils.isEmpty(initialText)) {
            String translatedString = TranslationUtils.getInstance().getTranslatedString(getContext(), mTextTranslationListener, initialText.toString());
            // The text is replaced only if translation changed it.
            if (!TextUtils.equals(initialText, translatedString)) {
                setText(translatedString);
            }
        }

        if (!TextUtils.isEmpty(initialHint)) {
            String translatedString = TranslationUtils.getInstance().getTranslatedString(getContext(), mHintTranslationListener, initialHint.toString());
            if (!TextUtils.equals(initialHint, translatedString)) {
                setHint(translatedString);
            }
        }
    }

	private void setCustomFont(Context ctx, AttributeSet attrs) {
		// Treats the first custom_font value as an asset path; null selects Roboto Regular.
		TypedArray array = ctx.obtainStyledAttributes(attrs, R.styleable.custom_font);
		String customFont = array.getString(0);

		if (customFont != null) {
			setCustomFont(ctx, customFont);
		} else {
			setCustomFont(ctx, "fonts/Roboto-Regular.ttf");
		}
		// Recycling returns the TypedArray to the framework after use.
		array.recycle();
	}

	public void setError(int resId) {
		String error = TranslationUtils.getInstance().loadString(getContext(), null, mErrorMessageListener, resId);
		// Shows the loaded string now; the error listener can replace it when a translation is
		// delivered.
		setError(error);
	}

	public boolean setCustomFont(Context ctx, String asset) {
		Typeface tf = TypefaceFactory.getInstance().getFont(ctx, asset);
		setTypeface(tf);

		// Returns true no matter which typeface was found.
		return true;
	}

    public void setCustomText(int resId) {
        // Removing the text listener first keeps a late translation of the initial text from
        // overwriting the new value.
        TranslationUtils.getInstance().removeListener(this, mTextTranslationListener);
        TranslationUtils.getInstance().loadString(getContext(), this, null, resId);
    }

    public void setCustomText(int resId, Object... args) {
        TranslationUtils.getInstance().removeListener(this, mTextTranslationListener);
        // The varargs go to loadString with the resource id.
        TranslationUtils.getInstance().loadString(getContext(), this, null, resId, args);
    }

    /**
     * Declared last, but field initializers still run before constructor bodies, so this listener
     * exists whenever setError(int) is called.
     */
    private TranslationUtils.TranslationListener mErrorMessageListener = new TranslationUtils.TranslationListener() {
        @Override
        public void onStringTranslated(String newString) {
            setError(newString);
        }
    };
}
