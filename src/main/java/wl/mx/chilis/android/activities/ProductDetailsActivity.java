/*
 * Hosts a ProductDetailsFragment in the fragment container, passes it the launching intent's
 * extras, and closes on the up arrow.
 */
package wl.mx.chilis.android.activities;

import android.os.Bundle;
import android.view.MenuItem;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.activities.FoodPandaActivity;
import wl.mx.chilis.android.fragments.restaurant.ProductDetailsFragment;

/**
 * This is a product detail activity. 
 * This page is shown when a user wants to view product details. 
 * 
 */
public class ProductDetailsActivity extends FoodPandaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_container);
		// The fragment is created only on first launch, since on recreation the fragment manager
		// restores it with its arguments.
		if (savedInstanceState == null) {
			ProductDetailsFragment fragment = new ProductDetailsFragment();
			// The caller's intent extras become the fragment's arguments, so the fragment reads
			// its input from whatever the starter put in the intent.
			fragment.setArguments(getIntent().getExtras());

			new SafeTransaction().replace(R.id.fragmentContainer, fragment)
					.commit();
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Up navigation finishes this screen.
		case android.R.id.home:
			finish();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
