/*
 * Extends EditText so that its text, hint and error messages go through TranslationUtils and its
 * typeface comes from TypefaceFactory. Each constructor lets the platform build the view first. It
 * then translates whatever text and hint the view already holds, and then applies a font: the
 * custom_font attribute when present, otherwise Roboto Regular. Three listener fields take
 * translated strings and write them into the text, hint or error. The setters hand these listeners
 * to TranslationUtils, and remove the text or hint listener before loading a new resource.
 */
package wl.mx.chilis.android.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.TranslationUtils.TranslationListener;
import wl.mx.chilis.android.utils.TypefaceFactory;

public class FoodPandaEditText extends EditText {

	/**
	 * Asset path used by setFontToBold. It goes through the same TypefaceFactory lookup as any
	 * other font.
	 */
	private static final String BOLD_FONT = "fonts/Roboto-Bold.ttf";

	private TranslationListener mTextTranslationListener = new TranslationListener() {
		
		@Override
		public void onStringTranslated(String translatedString) {
			setText(translatedString);
		}
	};

	/**
	 * Protected so that subclasses can pass it to TranslationUtils when they build their own
	 * hints, as the form field does.
	 */
	protected TranslationListener mHintTranslationListener = new TranslationListener() {
		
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
	
	public FoodPandaEditText(Context context) {
		super(context);
		checkInitialText();
		setCustomFont(context, "fonts/Roboto-Regular.ttf");
	}

	public FoodPandaEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		checkInitialText();
		setCustomFont(context, attrs);
	}

	public FoodPandaEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		checkInitialText();
		setCustomFont(context, attrs);
	}
	
	/**
	 * Runs after the superclass has read the text and hint from the layout. Each is skipped when
	 * empty and replaced only when the returned string differs. The matching listener is handed
	 * over as well, and any call to it overwrites that field.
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
	 * Reads index 0 of the custom_font styleable as an asset path. A missing attribute gives null
	 * and falls back to Roboto Regular. The TypedArray is recycled only after the string has been
	 * read from it.
	 */
	protected void setCustomFont(Context ctx, AttributeSet attrs) {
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
	 * Returns true in every case, whatever TypefaceFactory gives back.
	 */
	public boolean setCustomFont(Context ctx, String asset) {
		Typeface tf = TypefaceFactory.getInstance().getFont(ctx, asset);

		setTypeface(tf);
		return true;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		// if back button is pressed
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// remove focus from this EditText
			clearFocus();
		}
		return super.dispatchKeyEvent(event);
	}

	public void setFontToBold() {
		setCustomFont(getContext(), BOLD_FONT);
	}

	/**
	 * Counts every character, so a text of a single space is not empty.
	 */
	public boolean isEmpty(){
		return (getText().length()==0);
	}
	
	/**
	 * The string that loadString returns is shown at once. mErrorMessageListener replaces it
	 * whenever it is called with a translation.
	 */
	public void setError(int errorResource) {
		setError(TranslationUtils.getInstance().loadString(getContext(), null, mErrorMessageListener, errorResource));
	}
	
	/**
	 * First removes mTextTranslationListener, the listener that checkInitialText handed over, for
	 * this view. Then passes the view itself with no listener. The returned string is ignored, so
	 * any change to the text is left to TranslationUtils.
	 */
	public void setCustomText(int resourceId){
		TranslationUtils.getInstance().removeListener(this, mTextTranslationListener);
		TranslationUtils.getInstance().loadString(getContext(), this, null, resourceId);
	}

	public void setCustomText(int resourceId, Object... params){
		TranslationUtils.getInstance().removeListener(this, mTextTranslationListener);
		TranslationUtils.getInstance().loadString(getContext(), this, null, resourceId, params);
	}

	/**
	 * Removes the hint listener with a null view, unlike the String overload. The return value is
	 * dropped, so the hint is applied only through mHintTranslationListener.
	 */
	public void setCustomHint(int resourceId){
		TranslationUtils.getInstance().removeListener(null, mHintTranslationListener);
		TranslationUtils.getInstance().loadString(getContext(), null, mHintTranslationListener, resourceId);
	}

	public void setCustomHint(int resourceId, Object... params){
		TranslationUtils.getInstance().removeListener(null, mHintTranslationListener);
		TranslationUtils.getInstance().loadString(getContext(), null, mHintTranslationListener, resourceId, params);
	}

	/**
	 * Unlike the resource overloads, this shows a hint at once. It uses the loaded string, or the
	 * raw label when that is null or empty; for example, a label "email" with no translation shows
	 * "email".
	 */
	public void setCustomHint(String label){
		TranslationUtils.getInstance().removeListener(this, mHintTranslationListener);
		String hint = TranslationUtils.getInstance().loadString(getContext(), null, mHintTranslationListener, label);
		if (TextUtils.isEmpty(hint)) hint = label;
		setHint(hint);
	}

}
