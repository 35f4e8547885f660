/*
 * Asks for an email address, checks it against Android's email pattern and sends a ForgotPassword
 * request with it. The OK button and the Done key both run the same check. On a non-null response
 * it shows a success toast and closes the dialog; on failure the dialog stays open.
 */
package wl.mx.chilis.android.fragments.user;

import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.volley.VolleyError;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.activities.FoodPandaActivity;
import wl.mx.chilis.android.custom.fragments.InputDialogFragment;
import wl.mx.chilis.android.custom.views.FoodPandaEditText;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.ForgotPassword;
import wl.mx.chilis.android.utils.Utils;

public class ForgotPasswordDialogFragment extends InputDialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private FoodPandaEditText mEditTextEmail;

    /**
     * Stores the tag in the arguments under "screen_tag", which Android keeps when the fragment is
     * re-created.
     */
    public static ForgotPasswordDialogFragment newInstance(String tag) {
        ForgotPasswordDialogFragment f = new ForgotPasswordDialogFragment();
        Bundle args = new Bundle();
        args.putString("screen_tag", tag);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_fragment_forgot_password, container);
        mEditTextEmail = (FoodPandaEditText) view.findViewById(R.id.editTextEmail);
        view.findViewById(R.id.buttonOk).setOnClickListener(this);
        view.findViewById(R.id.buttonCancel).setOnClickListener(this);
        mEditTextEmail.setOnEditorActionListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The field takes focus before the keyboard is shown, so typing goes straight into it.
        this.mEditTextEmail.requestFocus();
        Utils.showKeyboard(getActivity(), this.mEditTextEmail);
    }

    private void onOkClicked() {
        // The empty check comes first; a non-empty value such as "name@" then fails the pattern
        // and gets the same error.
        if (mEditTextEmail.getText().length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(mEditTextEmail.getText().toString()).matches()) {
            this.mEditTextEmail.setError(R.string.NEXTGEN_ERROR_EMAIL_INVALID);
        } else {
            // The host activity must be a FoodPandaActivity, or this cast throws
            // ClassCastException.
            new ForgotPassword(this.mEditTextEmail.getText().toString(), (FoodPandaActivity) getActivity(), new ForgotPasswordListener()).withLoadingForced().start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonCancel:
                dismiss();
                break;
            case R.id.buttonOk:
                onOkClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onOkClicked();
        }
        // Returning false leaves the event unconsumed, so the keyboard's default Done handling
        // still runs.
        return false;
    }

    private class ForgotPasswordListener implements VolleyListener<Boolean> {
        @Override
        public void onResponse(Boolean response) {
            if (response != null) {
                Utils.showToast(getActivity(), R.string.NEXTGEN_FORGOT_PASSWORD_SUCCESS);
                // Closes only while the fragment is attached and not already being removed.
                // dismissAllowingStateLoss does not throw when the activity has already saved its
                // state.
                if (isAdded() && !isDetached() && !isRemoving()) {
                    dismissAllowingStateLoss();
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError userError) {

        }
    }

}
