/*
 * Restaurant tab of the reorder pager: it supplies a restaurant adapter already filled with the
 * given orders, which the base pager fragment attaches to its grid.
 */
package wl.mx.chilis.android.fragments.user.reorder;

import java.util.ArrayList;

import wl.mx.chilis.android.adapters.ReorderRestaurantAdapter;
import wl.mx.chilis.android.data.models.Reorder3;

public class ReorderRestaurantFragment extends ReorderPagerFragment {

	@Override
	protected ReorderRestaurantAdapter getAdapter(ArrayList<Reorder3> reorders) {
		ReorderRestaurantAdapter adapter = new ReorderRestaurantAdapter();
		adapter.setReorders(reorders);
		return adapter;
	}

}
