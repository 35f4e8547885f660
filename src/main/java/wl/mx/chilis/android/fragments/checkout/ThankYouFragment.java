/*
 * Shows the order confirmation after checkout and lets a guest turn the order details into an
 * account. The CheckoutResponse comes from saved state or from the arguments set by getInstance,
 * and its user data is stored as guest customer data while the stored abandoned cart for the
 * current country is cleared. The view shows the vendor name and delivery time, and for users who
 * are not logged in a password field and register button. Registering posts the guest user plus
 * password, then logs in with the returned email and that password, stores the OAuth data, clears
 * guest data and finishes the activity. Detaching posts ThankYouScreenClose.
 */
package wl.mx.chilis.android.fragments.checkout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.analytics.GTMUtils;
import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.callbacks.ActionBarBackground;
import wl.mx.chilis.android.callbacks.ThankYouScreenClose;
import wl.mx.chilis.android.custom.views.FoodPandaEditText;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.CheckoutResponse;
import wl.mx.chilis.android.data.models.OAuthData;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.fragments.restaurant.RestaurantFragment;
import wl.mx.chilis.android.fragments.restaurant.RestaurantHeaderFragment;
import wl.mx.chilis.android.net.base.ApiError;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.PostCustomerRequest;
import wl.mx.chilis.android.net.requests.UserTokenRequest;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.Utils;
import wl.mx.chilis.android.utils.serverUtils.Network;

public class ThankYouFragment extends RestaurantFragment implements View.OnClickListener {

    public static final String TAG = "ThankYouFragment";
    private static final String ARGUMENT_CHECKOUT_RESPONSE = "checkout_response";

    private CheckoutResponse mResponse;
    private ShoppingCart mCart;
    private FoodPandaEditText mPassword;

    public static ThankYouFragment getInstance(CheckoutResponse response) {
        ThankYouFragment fragment = new ThankYouFragment();
        Bundle bundle = new Bundle();
        // A null response leaves the bundle empty, so mResponse stays null: the delivery message
        // is skipped, the panda image is shown and registering does nothing.
        if (response != null) {
            bundle.putParcelable(ARGUMENT_CHECKOUT_RESPONSE, response);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    public ThankYouFragment() {
        setCustomActivityBackgroundResource(R.drawable.normal_homepage_bkg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments; onSaveInstanceState writes the response under the
        // same key, so it lasts through recreation.
        if (savedInstanceState != null) {
            mResponse = savedInstanceState.getParcelable(ARGUMENT_CHECKOUT_RESPONSE);
        } else if (getArguments() != null) {
            mResponse = getArguments().getParcelable(ARGUMENT_CHECKOUT_RESPONSE);
        }

        // Runs on every creation, including after a restore, so the guest data is written again
        // each time.
        if (mResponse != null && mResponse.getUser() != null) {
            ConfigurationStore.saveGuestCustomerData(mResponse.getUser());
        }

        mCart = ShoppingCart.getInstance();
        // Remove cart from shared prefs in case we had a cart present
        SharedPreferencesData.putLastAbandonedCart(SharedPreferencesData.getCountryCode(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_thank_you, container, false);

        final View continueText = view.findViewById(R.id.textViewContinue);
        continueText.setOnClickListener(this);

        if(mCart != null) {
            if(mResponse != null) {
                FoodPandaTextView thankYouText = (FoodPandaTextView) view.findViewById(R.id.textViewThankYouMessage);
                // The delivery time goes through the default-locale number format, so for example
                // 45 is shown as "45" and 1200 as "1,200" in an English locale.
                thankYouText.setCustomText(R.string.NEXTGEN_ORDER_ARIVE_IN_X_MINUTES, mCart.getCurrentVendor().getName(),
                        NumberFormat.getNumberInstance().format(mResponse.getDeliveryTime()));
            }
        }

        handleCreateAccountView(view);

        ImageView iv = (ImageView) view.findViewById(R.id.panda_circle);
        // The panda image is hidden exactly when the response carries user data.
        if(mResponse != null && mResponse.getUser() != null) {
            iv.setVisibility(View.GONE);
        } else {
            iv.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Fired when the fragment leaves its activity, whether through Continue, after account
        // creation or otherwise.
        EventBus.getDefault().post(new ThankYouScreenClose());
    }

    public void handleCreateAccountView(View view) {
        View createAccountText = view.findViewById(R.id.textCreateAccount);
        View createAccountButton = view.findViewById(R.id.buttonRegister);
        // mPassword is set only here, so this must run before validatePassword or the response
        // listener reads the field.
        mPassword = (FoodPandaEditText) view.findViewById(R.id.editPassword);
        createAccountButton.setOnClickListener(this);

        // in case the guest user is actually logged in
        if (ConfigurationStore.isUserLoggedIn()) {
            createAccountText.setVisibility(View.GONE);
            createAccountButton.setVisibility(View.GONE);
            mPassword.setVisibility(View.GONE);
        } else {
            createAccountText.setVisibility(View.VISIBLE);
            createAccountButton.setVisibility(View.VISIBLE);
            mPassword.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ARGUMENT_CHECKOUT_RESPONSE, mResponse);
    }

    @Override
    public String getTitle(Context context) {
        return "";
    }

    @Override
    protected String getScreenName() {
        return "Checkout Confirmation Screen";
    }

    @Override
    public ActionBarBackground getActionBarBkg() {
        return new ActionBarBackground(R.drawable.normal_action_bar_shadow, -1, R.color.action_bar_pressed);
    }

    /*******************************************************************************************************************
     * On click
     ******************************************************************************************************************/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewContinue:
                // Continue simply closes the hosting activity; the ThankYouScreenClose event
                // follows from onDetach.
                getActivity().finish();
                break;
            case R.id.buttonRegister:
                onRegisterClicked();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onHeaderFragmentAdded(RestaurantHeaderFragment headerFragment) {
        // Do nothing
    }

    @Override
    protected int getVendorHeaderFrameId() {
        // No vendor header frame is used here, matching the empty onHeaderFragmentAdded above.
        return -1;
    }

    /*******************************************************************************************************************
     * Handle account creation if possible
     ******************************************************************************************************************/
    private boolean validatePassword() {
        boolean isValid = true;
        // On an invalid password the field shows the error and takes focus, so the user lands on
        // it.
        if (!Utils.isPasswordValid(mPassword.getText().toString())) {
            mPassword.setError(R.string.NEXTGEN_ERROR_PASSWORD_INVALID);
            mPassword.requestFocus();
            isValid = false;
        }
        return isValid;
    }

    private void onRegisterClicked() {
        boolean isPasswordValid = validatePassword();

        // Nothing is sent unless the password passes and the response has user data; the request
        // body is that user data plus the typed password.
        if (isPasswordValid && mResponse != null && mResponse.getUser() != null) {
            JSONObject obj = new JSONObject(mResponse.getUser());

            if (mPassword != null) {
                try {
                    obj.put("password", mPassword.getText().toString());
                } catch (JSONException error) {
                }
            }

            // Both the registration and the later login use withLoadingForced, and their results
            // arrive in the two listeners below.
            new PostCustomerRequest(obj, mSaveResponseListener, this).withLoadingForced().start();
        }
    }

    private VolleyListener<TreeMap<String, String>> mSaveResponseListener = new VolleyListener<TreeMap<String, String>>() {

        @Override
        public void onResponse(TreeMap<String, String> data) {
            // A null result does nothing. Otherwise the login uses the email returned by the
            // server and reads the password field again, so text edited since the tap would be
            // used.
            if (data != null) {
                // log the user in the account
                UserTokenRequest request = new UserTokenRequest(mLoginResponseListener, ThankYouFragment.this,
                        data.get("email"), mPassword.getText().toString());
                request.withLoadingForced().start();
                // Customer data is saved and registration tracked right after the login request
                // starts, without waiting for the login result.
                ConfigurationStore.saveCustomerData(data);

                TrackingMaster.trackRegister(data, getScreenName());
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Only ApiError failures with a message are tracked; other errors are dropped with no
            // user feedback.
            if (error instanceof ApiError) {
                if (((ApiError) error).getMessage() != null) {
                    GTMUtils.registerFailed(getScreenName(), ((ApiError) error).getMessage());
                }
            }
        }
    };

    private VolleyListener<OAuthData> mLoginResponseListener = new VolleyListener<OAuthData>() {
        @Override
        public void onResponse(OAuthData response) {
            if (response != null) {
                // OAuth data is set only when present, but guest data is cleared, the toast shown
                // and the activity finished even for a null response.
                Network.getConsumer().setOAuthData(response);
            }

            ConfigurationStore.saveGuestCustomerData(null);

            Utils.showToast(getActivity(), R.string.NEXTGEN_GUEST_ACCOUNT_CREATED);

            // The activity can already be gone when the response arrives, hence the check before
            // finish.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };
}
