/*
 * Reads the order's cost, code, guest e-mail and guest id once, then picks the first payment
 * screen: the secure page, the saved cards fetched from the server, or the new card form. The card
 * request answers through this activity's VolleyListener callbacks, where an error or an empty
 * list falls back to the new card form.
 */
package wl.mx.chilis.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.activities.FoodPandaActivity;
import wl.mx.chilis.android.data.models.payment.RecurringCreditCard;
import wl.mx.chilis.android.fragments.payment.NewCreditCardFragment;
import wl.mx.chilis.android.fragments.payment.SavedCreditCards;
import wl.mx.chilis.android.fragments.payment.SecureFragment;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.GetCustomerCreditCardsRequest;
import wl.mx.chilis.android.utils.ConfigurationStore;

/**
 * Card payment of an order. An external payment url opens the 3-D Secure page; otherwise a
 * logged-in customer first sees the saved cards, and a guest (or a customer without cards) the new
 * card form. The fragments end the activity with RESULT_OK or 88.
 */
public class CardPaymentActivity extends FoodPandaActivity implements VolleyListener<ArrayList<RecurringCreditCard>> {

	/**
	 * Filled only from the intent extras; without extras they stay 0 and null, and a missing
	 * "guest_id" also reads as 0.
	 */
	private double mCost;
	private String mOrderCode;
	private String mGuestEmail;
	private int mGuestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);

		Bundle extras = getIntent().getExtras();
		String externalUrl = null;
		if (extras != null) {
			mCost = extras.getDouble("cost");
			mOrderCode = extras.getString("order_code");
			externalUrl = extras.getString("external_url");
			mGuestEmail = extras.getString("guest_email");
			mGuestId = extras.getInt("guest_id");
		}

		// On recreation the fragment manager restores the shown payment fragment, so neither a new
		// fragment nor a new card request is started.
		if (savedInstanceState == null) {
			if (externalUrl != null) {
				showPaymentFragment(SecureFragment.getInstance(externalUrl, null, mOrderCode));
			} else if (ConfigurationStore.isUserLoggedIn()) {
				// The activity is both context and listener, so the result lands in onResponse or
				// onErrorResponse below.
				new GetCustomerCreditCardsRequest(this, this).withLoadingForced().start();
			} else {
				showNewCardFragment();
			}
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void showNewCardFragment() {
		showPaymentFragment(NewCreditCardFragment.getInstance(mCost, mOrderCode, mGuestId, mGuestEmail));
	}

	private void showPaymentFragment(Fragment fragment) {
		new SafeTransaction().replace(R.id.fragmentContainer, fragment).commit();
	}

	@Override
	public void onResponse(ArrayList<RecurringCreditCard> cards) {
		// Null and an empty list are treated alike: with no saved card there is nothing to choose,
		// so the new card form is shown.
		if (cards != null && !cards.isEmpty()) {
			showPaymentFragment(SavedCreditCards.getInstance(cards, mCost, mOrderCode));
		} else {
			showNewCardFragment();
		}
	}

	/**
	 * A failed card lookup does not stop the payment; the customer enters a card instead.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		showNewCardFragment();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
