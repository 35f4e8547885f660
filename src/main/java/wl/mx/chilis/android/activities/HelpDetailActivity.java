/*
 * Hosts a CMSDetailFragment in the shared fragment container and shows an up arrow that simply
 * closes the screen.
 */
package wl.mx.chilis.android.activities;

import android.os.Bundle;
import android.view.MenuItem;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.activities.FoodPandaActivity;
import wl.mx.chilis.android.fragments.other.CMSDetailFragment;

/**
 * This is class represents <b>HELP & INFO</b> detail screen
 * 
 */
public class HelpDetailActivity extends FoodPandaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_container);
		// The fragment is added only on first creation, because on recreation the fragment manager
		// restores the existing one and replacing it would discard its state.
		if (savedInstanceState == null) {
			CMSDetailFragment fragment = new CMSDetailFragment();

			new SafeTransaction().replace(R.id.fragmentContainer, fragment)
					.commit();
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Up navigation just finishes, returning to whichever screen started this one.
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
