package wl.mx.chilis.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.activities.FoodPandaActivity;
import wl.mx.chilis.android.fragments.user.AddressBookListFragment;

/**
 * Hosts the address book; the intent extras are the list fragment's arguments, and a chosen
 * address comes back as the "selected_address" result.
 */
public class AddressBookActivity extends FoodPandaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_container);
		// On recreation the fragment manager restores the list fragment itself, so adding one here
		// would add a second copy.
		if (savedInstanceState == null) {
			AddressBookListFragment fragment = new AddressBookListFragment();
			// Null extras leave the fragment without arguments.
			fragment.setArguments(getIntent().getExtras());
			new SafeTransaction().replace(R.id.fragmentContainer, fragment).commit();
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onBackPressed() {
		// An open address form is closed first.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		// closeEditor returning true means it used the back press. Otherwise, or with any other
		// fragment in the container, the activity handles back as usual.
		if (!(fragment instanceof AddressBookListFragment) || !((AddressBookListFragment) fragment).closeEditor()) {
			super.onBackPressed();
		}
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
