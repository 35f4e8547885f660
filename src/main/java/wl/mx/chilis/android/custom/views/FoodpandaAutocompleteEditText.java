/*
 * An AutoCompleteTextView that passes its text, hint and error messages through TranslationUtils
 * and takes its typeface from TypefaceFactory. Construction translates the text and hint already
 * set by the platform, then applies the custom_font attribute or Roboto Regular. Listener fields
 * receive translated strings and write them into the view. Both setCustomText overloads drop the
 * text listener before asking TranslationUtils to fill the view from a resource.
 */
package wl.mx.chilis.android.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.TranslationUtils.TranslationListener;
import wl.mx.chilis.android.utils.TypefaceFactory;

public class FoodpandaAutocompleteEditText extends AutoCompleteTextView {


	private TranslationListener mTextTranslationListener = new TranslationListener() {
		
		@Override
		public void onStringTranslated(String translatedString) {
			setText(translatedString);
		}
	};
	
	private TranslationListener mHintTranslationListener = new TranslationListener() {
		
		@Override
		public void onStringTranslated(String translatedString) {
			setHint(translatedString);
		}
	};
	
	private TranslationListener mErrorMessageListener = new TranslationListener() {
		
		@Override
		public void onStringTranslated(String translatedString) {
			setError(translatedString);
		}
	};

	/**
	 * With no attributes the font cannot come from XML, so Roboto Regular is applied directly.
	 */
	public FoodpandaAutocompleteEditText(Context context) {
		super(context);
		checkInitialText();
		setCustomFont(context, "fonts/Roboto-Regular.ttf");
	}

	public FoodpandaAutocompleteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		checkInitialText();
		setCustomFont(context, attrs);
	}

	public FoodpandaAutocompleteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		checkInitialText();
		setCustomFont(context, attrs);
	}

	/**
	 * Text is handled before hint. Each is translated only when non-empty and replaced only when
	 * the result differs, and its listener can overwrite it later.
	 */
	private void checkInitialText(){
		CharSequence value = getText();
		String newValue;

		if (!TextUtils.isEmpty(value)){
			newValue = TranslationUtils.getInstance().getTranslatedString(getContext(), mTextTranslationListener, value.toString());
			if (!TextUtils.equals(value, newValue)){
				setText(newValue);
			}
		}

		value = getHint();

		if (!TextUtils.isEmpty(value)){
			newValue = TranslationUtils.getInstance().getTranslatedString(getContext(), mHintTranslationListener, value.toString());
			if (!TextUtils.equals(value, newValue)){
				setHint(newValue);
			}
		}
	}


	/**
	 * A null string at index 0 of custom_font means the attribute is absent, and Roboto Regular is
	 * used instead. The TypedArray is recycled once read.
	 */
	private void setCustomFont(Context ctx, AttributeSet attrs) {
		TypedArray attributes = ctx.obtainStyledAttributes(attrs,
				R.styleable.custom_font);
		String customFont = attributes.getString(0);
		if (customFont != null) {
			setCustomFont(ctx, customFont);
		}else{
			setCustomFont(ctx, "fonts/Roboto-Regular.ttf");
		}
		attributes.recycle();
	}

	/**
	 * The returned value is always true.
	 */
	public boolean setCustomFont(Context ctx, String asset) {
		Typeface tf = TypefaceFactory.getInstance().getFont(ctx, asset);

		setTypeface(tf);
		return true;
	}
	
	/**
	 * The loaded message is shown immediately. mErrorMessageListener replaces it if
	 * TranslationUtils calls it.
	 */
	public void setError(int errorResource) {
		String errorMessage = TranslationUtils.getInstance().loadString(getContext(), null, mErrorMessageListener, errorResource);
		setError(errorMessage);
	}
	
	/**
	 * Removes mTextTranslationListener for this view, then passes the view with a null listener.
	 * The return value is unused, so the text is set by TranslationUtils, not here.
	 */
	public void setCustomText(int resourceId){
		TranslationUtils.getInstance().removeListener(this, mTextTranslationListener);
		TranslationUtils.getInstance().loadString(getContext(), this, null, resourceId);
	}
	
	
	/**
	 * Same as the single-argument form, with params passed to loadString alongside the resource
	 * id.
	 */
	public void setCustomText(int resourceId, Object... params){
		TranslationUtils.getInstance().removeListener(this, mTextTranslationListener);
		TranslationUtils.getInstance().loadString(getContext(), this, null, resourceId, params);
	}


}
