/*
 * Checkout screen that gathers the delivery address, contact data, payment type, change amount and
 * voucher code, keeps the cart total in step with the server, and posts the order. onCreate
 * restores saved state and fetches customer info for a logged-in user. onCreateView builds the
 * form, embeds the user and address child fragments and loads the payment rows, and onStart
 * refreshes the login-dependent views and starts a cart calculation. The place-order button checks
 * its inputs, then either creates an address or a guest account, or places the order directly;
 * placeOrder waits for any running calculation by setting mCalculateCalled and mPendingRequest.
 * All of this works on the shared ShoppingCart instance held in mCart, and the server's answer
 * leads either to a payment activity or to ThankYouFragment.
 */
package wl.mx.chilis.android.fragments.checkout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.RestaurantActivity;
import wl.mx.chilis.android.analytics.AdXTrackingManager;
import wl.mx.chilis.android.analytics.GTMUtils;
import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.callbacks.AuthenticationEvent;
import wl.mx.chilis.android.callbacks.MobileCodeCallback;
import wl.mx.chilis.android.callbacks.PushVoucherDeletedEvent;
import wl.mx.chilis.android.custom.images.FPImageView;
import wl.mx.chilis.android.custom.views.CheckableLinearLayout;
import wl.mx.chilis.android.custom.views.FPCheckbox;
import wl.mx.chilis.android.custom.views.FPRadioButton;
import wl.mx.chilis.android.custom.views.FoodPandaButton;
import wl.mx.chilis.android.custom.views.FoodPandaEditText;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.custom.views.RadioLinearLayout;
import wl.mx.chilis.android.data.models.Address;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.CheckoutResponse;
import wl.mx.chilis.android.data.models.MobileCountryCode;
import wl.mx.chilis.android.data.models.PaymentType;
import wl.mx.chilis.android.data.models.PushVoucher;
import wl.mx.chilis.android.data.models.checkout.GuestUser;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.models.checkout.ShoppingCartResponse3;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.data.prefs.VoucherSharedPrefsData;
import wl.mx.chilis.android.fragments.pickers.MobileCodePicker;
import wl.mx.chilis.android.fragments.restaurant.RestaurantFragment;
import wl.mx.chilis.android.fragments.restaurant.RestaurantHeaderFragment;
import wl.mx.chilis.android.fragments.user.AddressBookListFragment;
import wl.mx.chilis.android.fragments.user.AddressFormFragment;
import wl.mx.chilis.android.fragments.user.BaseAccountFragment;
import wl.mx.chilis.android.fragments.user.LoginFragment;
import wl.mx.chilis.android.fragments.user.UserFormFragment;
import wl.mx.chilis.android.fragments.vouchers.VouchersAvailableFragment;
import wl.mx.chilis.android.net.base.ApiError;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.CartCalculateRequest;
import wl.mx.chilis.android.net.requests.CreateGuestAccount;
import wl.mx.chilis.android.net.requests.CreateUserAddress;
import wl.mx.chilis.android.net.requests.GetCustomerAddressesRequest;
import wl.mx.chilis.android.net.requests.GetCustomerInfoRequest;
import wl.mx.chilis.android.net.requests.GetVendorRequest;
import wl.mx.chilis.android.net.requests.PostGuestOrderRequest;
import wl.mx.chilis.android.net.requests.PostOrderRequest;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.NavigationUtils;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.Utils;

/**
 * Listens for clicks on its buttons and for focus changes of the voucher field, and receives
 * callbacks from the embedded address form and the voucher picker dialog.
 */
public class CheckoutFragment extends RestaurantFragment implements
		View.OnClickListener, View.OnFocusChangeListener,
		AddressFormFragment.NewAddressListener, VouchersAvailableFragment.VoucherListener {

	/**
	 * Passed to LoginFragment.getInstance when the login screen is opened from here.
	 */
	public final static String TAG = "CheckoutFragment";

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the payment screen and the
	 * address book apart by these values.
	 */
	private static final int CARD_PAY_ACTIVITY_CODE = 1;
	private static final int ADDRESSES_ACTIVITY_CODE = 2;
	/**
	 * Saved-state key under which mTotalValue is stored and restored.
	 */
	private static final String INTENT_EXTRA_TOTAL_VALUE_KEY = "cart_response";
	/**
	 * Key for the saved address in saved state, and also the extra read back from the address book
	 * result in onActivityResult.
	 */
	private static final String BUNDLE_SELECTED_ADDRESS = "selected_address";
	private static final String BUNDLE_CHECKOUT_RESPONSE = "checkout_response";
	private static final String BUNDLE_GUEST = "guest_data";
	private static final String BUNDLE_TAX_TOTAL = "tax_total";
	private static final String BUNDLE_SHIPING_TOTAL = "shiping_total";
	/**
	 * Vendor refresh requests carry this tag, so updateCurrentVendor can cancel an older one
	 * before starting the next.
	 */
	private static final String VENDOR_REQUEST_TAG = "vendor_request";
	
	private FrameLayout mAddressFrame;
	private FoodPandaEditText mEditTextComments;
	/**
	 * Kept after the order is posted so onActivityResult can open the thank-you screen with it
	 * once the payment activity returns OK; also kept across recreation.
	 */
	private CheckoutResponse mCheckoutResponse;
	private View mPhoneView;
	private FoodPandaButton mButtonAddress;
	/**
	 * Service tax and delivery fee from the last cart calculation; only passed on to
	 * TrackingMaster.trackOrderFinished.
	 */
	private double mTaxTotal;
	private double mShipingTotal;
	/**
	 * Customer data of the logged-in user; set to null in changesOnLoginLogout when no one is
	 * logged in.
	 */
	private TreeMap<String, String> mCustomer;
	private View mUserView;
	private FoodPandaEditText mEditTextChangeFor;

	private FoodPandaEditText mEditTextVoucherCode;
	private View mTermsAndConditionsView;
	private FoodPandaEditText mPhoneNumber;
	private FoodPandaEditText mMobileCountryCode;
	/**
	 * Null means no deliverable saved address is chosen, so a logged-in order goes through the
	 * address form and CreateUserAddress first.
	 */
	private Address mSelectedAddress;
	private FoodPandaTextView mEditTextTotal;
	private ProgressBar mProgressBarVoucher;
	private FoodPandaTextView mTextViewVoucherValue;
	private RadioLinearLayout mPaymentGroup;
	private View mGuestCheckoutInfo;
	/**
	 * Set only by CreateGuestUserListener; placeOrder reads the guest user and address ids and
	 * email from it, and a non-null value marks the order as a guest order for tracking.
	 */
	private GuestUser mGuestData;
	private FrameLayout mUserDataFrame;
	private FPCheckbox mCheckBoxTermsAndConditions;
	private ShoppingCart mCart;
	private AddressFormFragment mAddressFragment;
	private UserFormFragment mUserFragment;
	/**
	 * Total from the last cart calculation; shown on screen and sent as expected_total_amount.
	 */
	private double mTotalValue = 0;
	/**
	 * True while a cart calculation is in flight; placeOrder only marks the order as pending while
	 * it is set.
	 */
	private boolean mCalculateCalled = false;
	/**
	 * Set when an order was deferred until a calculation finishes; CartCalculateListener then
	 * replays onButtonPlaceOrderClick, and an error response clears it so the order is dropped.
	 */
	private boolean mPendingRequest = false;
	/**
	 * Current or last calculation request. Its tag comes from getCartRequestTag, so calculateCart
	 * can tell whether the voucher, area or payment changed since it was sent.
	 */
	private JsonRequest<ShoppingCartResponse3> mRequest;

	/**
	 * Maps the checked id back to a payment position: loadPaymentTypes gives row n the id 2n and
	 * its radio button 2n+1, so integer division sends both to n, e.g. id 4 or 5 gives position 2.
	 */
	private RadioLinearLayout.OnCheckedChangeListener mPaymentChangeListener = new RadioLinearLayout.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioLinearLayout group, int checkedId) {

			if (mCart != null) {

				PaymentType payment = null;
				int position = checkedId / 2;
				Vendor vendor = mCart.getCurrentVendor();

				// Bounds check, because the checked id may not belong to the current vendor's
				// payment list.
				if (vendor != null && vendor.getPaymentTypes() != null
						&& vendor.getPaymentTypes().size() > position) {
					payment = mCart.getCurrentVendor().getPaymentTypes()
							.get(position);

					// Track the chosen payment option
					GTMUtils.paymentOption(payment.getTypeCode());
				}
				// Acts only on a real change, so checking the already-selected payment again does
				// nothing.
				if (payment != null && !payment.equals(mCart.getSelectedPayment())) {

					mCart.setSelectedPayment(payment);
					updateChangeForVisibility();

					// if there is a voucher, recalculate the cart
					if (!TextUtils.isEmpty(mEditTextVoucherCode.getText()
							.toString())) {
						calculateCart();
					}
				}
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener mTermsCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Unchecking the terms box puts an error on it, and checking it again clears that
			// error.
			if (isChecked) {
				mCheckBoxTermsAndConditions.setError(null);
			} else {
				mCheckBoxTermsAndConditions
						.setError(R.string.NEXTGEN_ERROR_TERMS_AND_CONDITIONS_NOT_CHECKED);
			}
		}
	};

	private VolleyListener<CheckoutResponse> mCheckoutResponseListener = new VolleyListener<CheckoutResponse>() {

		@Override
		public void onResponse(CheckoutResponse response) {
			if (response != null && ShoppingCart.getInstance() != null) {
				mCheckoutResponse = response;
				// Marks the cart voucher's code as used in the stored vouchers once the order is
				// accepted.
				if (ShoppingCart.getInstance().getVoucher() != null)
					VoucherSharedPrefsData.setVoucherUsed(ShoppingCart
							.getInstance().getVoucher().getCode());
				
				// Keeps the order code in the cart; a later placeOrder sends it as
				// outdated_order_code.
				if (response.getOrderCode() != null)
					mCart.setOutDatedOrderCode(response.getOrderCode());
				
				// An external payment URL, or a selected payment that reports isAdyenPayment,
				// leads to the payment activity; otherwise the order is finished and the thank-you
				// screen opens.
				if (response.getExternalPaymentUrl() != null
						|| (ShoppingCart.getInstance().getSelectedPayment() != null && ShoppingCart
								.getInstance().getSelectedPayment()
								.isAdyenPayment())) {
					goToAdyenPayment(response);
				} else {
					goToThankYou(response);
				}
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Only an ApiError with a non-empty message is reported to GTM; nothing else happens
			// on failure here.
			if (error instanceof ApiError) {
				ApiError apiError = (ApiError) error;
				if (apiError.getMessage() != null && apiError.getMessage().length() > 0)
					GTMUtils.xOFailed(apiError.getMessage());
			}			
		}
	};

	/**
	 * After a new address is created, the address list is fetched again with checkout started.
	 * onAddressesLoaded then picks the first deliverable address and places the order.
	 */
	private VolleyListener<Address> mCreateAddressListener = new VolleyListener<Address>() {

		@Override
		public void onResponse(Address response) {
			if (isAdded() && !isDetached()) {
				// Without a current vendor the addresses cannot be fetched, so the screen is left
				// instead.
				if (mCart != null && mCart.getCurrentVendor() != null)
					new GetCustomerAddressesRequest(mCart.getCurrentVendor()
							.getId(), CheckoutFragment.this,
							new GetAddressesListener(true))
							.withLoadingForced().start();
				else if (getActivity() != null)
					getActivity().onBackPressed();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// On failure, the address and contact views are reset to match the current login
			// state.
			changesOnLoginLogout();
		}
	};
	
	private VolleyListener<Vendor> mVendorListener = new VolleyListener<Vendor>() {

		@Override
		public void onResponse(Vendor response) {
			// The fresh vendor replaces the cart's current vendor. The web params of the old
			// vendor are copied onto it first, so they survive the refresh. Errors leave the old
			// vendor in place.
			if (ShoppingCart.getInstance() != null && response != null) {
				if (ShoppingCart.getInstance().getCurrentVendor() != null) {
					HashMap<String, String> webparams = ShoppingCart
							.getInstance().getCurrentVendor().getWebParams();
					response.setWebParams(webparams);
				}
				ShoppingCart.getInstance().setCurrentVendor(response);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};
	
	/**
	 * Switches the change field between a raw number while it is edited and a formatted currency
	 * value once focus leaves; see updateChangeFor.
	 */
	private android.view.View.OnFocusChangeListener mChangeForFocusListener = new android.view.View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			updateChangeFor(hasFocus);			
		}		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mCart = ShoppingCart.getInstance();
		// Restores the address, totals, checkout response and guest data written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			mSelectedAddress = savedInstanceState
					.getParcelable(BUNDLE_SELECTED_ADDRESS);

			mTotalValue = savedInstanceState.getDouble(INTENT_EXTRA_TOTAL_VALUE_KEY);

			mCheckoutResponse = savedInstanceState
					.getParcelable(BUNDLE_CHECKOUT_RESPONSE);

			mGuestData = (GuestUser) savedInstanceState
					.getParcelable(BUNDLE_GUEST);

			mTaxTotal = savedInstanceState.getDouble(BUNDLE_TAX_TOTAL);

			mShipingTotal = savedInstanceState.getDouble(BUNDLE_SHIPING_TOTAL);
		}

		// A logged-in user's profile is fetched so the phone fields can be filled and the data
		// stored; see GetUserDataListener.
		if(ConfigurationStore.isUserLoggedIn()){
			new GetCustomerInfoRequest(CheckoutFragment.this,
					new GetUserDataListener(), null).withLoadingForced()
					.start();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (ShoppingCart.getInstance() != null) {
			// Payment rows are loaded here only if the cart held no vendor before. Otherwise the
			// call in onCreateView already built them.
			boolean loadPaymentsTypes = true;
			if (mCart != null && mCart.getCurrentVendor() != null) {
				loadPaymentsTypes = false;
			}

			mCart = ShoppingCart.getInstance();
			if (loadPaymentsTypes) {
				loadPaymentTypes();
			}
		}

		// Without a cart there is nothing to check out, so the hosting activity is closed.
		if (mCart == null) {
			getActivity().finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_checkout, container,
				false);

		mEditTextTotal = (FoodPandaTextView) view
				.findViewById(R.id.textViewTotal);
		// Shows the last known total, which is restored from saved state, until a new calculation
		// arrives.
		mEditTextTotal.setText(Utils.formatCurrency(mTotalValue));
		mPaymentGroup = (RadioLinearLayout) view
				.findViewById(R.id.paymentList);
		mPaymentGroup.setOnCheckedChangeListener(mPaymentChangeListener);
		mAddressFrame = (FrameLayout) view
				.findViewById(R.id.deliveryAddressFields);
		mUserDataFrame = (FrameLayout) view.findViewById(R.id.userDataFields);
		mButtonAddress = (FoodPandaButton) view
				.findViewById(R.id.buttonDeliveryAddress);
		mMobileCountryCode = (FoodPandaEditText) view.findViewById(R.id.mobileCountryCode);
		mCheckBoxTermsAndConditions = (FPCheckbox) view
				.findViewById(R.id.checkBoxTermsAndConditions);
		mCheckBoxTermsAndConditions
				.setOnCheckedChangeListener(mTermsCheckedChangedListener);
		mGuestCheckoutInfo = view.findViewById(R.id.textGuestCheckoutInfo);
		mEditTextChangeFor = (FoodPandaEditText) view.findViewById(R.id.editTextChangeFor);
		mEditTextChangeFor.setOnFocusChangeListener(mChangeForFocusListener);
		
		mMobileCountryCode.setOnClickListener(this);
		mPhoneNumber = (FoodPandaEditText) view
				.findViewById(R.id.phoneNumber);
		setupVoucherArea(view);
		mTermsAndConditionsView = view
				.findViewById(R.id.viewTermsAndConditions);
		mPhoneView = view.findViewById(R.id.phoneView);
		mUserView = view.findViewById(R.id.userView);

		mEditTextComments = (FoodPandaEditText) view
				.findViewById(R.id.editTextComments);
		// The comment field is shown only when the current vendor enables comments.
		if (mCart != null && mCart.getCurrentVendor() != null
				&& mCart.getCurrentVendor().isCommentEnabled())
			mEditTextComments.setVisibility(View.VISIBLE);
		else
			mEditTextComments.setVisibility(View.GONE);

		mButtonAddress.setOnClickListener(this);
		view.findViewById(R.id.buttonPlaceOrder).setOnClickListener(this);
		view.findViewById(R.id.buttonTermsAndConditions)
				.setOnClickListener(this);

		// After recreation the child fragments already exist in their frames; looking them up by
		// frame id first avoids adding a second copy.
		mUserFragment = getChildFragmentManager() != null ? (UserFormFragment) getChildFragmentManager()
				.findFragmentById(mUserDataFrame.getId()) : null;
		if (mUserFragment == null) {
			mUserFragment = new UserFormFragment();
			addInnerFragment(mUserDataFrame.getId(), mUserFragment, false);
		}

		mAddressFragment = getChildFragmentManager() != null ? (AddressFormFragment) getChildFragmentManager()
				.findFragmentById(mAddressFrame.getId()) : null;
		if (mAddressFragment == null) {
			mAddressFragment = AddressFormFragment.getInstance(null, true);
			addInnerFragment(mAddressFrame.getId(), mAddressFragment, false);
		}

		// Fills the address button, builds the payment rows and sets the change field's visibility
		// from the cart's current state.
		updateAddress();
		loadPaymentTypes();

		updateChangeForVisibility();

		// Registering is guarded because the view can be created again while the fragment stays
		// registered; onDestroyView unregisters it.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		return view;
	}

	/**
	 * The change field is shown only for a payment that needs change. A stored change amount is
	 * written into it only when it is not negative.
	 */
	private void updateChangeForVisibility() {
		if (mCart != null && mCart.getSelectedPayment() != null) {
			if (mCart.getSelectedPayment().hasNeedForChange()) {
				if (mCart.getChangeFor() >= 0) {
					mEditTextChangeFor.setText(Utils.formatCurrency(mCart
							.getChangeFor()));
				}
				mEditTextChangeFor.setVisibility(View.VISIBLE);
			} else {
				mEditTextChangeFor.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the number of stored voucher codes on the vouchers button and hides the button when
	 * there are none. It is called again when a push voucher is deleted.
	 */
	private void updateYourVouchersArea(View view) {
		FoodPandaButton buttonVouchers = (FoodPandaButton) view
				.findViewById(R.id.buttonVouchers);
		buttonVouchers.setOnClickListener(this);

		String[] codes = VoucherSharedPrefsData.getVoucherCodes(null);
		if (codes != null && codes.length > 0) {
			buttonVouchers.setCustomText(R.string.NEXTGEN_AVAILABLE_VOUCHERS_PARAM, codes.length);
			buttonVouchers.setVisibility(View.VISIBLE);
		} else {
			buttonVouchers.setVisibility(View.GONE);
		}
	}

	/**
	 * Prefills the code of a voucher the cart already holds. The section is shown only when the
	 * vendor enables vouchers, and losing focus on the code field starts a recalculation through
	 * onFocusChange.
	 */
	private void setupVoucherArea(View view) {
		mTextViewVoucherValue = (FoodPandaTextView) view
				.findViewById(R.id.textViewVoucherValue);
		mProgressBarVoucher = (ProgressBar) view
				.findViewById(R.id.progressBarVoucher);
		View voucherView = view.findViewById(R.id.voucherView);

		mEditTextVoucherCode = (FoodPandaEditText) view
				.findViewById(R.id.editTextVoucherCode);

		if (mCart != null && mCart.getVoucher() != null) {
			mEditTextVoucherCode.setText(mCart.getVoucher().getCode());
		}

		if (mCart != null && mCart.getCurrentVendor() != null
				&& mCart.getCurrentVendor().isVoucherEnabled())
			voucherView.setVisibility(View.VISIBLE);
		else
			voucherView.setVisibility(View.GONE);
		mEditTextVoucherCode.setOnFocusChangeListener(this);

		updateYourVouchersArea(view);

	}

	/**
	 * Matches the register call in onCreateView.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}

	/**
	 * supportInvalidateOptionsMenu in changesOnLoginLogout rebuilds this menu, so login and logout
	 * items follow the login state.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.account_menu, menu);
		updateActionBar(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_logout:
			logout();
			break;
		case R.id.action_login:
			goToLogin();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	private void updateActionBar(Menu menu) {
		if (menu != null) {
			if (ConfigurationStore.isUserLoggedIn()) {
				menu.findItem(R.id.action_logout).setVisible(true);
				menu.findItem(R.id.action_login).setVisible(false);
			} else {
				menu.findItem(R.id.action_logout).setVisible(false);
				menu.findItem(R.id.action_login).setVisible(true);
			}
		}
	}

	/**
	 * Refreshes the login-dependent views before calculating, so the calculation runs on the
	 * current cart state.
	 */
	@Override
	public void onStart() {
		super.onStart();
		changesOnLoginLogout();
		calculateCart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// For a guest, the user form's data is written to ConfigurationStore when the screen
		// stops.
		if (!ConfigurationStore.isUserLoggedIn())
			ConfigurationStore.saveGuestCustomerData(mUserFragment
					.getUserDataParams());
	}

	/**
	 * EventBus delivers these through the onEvent method name; a login or logout changes the
	 * address and contact views.
	 */
	public void onEvent(AuthenticationEvent event) {
		changesOnLoginLogout();
	}
	
	public void onEvent(PushVoucherDeletedEvent event) {
		if (getView() != null) {
			updateYourVouchersArea(getView());
		}
	}

	/**
	 * Logged in: fetches saved addresses if none is selected, and fills the phone fields from the
	 * stored customer data. Guest: clears the customer and address and shows the address form,
	 * user form and guest notice.
	 */
	private void changesOnLoginLogout() {
		getActivity().supportInvalidateOptionsMenu();
		if (ConfigurationStore.isUserLoggedIn()) {

			if (mSelectedAddress == null)
				new GetCustomerAddressesRequest(mCart.getCurrentVendor()
						.getId(), CheckoutFragment.this,
						new GetAddressesListener(false)).start();
			else
				showSelectedAddress();

			mCustomer = ConfigurationStore.getCustomerData();

			mPhoneNumber.setText(mCustomer.get("mobile_number"));
			mMobileCountryCode.setText(mCustomer.get("mobile_country_code"));
			mTermsAndConditionsView.setVisibility(View.GONE);
			mPhoneView.setVisibility(View.VISIBLE);
			mUserView.setVisibility(View.GONE);
			mGuestCheckoutInfo.setVisibility(View.GONE);
		} else {
			mCustomer = null;
			mSelectedAddress = null;
			showAddressEmptyOrNotLogedIn();
			mPhoneView.setVisibility(View.GONE);
			mUserView.setVisibility(View.VISIBLE);
			mTermsAndConditionsView.setVisibility(View.GONE);
			mGuestCheckoutInfo.setVisibility(View.VISIBLE);
		}
	}

	private void showSelectedAddress() {
		mButtonAddress.setVisibility(View.VISIBLE);
		mAddressFrame.setVisibility(View.GONE);
		updateAddress();
	}

	private void showAddressEmptyOrNotLogedIn() {
		mButtonAddress.setVisibility(View.GONE);
		mAddressFrame.setVisibility(View.VISIBLE);
	}

	/**
	 * Picks the first address the server marks as deliverable. For example, with [A not
	 * deliverable, B deliverable, C deliverable], B is chosen. If none qualifies, the address form
	 * is shown, with a toast when the user was placing an order. If one is found, the order is
	 * placed right away in that case.
	 */
	private void onAddressesLoaded(ArrayList<Address> list,
			boolean isCheckoutStarted) {
		if (getActivity() == null || isDetached())
			return;

		Address selected = null;
		if (list != null && list.size() > 0) {
			for (Address address : list) {
				if (address.isDeliveryAvailable()) {
					selected = address;
					break;
				}
			}
		}

		if (selected == null) {
			showAddressEmptyOrNotLogedIn();
			if (isCheckoutStarted) {
				Utils.showToast(getActivity(),
						R.string.NEXTGEN_ADDRESS_SAVED_NOT_DELIVERS);
			}
		} else {
			mButtonAddress.setVisibility(View.VISIBLE);
			mAddressFrame.setVisibility(View.GONE);
			setSelectedAddress(selected);
			if (isCheckoutStarted) {
				placeOrder();
			}
		}
	}

	/**
	 * Rebuilds the payment rows from the vendor's payment types and defaults the selection to the
	 * first type. For example, with three types and the second selected, the rows get ids 0, 2 and
	 * 4, their buttons 1, 3 and 5, and row 2 is checked.
	 */
	private void loadPaymentTypes() {
		if (mCart == null || mCart.getCurrentVendor() == null || mPaymentGroup == null) {
			return;
		}
		int selectedPositionId = -1;
		if (mCart.getCurrentVendor().getPaymentTypes() != null
				&& mCart.getCurrentVendor().getPaymentTypes().size() > 0) {

			if (mCart.getSelectedPayment() == null) {
				mCart.setSelectedPayment(mCart.getCurrentVendor()
						.getPaymentTypes().get(0));
			}

			// Cleared first, because this runs from both onActivityCreated and onCreateView and
			// would otherwise add the rows twice.
			mPaymentGroup.removeAllViews();
			int position = 0;
			for (PaymentType paymentType : mCart.getCurrentVendor()
					.getPaymentTypes()) {
				CheckableLinearLayout paymentView = (CheckableLinearLayout) LayoutInflater
						.from(getActivity()).inflate(
								R.layout.payment_checkout_item, mPaymentGroup,
								false);
				FPRadioButton button = (FPRadioButton) paymentView
						.findViewById(R.id.paymentTitle);
				button.setText(paymentType.getName());
				// rows get even ids, their radio buttons the following odd id
				button.setId(position * 2 + 1);
				((FPImageView) paymentView.findViewById(R.id.paymentImage))
						.forceLoadUrl(paymentType.getFilename());
				paymentView.setTag(paymentType.getTypeCode());
				paymentView.setId(position * 2);
				paymentView.setHasRadioBehaviour(true);
				// A separator goes before every row except the first, so it appears only between
				// rows.
				if (position > 0) {
					View separatorView = LayoutInflater.from(getActivity())
							.inflate(R.layout.separator_view, mPaymentGroup,
									false);
					mPaymentGroup.addView(separatorView);
				}
				mPaymentGroup.addView(paymentView);

				if (paymentType.equals(mCart.getSelectedPayment())) {
					selectedPositionId = position * 2;
				}
				position++;
			}
		}

		// selectedPositionId stays -1 when the vendor has no payment types or the selected payment
		// is not among them.
		mPaymentGroup.check(selectedPositionId);
	}

	@Override
	public String getTitle(Context context) {
		return TranslationUtils.getInstance().loadString(context, null,
				mTitleListener, R.string.NEXTGEN_CHECKOUT);
	}

	@Override
	protected String getScreenName() {
		return "Checkout Screen";
	}
	
	/**
	 * Opens the address book for a result. onActivityResult reads the chosen address back under
	 * BUNDLE_SELECTED_ADDRESS.
	 */
	private void selectAnotherAddress(Address selectedAddress,
			ArrayList<Address> deliverableAddresses) {

		if (mCart != null && mCart.getCurrentVendor() != null) {
			Bundle arguments = AddressBookListFragment.getArguments(
					deliverableAddresses, selectedAddress,
					mCart.getCurrentVendor().getName(), mCart
							.getCurrentVendor().getId());

			Intent intent = NavigationUtils.goToAddressBook(getActivity());
			intent.putExtras(arguments);
			startActivityForResult(intent, ADDRESSES_ACTIVITY_CODE);
		}
	}

	/**
	 * Writes the formatted address onto the address button, or empty text when it has none.
	 */
	private void updateAddress() {
		if (mButtonAddress != null && mSelectedAddress != null) {
			mButtonAddress
					.setText(mSelectedAddress.getFormattedAddress() != null ? mSelectedAddress
							.getFormattedAddress() : "");
		}
	}
	
	/**
	 * Clearing focus first runs updateChangeFor(false), so typed text is parsed and stored in the
	 * cart before the check. The field is valid when it has text or the payment does not require
	 * change. Without a cart, payment or field, the result is false.
	 */
	private boolean isChangeFieldValid() {
		boolean isValid = false;
		
		if (mCart != null && mCart.getSelectedPayment() != null && mEditTextChangeFor != null) {
			if (mEditTextChangeFor.hasFocus()) {
				mEditTextChangeFor.clearFocus();
				updateChangeFor(false);
			}
			
			if (mEditTextChangeFor.length() > 0 || !mCart.getSelectedPayment().isNeedForChangeRequired())
				isValid = true;
			
			if (!isValid) {
				mEditTextChangeFor.setError(R.string.NEXTGEN_CHANGE_AMOUNT_MISSING);
				mEditTextChangeFor.requestFocus();
			}
		}
		return isValid;
	}

	/**
	 * Checks run in this order: a payment is chosen, the change field is valid, then login state.
	 * A logged-in user without an address first creates one from the form, or refetches addresses.
	 * A guest has all inputs validated, then a guest account is created, and that listener places
	 * the order.
	 */
	private void onButtonPlaceOrderClick() {

		if (mCart.getSelectedPayment() == null) {
			Utils.showToast(getActivity(), R.string.NEXTGEN_SELECT_PAYMENT_TYPE_FIRST);
		} else if (isChangeFieldValid()) {
			if (ConfigurationStore.isUserLoggedIn()) {
				if (mSelectedAddress == null) {
					if (mAddressFragment != null) {
						boolean isValid = mAddressFragment
								.areInputsValid();

						if (isValid) {
							new CreateUserAddress(new JSONObject(
									mAddressFragment.getParams()),
									CheckoutFragment.this,
									mCreateAddressListener)
									.withLoadingForced().start();
						}
					} else {
						new GetCustomerAddressesRequest(mCart
								.getCurrentVendor().getId(),
								CheckoutFragment.this,
								new GetAddressesListener(true))
								.withLoadingForced().start();
					}
				} else {
					checkCustomerPhoneAndOrder();
				}
			} else {
				boolean isDataValid = BaseAccountFragment
						.validateInputs((ViewGroup) getView());

				if (isDataValid) {
					// The guest request nests the address form and user form maps under
					// customer_address and customer.
					JSONObject params = new JSONObject();
					try {
						if (mAddressFragment != null) {
							params.put("customer_address", new JSONObject(
									mAddressFragment.getParams()));
						}

						if (mUserFragment != null) {
							params.put("customer", new JSONObject(
									mUserFragment.getUserDataParams()));
						}
					} catch (JSONException e) {
					}
					new CreateGuestAccount(params, CheckoutFragment.this,
							new CreateGuestUserListener())
							.withLoadingForced().start();
				}
			}
		} 
	}

	/**
	 * Opens login with the email from the guest form, if one was typed, so it can be prefilled.
	 */
	private void goToLogin() {
		LoginFragment loginFragment = null;
		String email = null;
		if (mUserFragment != null) {
			Map<String, String> map = mUserFragment.getUserDataParams();
			if (map != null && map.containsKey("email"))
				email = map.get("email");
		}

		loginFragment = LoginFragment.getInstance(true, TAG, email);

		replaceFragment(loginFragment, true);
	}

	/**
	 * A logged-in order needs a country code and a number that Utils.isPhoneValid accepts;
	 * otherwise the phone field shows a mandatory-field error.
	 */
	private void checkCustomerPhoneAndOrder() {
		String newCountryCode = mMobileCountryCode.getText()
				.toString();
		String newNumber = mPhoneNumber.getText().toString();
		if(TextUtils.isEmpty(newNumber) || TextUtils.isEmpty(newCountryCode) ||!Utils.isPhoneValid(newNumber)) {
			mPhoneNumber.setError(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
		} else {
			placeOrder();
		}
		
		
	}

	/**
	 * Three cases. If a calculation is running, the order waits for it. If the voucher field and
	 * the cart voucher differ, the cart is recalculated first. Otherwise the order is posted.
	 */
	private void placeOrder() {
		if (mCalculateCalled) {
			mPendingRequest = true;
		} else if ((mCart.getVoucher() == null && mEditTextVoucherCode.length() > 0)
				|| (mCart.getVoucher() != null && !mEditTextVoucherCode
						.getText().toString()
						.equals(mCart.getVoucher().getCode()))) {
			mPendingRequest = calculateCart();
			if (!mPendingRequest) {
				Utils.showToast(getActivity(), R.string.NEXTGEN_INVALID_VOUCHER_CHECKOUT);
			}
		} else {
			mPendingRequest = false;
			JSONObject params = mCart.toJson();
			try {

				// Guest orders use the ids of the account just created, parsed to integers.
				// Logged-in orders send the phone fields and the selected address id as a string.
				if (!ConfigurationStore.isUserLoggedIn()) {
					params.put("customer_address_id",
							Integer.parseInt(mGuestData.getAddress().get("id")));
					params.put("customer_id",
							Integer.parseInt(mGuestData.getUser().get("id")));
					params.put("customer_mail", mGuestData.getUser()
							.get("email"));
				} else {
					params.put("mobile_number", mPhoneNumber.getText().toString());
					params.put("mobile_country_code", mMobileCountryCode.getText().toString());
					params.put("customer_address_id",
							Integer.toString(mSelectedAddress.getId()));
				}
				String comment = mEditTextComments.getText().toString();
				// When a replacement is selected, the translated replacement label is appended to
				// the comment after " // ".
				if (mCart.isReplacementSelected())
					comment += " // "
							+ TranslationUtils.getInstance().loadString(
									getActivity(), null, mTitleListener,
									R.string.NEXTGEN_REPLACEDISH_CHECKBOX);
				params.put("customer_comment", comment);
				if (mCart.getSelectedPayment() != null)
					params.put("payment_type_id",
							Integer.toString(mCart.getSelectedPayment().getId()));
				if (mCart.getOutDatedOrderCode() != null)
					params.put("outdated_order_code", mCart.getOutDatedOrderCode());
				params.put("expected_total_amount", ""+mTotalValue);
				params.put("source", "android");

				// The endpoint is chosen by login state, and both share the same response
				// listener.
				if (!ConfigurationStore.isUserLoggedIn()) {
					new PostGuestOrderRequest(params, mCheckoutResponseListener,
							this).withLoadingForced().start();
				} else {
					new PostOrderRequest(params, mCheckoutResponseListener,
							this).withLoadingForced().start();
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Passes the order cost and code, the external payment URL if any, and the guest email and id
	 * to the payment activity. An OK result there leads to goToThankYou with mCheckoutResponse.
	 */
	private void goToAdyenPayment(CheckoutResponse response) {
		if (isAdded() && !isDetached()) {
			Intent intent = NavigationUtils.goToPaymentActivity(getActivity());
			intent.putExtra("cost", response.getTotalValue());
			intent.putExtra("order_code", response.getOrderCode());

			if (response.getExternalPaymentUrl() != null) { 
				intent.putExtra("external_url", response.getExternalPaymentUrl());
			}
			if (mGuestData != null && mGuestData.getUser() != null) {
				if (mGuestData.getUser().containsKey("email")) {
					intent.putExtra("guest_email", mGuestData.getUser().get(
							"email"));
				}
				if (mGuestData.getUser().containsKey("id")) {
					intent.putExtra("guest_id", Integer.parseInt(mGuestData
							.getUser().get("id")));
				}
			}
			startActivityForResult(intent, CARD_PAY_ACTIVITY_CODE);
		}
	}

	/**
	 * Reports the order for currency handling and tracking, then replaces this screen with
	 * ThankYouFragment. Each step runs only when the response is present and the fragment is still
	 * attached.
	 */
	private void goToThankYou(final CheckoutResponse response) {
		if (response != null && getActivity() != null) {
			((RestaurantActivity) getActivity()).checkCurrency(response.getTotalValue(),
					AdXTrackingManager.getCurrencyCode(SharedPreferencesData.getCountryCode()), 
					response.getOrderCode(), mGuestData != null);
			
			TrackingMaster.trackOrderFinished(mCart, response.getOrderCode(), response.getTotalValue(), 
					response.getNumberOfOrders(), mGuestData != null, mTaxTotal, mShipingTotal);
		} 
		if (isAdded() && !isDetached() && response != null) {
			ThankYouFragment fragment = ThankYouFragment.getInstance(response);
			replaceFragment(fragment, "ThankYouFragment", false);

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(BUNDLE_SELECTED_ADDRESS, mSelectedAddress);
		outState.putDouble(INTENT_EXTRA_TOTAL_VALUE_KEY, mTotalValue);
		outState.putParcelable(BUNDLE_CHECKOUT_RESPONSE, mCheckoutResponse);
		outState.putParcelable(BUNDLE_GUEST, mGuestData);
		outState.putDouble(BUNDLE_TAX_TOTAL, mTaxTotal);
		outState.putDouble(BUNDLE_SHIPING_TOTAL, mShipingTotal);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonDeliveryAddress:
			selectAnotherAddress(mSelectedAddress, null);
			break;
		case R.id.mobileCountryCode:
			// The country code picker opens only when the API configuration allows editing; the
			// chosen code is written with a leading "+".
			if (ConfigurationStore.getConfiguration().getApiConfiguration().isMobileCountryCodeEditable()) {
				Dialog dialog = MobileCodePicker.getDialog(getActivity(), new MobileCodeCallback() {
					
					@Override
					public void onCodeSelected(MobileCountryCode code) {
						mMobileCountryCode.setText("+" + code.getMobileCode());
					}
				});
				dialog.show();
			}
			break;
		case R.id.buttonVouchers:
			// The voucher dialog receives the code currently typed; its choice comes back through
			// onItemSelected.
			VouchersAvailableFragment fragment = VouchersAvailableFragment
					.getInstance(mEditTextVoucherCode.getText().toString(),
							true);
			showDialogFragment(fragment, null, getChildFragmentManager());
			break;
		case R.id.buttonTermsAndConditions:
			Intent intent = NavigationUtils.goToHelp(getActivity());
			intent.putExtra("terms-and-conditions", true);
			startActivity(intent);
			break;
		case R.id.buttonPlaceOrder:
			onButtonPlaceOrderClick();
			break;
		}
	}

	public Address getSelectedAddress() {
		return mSelectedAddress;
	}

	/**
	 * Besides showing the address, pushes its area into the cart through onAreaUpdated, which
	 * recalculates and refreshes the vendor if the area changed.
	 */
	private void setSelectedAddress(Address selectedAddress) {
		mSelectedAddress = selectedAddress;
		updateAddress();

		onAreaUpdated(selectedAddress.convertAddress());
	}

	/**
	 * Describes the calculation inputs as voucher text, area hash and payment id, e.g.
	 * "SAVE10_12345_7", or "SAVE10_12345" with no payment. It is null without the voucher field or
	 * cart.
	 */
	private String getCartRequestTag() {
		return mEditTextVoucherCode != null
				&& mCart != null ? new StringBuilder().append(
				mEditTextVoucherCode.getText().toString()).append("_")
				.append(mCart.getArea().hashCode())
				.append(mCart.getSelectedPayment() != null ? "_"
						+ mCart.getSelectedPayment().getId() : "").toString()
				: null;
	}
	
	/**
	 * Returns true when a calculation was started or is still running, and false when there is no
	 * cart or field, or when a request for the same inputs was already delivered or canceled.
	 */
	private boolean calculateCart() {
		boolean buttonWasEnabled = true;
		// A request for other inputs is canceled and its loading indicator hidden. mRequest is
		// cleared only here, so unchanged inputs never start a second request.
		if (mRequest != null && !mRequest.getTag().equals(getCartRequestTag())) {
			mRequest.cancel();
			mRequest.hideLoading();
			mRequest = null;
		}
		if (mCart != null && mEditTextVoucherCode != null) {
			if (mRequest == null) {

				String voucherText = mEditTextVoucherCode.getText().toString();
				if (voucherText.length() > 0) {
					mProgressBarVoucher.setVisibility(View.VISIBLE);
				} else {
					mProgressBarVoucher.setVisibility(View.GONE);
				}
				mTextViewVoucherValue.setVisibility(View.GONE);
				// The cart voucher is cleared before sending; only a successful response sets it
				// again from the server's vouchers.
				mCart.setVoucher(null);

				mRequest = new CartCalculateRequest(ShoppingCart.addVoucher(
						mCart.toJson(), voucherText), CheckoutFragment.this,
						new CartCalculateListener()).withLoadingForced();

				mRequest.setTag(getCartRequestTag());
				// Set before start so placeOrder defers any order while this request is in flight.
				mCalculateCalled = true;
				mRequest.start();
			} else if (mRequest.hasHadResponseDelivered() || mRequest.isCanceled()){
				buttonWasEnabled = false;
			}
		} else {
			buttonWasEnabled = false;
		}
		return buttonWasEnabled;
	}

	/**
	 * Runs when the voucher field loses focus, and from onItemSelected. It recalculates and
	 * reports the entered code to both trackers.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			calculateCart();
			AdXTrackingManager.voucherCheckout(mEditTextVoucherCode.getText().toString());
			GTMUtils.xOVoucherEntered(mEditTextVoucherCode.getText().toString());
		}
	}

	/**
	 * Handles the address book result, the payment result, and a result code of 88, which shows a
	 * card validation toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADDRESSES_ACTIVITY_CODE
				&& resultCode == Activity.RESULT_OK) {
			if (data != null && data.getExtras() != null) {

				Address selectedAddress = data.getExtras().getParcelable(
						BUNDLE_SELECTED_ADDRESS);

				if (selectedAddress != null) {
					setSelectedAddress(selectedAddress);
				}
			}
		} else if (requestCode == CARD_PAY_ACTIVITY_CODE
				&& resultCode == Activity.RESULT_OK) {
			goToThankYou(mCheckoutResponse);
		} else if(resultCode == 88) {
			Utils.showToast(getActivity(), R.string.NEXTGEN_ISSUE_APPEARED_WHILE_VALIDATING_CARD);
		}
	}

	@Override
	public int getVendorId() {
		int id = -1;
		if (mCart != null && mCart.getCurrentVendor() != null) {
			id = mCart.getCurrentVendor().getId();
		}
		return id;
	}

	/**
	 * The area is always stored. Only a change, or a first area, triggers a recalculation and a
	 * vendor refresh. Because it is stored first, the request tag already uses the new area.
	 */
	@Override
	public void onAreaUpdated(Area area) {
		if (ShoppingCart.getInstance() != null) {
			Area currentArea = ShoppingCart.getInstance().getArea();
			ShoppingCart.getInstance().setArea(area);
			if (currentArea == null || !(currentArea.equals(area))) {
				calculateCart();
				updateCurrentVendor(area);
			}
		}
	}

	/**
	 * Cancels any earlier vendor request, so only the response for the latest area updates the
	 * cart's vendor.
	 */
	private void updateCurrentVendor(Area area) {
		ShoppingCart cart = ShoppingCart.getInstance();
		if(cart != null) {
			Utils.cancelAllRequests(VENDOR_REQUEST_TAG);
			JsonRequest<?> request = new GetVendorRequest(cart.getCurrentVendor().getId(), cart.getArea(), 
					CheckoutFragment.this, mVendorListener);
			request.setTag(VENDOR_REQUEST_TAG);
			request.start();
		}
	}
	
	@Override
	protected void onHeaderFragmentAdded(RestaurantHeaderFragment fragment) {
		// NO OP
	}

	@Override
	protected int getVendorHeaderFrameId() {
		return -1;
	}
	
	/**
	 * Applies a calculation result. Every response clears mCalculateCalled, and a deferred order
	 * is replayed.
	 */
	private class CartCalculateListener implements VolleyListener<ShoppingCartResponse3> {

		@Override
		public void onResponse(ShoppingCartResponse3 data) {
			// Responses arriving after the fragment left its activity are ignored, since the views
			// may be gone.
			if (isDetached() || !isAdded()) {
				return;
			}
			mTaxTotal = data.getServiceTaxTotal();
			mShipingTotal = data.getDeliveryFee();
			mTotalValue = data.getTotal();
			mEditTextTotal.setText(Utils.formatCurrency(mTotalValue));
			// The first voucher the server returns becomes the cart voucher and is shown as
			// accepted in green; with none, the code is shown in normal color.
			if (data.getVouchers() != null && !data.getVouchers().isEmpty()) {
				mCart.setVoucher(data.getVouchers().get(0));

				mEditTextVoucherCode.setTextColor(getResources().getColor(R.color.normal_green));
				mProgressBarVoucher.setVisibility(View.GONE);
				mTextViewVoucherValue.setText(mCart.getVoucher().toString() + " ");
				mTextViewVoucherValue.setCompoundDrawablesWithIntrinsicBounds(0,
						0, R.drawable.icon_accepted, 0);
				mTextViewVoucherValue.setVisibility(View.VISIBLE);
				AdXTrackingManager.voucherAccepted();
				
			} else {
				
				mEditTextVoucherCode.setTextColor(getResources().getColor(R.color.black_text_color));
			}
			// Must be cleared before replaying the order, or placeOrder would only defer it again.
			mCalculateCalled = false;
			if (mPendingRequest) {
				onButtonPlaceOrderClick();
			}
			mEditTextVoucherCode.setError(null);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (isDetached() || !isAdded()) {
				return;
			}
			// Only voucher errors, whose exception type starts with "ApiVoucher", touch the
			// voucher field: the server message is used, or the default invalid-voucher text when
			// there is none.
			if(error instanceof ApiError) {
				String exceptionType = ((ApiError)error).getExceptionType();
				if (exceptionType != null && exceptionType.startsWith("ApiVoucher")) {
					AdXTrackingManager.voucherRejected(exceptionType);
					mCart.setVoucher(null);
					mEditTextVoucherCode.setTextColor(getResources().getColor(R.color.red));
					String msg = null ;
					if (((ApiError) error).getMessage() != null)
						msg = ((ApiError) error).getMessage();
					else
						msg = getString(R.string.NEXTGEN_INVALID_VOUCHER_CHECKOUT);
					
					mEditTextVoucherCode.setError(msg);
					
					GTMUtils.xOVoucherError(mEditTextVoucherCode.getText().toString(), msg);
				}
			}
			// Any error drops a deferred order. markDelivered makes a later calculateCart with the
			// same inputs return false, which placeOrder turns into the invalid-voucher toast.
			mCalculateCalled = false;
			mPendingRequest = false;
			if (mRequest != null) {
				mRequest.markDelivered();
			}
			mProgressBarVoucher.setVisibility(View.GONE);
		}
	};

	private class GetUserDataListener implements
			VolleyListener<TreeMap<String, String>> {

		@Override
		public void onResponse(TreeMap<String, String> data) {
			if (isDetached() || !isAdded()) {
				return;
			}
			if (data != null) {
				mCustomer = data;
				if (mPhoneNumber != null)
					mPhoneNumber.setText(data.get("mobile_number"));
				
				if (mMobileCountryCode != null)
					mMobileCountryCode.setText(data.get("mobile_country_code"));
				
				// A login counts as first when no customer data was stored before this save; only
				// then is it tracked.
				boolean isFirstLogin = ConfigurationStore.getCustomerData() == null;
				ConfigurationStore.saveCustomerData(data);
				
				if (isFirstLogin)
					TrackingMaster.trackLogin(data, "checkout");
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}

	private class CreateGuestUserListener implements VolleyListener<GuestUser> {

		@Override
		public void onResponse(GuestUser data) {
			// Requires both ids and the email, because placeOrder reads exactly these from
			// mGuestData.
			if (data != null && data.getAddress() != null
					&& data.getUser() != null
					&& data.getAddress().containsKey("id")
					&& data.getUser().containsKey("id")
					&& data.getUser().containsKey("email")) {
				mGuestData = data;
				placeOrder();
			} else {
				Utils.showToast(getActivity(), R.string.NEXTGEN_UNKNOWN_ERROR_APPEARED);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (error instanceof ApiError) {

				ApiError apiError = (ApiError) error;
				// An existing customer is sent to login. Field errors from the server are shown on
				// the form in every ApiError case.
				if (apiError.getExceptionType() != null
						&& "ApiCustomerAlreadyExistsException"
								.equalsIgnoreCase(apiError.getExceptionType())) {
					goToLogin();
				}
				if (apiError != null && apiError.getErrorList() != null)
					UserFormFragment.setErrorMessages(
							(ViewGroup) getView(), apiError.getErrorList());
			}
		}
	}

	/**
	 * Carries whether the fetch was started by placing an order, so onAddressesLoaded knows
	 * whether to place it.
	 */
	private class GetAddressesListener implements
			VolleyListener<ArrayList<Address>> {

		private boolean mIsCheckoutStarted = false;

		public GetAddressesListener(boolean isCheckoutStarted) {
			mIsCheckoutStarted = isCheckoutStarted;
		}

		@Override
		public void onResponse(ArrayList<Address> data) {
			onAddressesLoaded(data, mIsCheckoutStarted);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed fetch is treated like an empty list, showing the address form.
			if (isAdded() && !isDetached()) {
				onAddressesLoaded(null, mIsCheckoutStarted);
			}
		}
	}

	/**
	 * Fills in the chosen code and runs the focus-loss path, so the voucher is calculated and
	 * tracked as if typed.
	 */
	@Override
	public void onItemSelected(PushVoucher voucher) {
		if (mEditTextVoucherCode != null && voucher != null) {
			mEditTextVoucherCode.setText(voucher.code);
			onFocusChange(mEditTextVoucherCode, false);
		}
	};

	private void updateChangeFor(boolean hasFocus) {
	    if (mCart != null) {
	        // While editing, the stored amount is shown as a plain number: 200.0 becomes "200",
	        // and 150.5 stays "150.5".
	        if (hasFocus) {
	            double currentValue = mCart.getChangeFor();
	            if (currentValue >= 0)
	                mEditTextChangeFor
	                        .setText((long) currentValue == currentValue ?
	                        		""+(long)currentValue : ""+currentValue);
	        } else {
	            // On leaving, the field is parsed. Text that is not a plain number, such as the
	            // formatted value written earlier, keeps the stored amount, or 0 if the stored
	            // amount is negative. The result is formatted back into the field and stored in
	            // the cart.
	            double currentValue = 0;
	            if (mCart.getChangeFor() >= 0) {
	                currentValue = mCart.getChangeFor();
	            }
	            try {
	                currentValue = Double.parseDouble(mEditTextChangeFor
	                        .getText().toString());
	            } catch (NumberFormatException e) {
	            }
	            mEditTextChangeFor.setText(Utils.formatCurrency(currentValue));
	            mCart.setChangeFor(currentValue);
	        }
	    }
	}
}
