/*
 * A ToggleButton whose on and off labels are translated through TranslationUtils and whose
 * typeface comes from TypefaceFactory. The constructors translate the labels set by the platform,
 * then apply the custom_font attribute or Roboto Regular. Each of the two listeners stores a
 * translated label and then re-applies the current checked state. The shown text follows the
 * stored labels only when the state is set.
 */
package wl.mx.chilis.android.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.TranslationUtils.TranslationListener;
import wl.mx.chilis.android.utils.TypefaceFactory;

public class FoodPandaToggleButton extends ToggleButton {


	/**
	 * Re-setting the unchanged checked state makes the button show its text again, now using the
	 * new on label. Without this call the shown text would not change.
	 */
	private TranslationListener mTextOnTranslationListener = new TranslationListener() {
		
		@Override
		public void onStringTranslated(String translatedString) {
			setTextOn(translatedString);
			setChecked(isChecked());
		}
	};

	/**
	 * Works like the on listener, but for the off label.
	 */
	private TranslationListener mTextOffTranslationListener = new TranslationListener() {
		
		@Override
		public void onStringTranslated(String translatedString) {
			setTextOff(translatedString);
			setChecked(isChecked());
		}
	};
	
	

	/**
	 * No attributes are available here, so Roboto Regular is applied directly.
	 */
	public FoodPandaToggleButton(Context context) {
		super(context);
		checkInitialText();
		setCustomFont(context, "fonts/Roboto-Regular.ttf");
	}

	public FoodPandaToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		checkInitialText();
		setCustomFont(context, attrs);
	}

	public FoodPandaToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		checkInitialText();
		setCustomFont(context, attrs);
	}

	/**
	 * Off text is handled before on text. Each is translated only when non-empty and set only when
	 * the result differs. setTextOn and setTextOff only store the labels; setChecked shows the one
	 * of the current state.
	 */
	private void checkInitialText(){
		CharSequence value = getTextOff();
		String newValue;

		if (!TextUtils.isEmpty(value)){
			newValue = TranslationUtils.getInstance().getTranslatedString(getContext(), mTextOffTranslationListener, value.toString());
			if (!TextUtils.equals(value, newValue)){
				setTextOff(newValue);
			}
		}

		value = getTextOn();

		if (!TextUtils.isEmpty(value)){
			newValue = TranslationUtils.getInstance().getTranslatedString(getContext(), mTextOnTranslationListener, value.toString());
			if (!TextUtils.equals(value, newValue)){
				setTextOn(newValue);
			}
		}
		setChecked(isChecked());
	}
	
	
	/**
	 * Reads index 0 of custom_font as the font asset path. A null value falls back to Roboto
	 * Regular, and the array is recycled after the read.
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
	 * Returns true whatever typeface is found.
	 */
	public boolean setCustomFont(Context ctx, String asset) {
		Typeface tf = TypefaceFactory.getInstance().getFont(ctx, asset);

		setTypeface(tf);
		return true;
	}

}
