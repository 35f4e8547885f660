/*
 * Builds one field of a configurable form from a FormElement, then checks its input. format sets
 * the hint, field name, tag, required flag, default text, input type, view id and validation
 * pattern. isValid later matches the current text against that pattern. A TextWatcher is attached
 * in each constructor, so any edit clears a shown error.
 */
package wl.mx.chilis.android.custom.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.data.models.configuration.FormElement;
import wl.mx.chilis.android.utils.TranslationUtils;

public class FormElementEditText extends FoodPandaEditText {

    private static final String KEYBOARD_TYPE_NUMBER = "number";
    private static final String KEYBOARD_TYPE_EMAIL = "email";
    private static final String KEYBOARD_TYPE_PHONE = "phone";

    private String mFieldName;
    private boolean mIsRequired;

    private Pattern mPattern;
    private Matcher mMatcher;

    /**
     * Only onTextChanged does work. The other two callbacks are required by the interface.
     */
    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Null picks the CharSequence overload of setError, because the int overload cannot
            // take null. This hides the error as soon as the user types.
            setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public FormElementEditText(Context context) {
        super(context);
        addTextChangedListener(mWatcher);
    }

    public FormElementEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setCustomFont(context, attrs);
        addTextChangedListener(mWatcher);
    }

    public FormElementEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setCustomFont(context, attrs);
        addTextChangedListener(mWatcher);
    }

    /**
     * Call format before isValid, because the pattern is set only here. The label is translated
     * with loadString and falls back to the raw label when the result is empty.
     */
    public void format(FormElement formElement) {
        String hint = TranslationUtils.getInstance().loadString(getContext(), null, mHintTranslationListener, formElement.getLabel());
        if (TextUtils.isEmpty(hint)) hint = formElement.getLabel();

        setFieldName(formElement.getFieldName());
        setTag(formElement.getFieldName());
        setIsRequired(formElement.getIsRequired());

        if (isRequired()) {
            setHint(hint);
        } else {
            // Optional fields get the hint formatted into the NEXTGEN_FORM_FIELD_OPTIONAL resource
            // as a parameter, instead of being set directly.
            setCustomHint(R.string.NEXTGEN_FORM_FIELD_OPTIONAL, hint);
        }
        if (formElement.getDefaultValue() != null) {
            setText(formElement.getDefaultValue());
        }

        // A null keyboard type keeps the current input type. "number" must match exactly, while
        // "email" and "phone" ignore case, so "Number" falls to plain text with sentence capitals.
        if (formElement.getKeybordType() != null) {
            if (KEYBOARD_TYPE_NUMBER.equals(formElement.getKeybordType())) {
                setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (KEYBOARD_TYPE_EMAIL.equalsIgnoreCase(formElement.getKeybordType())) {
                setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else if (KEYBOARD_TYPE_PHONE.equalsIgnoreCase(formElement.getKeybordType())){
                setInputType(InputType.TYPE_CLASS_PHONE);
            } else{
                setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            }

        }

        // Assigns an id only when none is set, derived from the field name's hash. For example, a
        // hash of -42 gives id 42.
        if (getId() <= 0) {
            setId(Math.abs(formElement.getFieldName().hashCode()));
        }

        // The pattern is compiled once per format call. A null validation leaves any earlier
        // pattern in place.
        if (formElement.getValidation() != null) {
            mPattern = Pattern.compile(formElement.getValidation());
        }
    }

    /**
     * matches() requires the whole text to fit, so pattern \d+ rejects "12a" and also an empty
     * text. Without a pattern every text is valid, and mIsRequired is not checked.
     */
    public boolean isValid() {
        boolean isValid = true;
        if (mPattern != null) {
            mMatcher = mPattern.matcher(getText().toString());
            isValid = mMatcher.matches();
        }
        return isValid;
    }


    public String getFieldName() {
        return mFieldName;
    }

    public void setFieldName(String fieldName) {
        this.mFieldName = fieldName;
    }

    public void setIsRequired(boolean required) {
        this.mIsRequired = required;
    }

    public boolean isRequired() {
        return mIsRequired;
    }

}
