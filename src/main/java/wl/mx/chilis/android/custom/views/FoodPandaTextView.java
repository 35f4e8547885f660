/*
 * A TextView whose text, hint and error pass through TranslationUtils and whose typeface comes
 * from TypefaceFactory. The constructors translate the text and hint set by the platform, then
 * apply the custom_font attribute or Roboto Regular. The listener fields write translated strings
 * back into the view. Every setCustomText overload first calls resetTranslation, so the text
 * listener handed over during construction is removed before a new string is loaded.
 */
package wl.mx.chilis.android.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.TranslationUtils.TranslationListener;
import wl.mx.chilis.android.utils.TypefaceFactory;

public class FoodPandaTextView extends TextView {

	private static final String BOLD_FONT = "fonts/Roboto-Bold.ttf";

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

	

	public FoodPandaTextView(Context context) {
		super(context);
		checkInitialText();
		setCustomFont(context, "fonts/Roboto-Regular.ttf");
	}

	public FoodPandaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		checkInitialText();
		setCustomFont(context, attrs);
	}

	public FoodPandaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		checkInitialText();
		setCustomFont(context, attrs);
	}

	/**
	 * Handles the text first, then the hint. An empty value is skipped, and a field is set only
	 * when its translation differs from what is shown.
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
	 * Takes the font path from index 0 of custom_font, or Roboto Regular when the attribute is
	 * absent, and then recycles the array.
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
	 * Always returns true.
	 */
	public boolean setCustomFont(Context ctx, String asset) {

		Typeface tf = TypefaceFactory.getInstance().getFont(ctx, asset);


		setTypeface(tf);
		return true;
	}


	public void setFontToBold() {
		setCustomFont(getContext(), BOLD_FONT);
	}

	/**
	 * Shows the result of loadString at once. mErrorMessageListener can overwrite it when it is
	 * called.
	 */
	public void setError(int errorResource) {
		String errorMessage = TranslationUtils.getInstance().loadString(getContext(), null, mErrorMessageListener, errorResource);
		setError(errorMessage);
	}
	
	/**
	 * Detaches only the text listener for this view. The hint listener stays with
	 * TranslationUtils.
	 */
	public void resetTranslation(){
		TranslationUtils.getInstance().removeListener(this, mTextTranslationListener);
	}

	public void setCustomText(int resourceId){
		resetTranslation();
		TranslationUtils.getInstance().loadString(getContext(), this, null, resourceId);
	}

	/**
	 * Uses the argument both as a lookup key and as fallback text: a null or empty result shows
	 * the key itself, so "menu_title" would appear unchanged. A non-empty result is not set here,
	 * which leaves showing it to TranslationUtils, since that receives this view.
	 */
	public void setCustomText(String serverId){
		resetTranslation();
		String text = TranslationUtils.getInstance().loadString(getContext(), this, null, serverId);
		if (TextUtils.isEmpty(text)){ // no translation found
			setText(serverId);
		}
	}
	
	
	public void setCustomText(int resourceId, Object... params){
		resetTranslation();
		TranslationUtils.getInstance().loadString(getContext(), this, null, resourceId, params);
	}

	/**
	 * Shows the loaded hint, or the raw label when nothing usable comes back.
	 */
	public void setCustomHint(String label){
		TranslationUtils.getInstance().removeListener(this, mHintTranslationListener);
		String hint = TranslationUtils.getInstance().loadString(getContext(), null, mHintTranslationListener, label);
		if (TextUtils.isEmpty(hint)) hint = label;
		setHint(hint);
	}

}
