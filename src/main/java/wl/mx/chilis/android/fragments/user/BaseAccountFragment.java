/*
 * Builds configurable account forms out of FormElementEditText fields and walks their view trees
 * to validate, fill, compare, collect and save them. buildUserDataForm creates one field per
 * configured element and a combined country-code and number row for the mobile number. It skips
 * picker-type elements and chains focus from each field to the next. Every tree walker recurses
 * through nested ViewGroups. All of them except validation key each field by its field name, so
 * the same names link configuration values, server errors, submitted parameters and saved instance
 * state. Values saved in onSaveInstanceState are read back by buildUserDataForm when the form is
 * rebuilt.
 */
package wl.mx.chilis.android.fragments.user;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.callbacks.MobileCodeCallback;
import wl.mx.chilis.android.custom.fragments.FoodpandaFragment;
import wl.mx.chilis.android.custom.views.FPCheckbox;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.custom.views.FormElementEditText;
import wl.mx.chilis.android.data.models.CustomerError;
import wl.mx.chilis.android.data.models.MobileCountryCode;
import wl.mx.chilis.android.data.models.configuration.FormConfiguration;
import wl.mx.chilis.android.data.models.configuration.FormElement;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.fragments.pickers.MobileCodePicker;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.MobileCodeUtils;
import wl.mx.chilis.android.utils.Utils;

/**
 * Base Fragment for all account information related fragments.
 * Creates a base structure for forms preview and provides
 * means to creating and validating user inputs.
 */
public abstract class BaseAccountFragment extends FoodpandaFragment {

    /**
     * Create a form with given form fields.
     *
     * @param parent          view group that will hold the form
     * @param formConfiguration configuration of the form fields
     * @param values          current field values, use null if new inputs
     */
    protected void buildUserDataForm(ViewGroup parent, FormConfiguration formConfiguration, Map<String, String> values, Bundle savedInstanceState) {
        // A null configuration leaves the parent's existing views in place; otherwise they are
        // removed before building.
        if (formConfiguration != null) {
            parent.removeAllViews();
            FormElementEditText previous = null;
            for (FormElement element : formConfiguration.getFormElements()) {
                // The country code element is skipped because the phone row built for
                // mobile_number already contains its own country code field.
                if (element.getFieldName().equalsIgnoreCase("mobile_country_code")) {
                    continue;
                } else if (element.getFieldName().equalsIgnoreCase("mobile_number")) {
                    View layout = buildPhoneView(element, parent, values);
                    FormElementEditText phone = (FormElementEditText) layout.findViewById(R.id.phoneNumber);
                    parent.addView(layout);
                    // Focus order is chained only when Utils.isOldVersion() is false; previous
                    // tracks the last added field so that down-focus moves from each field to the
                    // next.
                    if (previous != null && !Utils.isOldVersion()) previous.setNextFocusDownId(phone.getId());
                    previous = phone;
                } else {
                    FormElementEditText editText = buildEditText(element, parent, values);
                    // A null result marks a picker field, which gets no view here.
                    if (editText != null) {
                        // Saved text is restored only for plain fields, not for the phone row, and
                        // it replaces any value taken from the map.
                        if (savedInstanceState != null)
                            editText.setText(savedInstanceState.getString(editText.getFieldName()));
                        parent.addView(editText);
                        if (previous != null && !Utils.isOldVersion()) previous.setNextFocusDownId(editText.getId());
                        previous = editText;
                    }
                }
            }
        }
    }

    private View buildPhoneView(FormElement element, ViewGroup parent, Map<String, String> values) {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.phone_line, parent, false);
        final FormElementEditText mobileCountryCode = (FormElementEditText) layout.findViewById(R.id.mobileCountryCode);
        mobileCountryCode.setFieldName("mobile_country_code");
        // When values exist, their stored code is used as is; only a new form gets the default, a
        // plus sign followed by the mobile code of the country saved in preferences.
        if (values != null) {
            mobileCountryCode.setText(values.get("mobile_country_code"));
        } else {
            mobileCountryCode.setText("+" + MobileCodeUtils.getMobileCodeForCountry(SharedPreferencesData.getCountryCode()));
        }
        mobileCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when the configuration allows editing the country code;
                // otherwise taps do nothing.
                if (ConfigurationStore.getConfiguration().getApiConfiguration().isMobileCountryCodeEditable()) {
                    Dialog dialog = MobileCodePicker.getDialog(getActivity(), new MobileCodeCallback() {
                        @Override
                        public void onCodeSelected(MobileCountryCode code) {
                            mobileCountryCode.setText("+" + code.getMobileCode());
                        }
                    });
                    dialog.show();
                }
            }
        });

        FormElementEditText phoneNumber = (FormElementEditText) layout.findViewById(R.id.phoneNumber);
        // The number field takes its rules from the mobile_number element, while the country code
        // field keeps the layout's setup apart from its field name.
        phoneNumber.format(element);
        if (values != null) {
            phoneNumber.setText(values.get("mobile_number"));
        }
        return layout;
    }

    /**
     * Creates edit text with correct field name and values.
     *
     * @param element FormElement to build editText for
     * @param parent  parent view group
     * @param values  values for the editText
     * @return the FormElementEditText, or null for picker fields
     */
    protected FormElementEditText buildEditText(FormElement element, ViewGroup parent, Map<String, String> values) {
        // Picker types are compared ignoring case; a match returns null so the caller adds no
        // field.
        for(String pickerType : FormElement.PICKER_FIELDS) {
            if(pickerType.equalsIgnoreCase(element.getPickerType())) {
                return null;
            }
        }
        FormElementEditText formElementEditText = (FormElementEditText) getActivity().getLayoutInflater()
                .inflate(R.layout.edit_text_form_element, parent, false);
        if (formElementEditText != null) {
            formElementEditText.format(element);
            if (values != null) {
                formElementEditText.setText(values.get(formElementEditText.getFieldName()));
            }
        }

        return formElementEditText;

    }

    /**
     * Validates the form and returns true if it is valid.
     *
     * @return true if form inputs are valid.
     */
    public boolean areInputsValid() {
        // A fragment without a view reports the form as invalid.
        boolean isFormValid = false;
        if (getView() != null) {
            isFormValid = validateInputs((ViewGroup) getView(), true);
        }
        return isFormValid;
    }


    /**
     * Starts the walk with the form assumed valid.
     */
    public static boolean validateInputs(ViewGroup viewGroup) {
        return BaseAccountFragment.validateInputs(viewGroup, true);
    }

    /**
     * isValid carries the result so far through the tree. Each check can only turn it false, and
     * once false it stays false, yet every field is still checked so each one shows its own error.
     * A null group counts as invalid.
     */
    private static boolean validateInputs(ViewGroup viewGroup, boolean isValid) {
        if (viewGroup != null) {
            int N = viewGroup.getChildCount();
            for (int i = 0; i < N; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    // The recursive call comes first in the expression so the nested fields are
                    // checked even when an earlier field already failed.
                    isValid = BaseAccountFragment.validateInputs((ViewGroup) child, isValid) && isValid;
                } else if (child instanceof FormElementEditText) {
                    isValid = validateFormElementEditText(child, isValid);
                } else if (child instanceof FoodPandaTextView) {
                    isValid = validateFoodPandaTextView(child, isValid);
                } else if (child instanceof CheckBox) {
                    isValid = validateCheckBox(child, isValid);
                }
            }
        } else isValid = false;
        return isValid;
    }

    /**
     * Sets the message of each error whose field name matches a field, ignoring case. If several
     * errors match the same field, the last one in the list is shown. The list must be non-null
     * once a field is reached.
     */
    public static void setErrorMessages(ViewGroup viewGroup, ArrayList<CustomerError> customerErrorArrayList) {
        if (viewGroup != null) {
            int N = viewGroup.getChildCount();
            for (int i = 0; i < N; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    BaseAccountFragment.setErrorMessages((ViewGroup) child, customerErrorArrayList);
                } else if (child instanceof FormElementEditText) {
                    for (CustomerError ce : customerErrorArrayList) {
                        FormElementEditText formElementEditText = (FormElementEditText) child;
                        if (formElementEditText.getFieldName().equalsIgnoreCase(ce.getFieldName()))
                            BaseAccountFragment.setEditTextError(formElementEditText, ce);
                    }
                }
            }
        }
    }

    public static void setEditTextError(FormElementEditText formElementEditText, CustomerError error) {
        // Hidden (GONE) fields are left without an error.
        if (formElementEditText.getVisibility() != View.GONE) {
            formElementEditText.setError(error.getErrorMessage());
        }
    }

    /**
     * Hidden (GONE) fields are skipped. A required empty field gets the mandatory error; otherwise
     * a field that fails its own check gets the invalid-input error.
     */
    private static boolean validateFormElementEditText(View child, boolean isValid) {
        if (child.getVisibility() != View.GONE) {
            FormElementEditText formElementEditText = (FormElementEditText) child;
            int errorMessageId = -1;
            boolean initState = isValid;
            if (formElementEditText.isEmpty() && formElementEditText.isRequired()) {
                isValid = false;
                errorMessageId = R.string.NEXTGEN_ERROR_FIELD_MANDATORY;
            } else if (!formElementEditText.isValid()) {
                isValid = false;
                errorMessageId = R.string.NEXTGEN_ERROR_INVALID_INPUT;
            }
            if (errorMessageId >= 0) {
                formElementEditText.setError(errorMessageId);
                // Focus moves only when this field is the one that turned the result false, which
                // is the first invalid field in view order. For example, with field A valid, B
                // empty and required, and C invalid, B gets focus and C shows its error without
                // taking focus.
                if (initState != isValid) {
                    formElementEditText.requestFocus();
                }
            }
        }
        return isValid;
    }

    /**
     * Any visible text view that is empty counts as a missing mandatory value.
     */
    private static boolean validateFoodPandaTextView(View child, boolean isValid) {
        if (child.getVisibility() != View.GONE) {
            if (((FoodPandaTextView) child).getText().length() == 0) {
                isValid = false;
                ((FoodPandaTextView) child).setError(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
            }
        }
        return isValid;
    }

    /**
     * A visible, unchecked box fails with the terms-and-conditions error.
     */
    private static boolean validateCheckBox(View child, boolean isValid) {
        if (((FPCheckbox) child).getVisibility() != View.GONE) {
            if (!((FPCheckbox) child).isChecked()) {
                ((FPCheckbox) child).setError(R.string.NEXTGEN_ERROR_TERMS_AND_CONDITIONS_NOT_CHECKED);
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Fills visible fields from the map by field name, and a null map clears them. A missing or
     * empty country code falls back to the default code of the country saved in preferences. The
     * group must not be null.
     */
    protected void setValues(ViewGroup viewGroup, TreeMap<String, String> customer) {
        int N = viewGroup.getChildCount();
        for (int i = 0; i < N; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                setValues((ViewGroup) child, customer);
            } else if (child instanceof FormElementEditText) {
                if (child.getVisibility() != View.GONE) {
                    FormElementEditText formElementEditText = (FormElementEditText) child;
                    String value;
                    if (customer == null) value = "";
                    else value = customer.get(formElementEditText.getFieldName());
                    if (formElementEditText.getFieldName()
                            .equalsIgnoreCase("mobile_country_code")
                            && TextUtils.isEmpty(value)) {
                        value = "+" + MobileCodeUtils.getMobileCodeForCountry(SharedPreferencesData.getCountryCode());
                    }
                    formElementEditText.setText(value);
                }
            }
        }
    }

    /**
     * Returns true as soon as one visible field differs from its map value, compared ignoring
     * case, and a field whose name is absent from the map counts as changed. For example, a field
     * holding main st against a stored Main St is unchanged. The map must be non-null once a field
     * is reached.
     */
    protected boolean didInputsChange(ViewGroup viewGroup, TreeMap<String, String> customer) {
        boolean didChange = false;
        if (viewGroup != null) {
            int N = viewGroup.getChildCount();
            for (int i = 0; i < N; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    // The nested result replaces didChange, and the break below stops the loop on
                    // true, so a change found deeper is not overwritten by later unchanged fields.
                    didChange = didInputsChange((ViewGroup) child, customer);
                } else if (child instanceof FormElementEditText) {
                    // A hidden field leaves didChange as it was, which is false at this point
                    // because a true result would already have ended the loop.
                    if (child.getVisibility() != View.GONE) {
                        String nov = ((FormElementEditText) child).getText().toString();
                        String serverValue = customer.get(((FormElementEditText) child).getFieldName());
                        if (!nov.equalsIgnoreCase(serverValue)) didChange = true;
                        else didChange = false;
                    }
                }
                if (didChange) break;
            }
        }
        return didChange;
    }

    /**
     * Adds data from data fields to map.
     *
     * @param viewGroup ViewGroup to be added to map.
     * @param params    TreeMap that will hold the data.
     * @return Map with data added to it.
     */
    protected TreeMap<String, String> addDataToMap(ViewGroup viewGroup, TreeMap<String, String> params) {
        // Every field is added, including hidden ones, and a later field with the same name
        // overwrites an earlier one. The same map is filled in place and returned.
        int N = viewGroup.getChildCount();
        for (int i = 0; i < N; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                params = addDataToMap((ViewGroup) child, params);
            } else if (child instanceof FormElementEditText) {
                String key = ((FormElementEditText) child).getFieldName();
                String value = ((FormElementEditText) child).getText().toString();
                params.put(key, value);
            }
        }
        return params;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getView may be null here, in which case saveAllFields saves nothing.
        saveAllFields((ViewGroup) getView(), outState);
    }

    /**
     * Stores each field's text under its field name, the key buildUserDataForm reads back; when
     * fields share a name, only the last value is kept.
     */
    private void saveAllFields(ViewGroup viewGroup, Bundle outState) {
        if (viewGroup != null) {
            int N = viewGroup.getChildCount();
            for (int i = 0; i < N; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    saveAllFields((ViewGroup) child, outState);
                } else if (child instanceof FormElementEditText) {
                    outState.putString(((FormElementEditText) child).getFieldName(), ((FormElementEditText) child).getText().toString());
                }
            }
        }
    }
}
