/*
 * Collects the current password, a new password and its confirmation, and checks all three locally
 * before sending the old and new values with ChangePasswordRequest. The OK button and the Done key
 * on the confirmation field both lead to onOkClicked, and Cancel closes the dialog. The isCalled
 * flag is set when a request starts and is cleared by ChangePassowordListener on either outcome,
 * so only one request is pending at a time. A non-null response shows a toast and closes the
 * dialog if it is still attached.
 */
package wl.mx.chilis.android.fragments.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.InputDialogFragment;
import wl.mx.chilis.android.custom.views.FoodPandaEditText;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.ChangePasswordRequest;
import wl.mx.chilis.android.utils.Utils;

public class ChangePasswordDialogFragment extends InputDialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private FoodPandaEditText mEditTextCurrentPassword;
    private FoodPandaEditText mEditTextPassword;
    private FoodPandaEditText mEditTextConfirmPassword;
	
	/**
	 * True from the moment a request is started until its listener reports back; it stops repeated
	 * taps or Done presses from sending duplicate requests.
	 */
	private boolean isCalled;
	
	public ChangePasswordDialogFragment() {
		isCalled = false;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog has no window title; the layout's own dialogTitle view serves as the heading.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_fragment_change_password, container, false);

        View textViewTitle = view.findViewById(R.id.dialogTitle);

        int displayWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams layoutParams = textViewTitle.getLayoutParams();
        // The title gets 90% of the display width, e.g. 1080 px gives 1080 * 9 / 10 = 972. The
        // multiplication comes first because in integer math 9 / 10 would be 0.
        layoutParams.width = displayWidth * 9 / 10;
        textViewTitle.setLayoutParams(layoutParams);


        mEditTextCurrentPassword = (FoodPandaEditText) view.findViewById(R.id.editTextCurrentPassword);
        mEditTextPassword = (FoodPandaEditText) view.findViewById(R.id.editTextPassword);
        mEditTextConfirmPassword = (FoodPandaEditText) view.findViewById(R.id.editTextConfirmPassword);
        view.findViewById(R.id.buttonOk).setOnClickListener(this);
        view.findViewById(R.id.buttonCancel).setOnClickListener(this);


        // Only the confirmation field, the last input, reacts to the keyboard's Done action.
        mEditTextConfirmPassword.setOnEditorActionListener(this);
        return view;
    }

    /**
     * Every check runs without an early return, so each bad field gets its own error. Later checks
     * run after earlier ones on the same field, so an empty field ends with the mandatory-field
     * message set last.
     */
    public boolean areInputsValid() {
        boolean isValid = true;


        if(!Utils.isPasswordValid(mEditTextCurrentPassword.getText().toString())) {
            mEditTextCurrentPassword.setError(R.string.NEXTGEN_ERROR_PASSWORD_INVALID);
            isValid = false;
        }

        if(!Utils.isPasswordValid(mEditTextPassword.getText().toString())) {
            mEditTextPassword.setError(R.string.NEXTGEN_ERROR_PASSWORD_INVALID);
            isValid = false;
        }

        if(!Utils.isPasswordValid(mEditTextConfirmPassword.getText().toString())) {
            mEditTextConfirmPassword.setError(R.string.NEXTGEN_ERROR_PASSWORD_INVALID);
            isValid = false;
        }

        // The mismatch check runs after the confirmation field's own validity check, so its
        // message is the later one set on that field.
        if(!mEditTextPassword.getText().toString().equals(mEditTextConfirmPassword.getText().toString())) {
            mEditTextConfirmPassword.setError(R.string.NEXTGEN_ERROR_PASSWORDS_DONT_MATCH);
            isValid = false;
        }

        if(mEditTextCurrentPassword.getText().length() == 0) {
            mEditTextCurrentPassword.setError(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
            isValid = false;
        }

        if(mEditTextPassword.getText().length() == 0) {
            mEditTextPassword.setError(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
            isValid = false;
        }

        if(mEditTextConfirmPassword.getText().length() == 0) {
            mEditTextConfirmPassword.setError(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
            isValid = false;
        }

        return isValid;
    }

    private void onOkClicked() {
        // Validation runs before the isCalled test, so errors are still marked while a request is
        // pending.
        if (areInputsValid() && !isCalled) {
        	JSONObject params = new JSONObject();
            
			try {
				// Only the old and new passwords go into the body; the confirmation value is not
				// sent because it has just been checked as equal.
				params.put("old_password", mEditTextCurrentPassword.getText().toString());
				params.put("new_password", mEditTextPassword.getText().toString());
			}
			catch (JSONException e) {
				
			}
			
			// The flag is set before start() so that a second trigger cannot launch another
			// request.
			isCalled = true;
            ChangePasswordRequest request = new ChangePasswordRequest(params, null, new ChangePassowordListener());
            request.withLoadingForced();
            // Volley keeps no cached copy of this response, so every change goes to the server.
            request.setShouldCache(false);
            request.start();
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

    private class ChangePassowordListener implements VolleyListener<TreeMap<String, String>> {
    	
    	@Override
		public void onResponse(TreeMap<String, String> response) {
			
    		// A null response shows no toast and leaves the dialog open, but isCalled is still
    		// cleared below.
    		if (response != null) {
    			Utils.showToast(getActivity(), R.string.NEXTGEN_PASSWORD_CHANGED);
        		// The dialog is dismissed only while the fragment is attached to its activity.
        		if (isAdded() && !isDetached()) {
        			dismiss();
        		}
    		}
    		isCalled = false;
		}

		@Override
		public void onErrorResponse(VolleyError userError) {
			// Clearing the flag lets the user retry; no message is shown from here.
			isCalled = false;
		}
    }

}
