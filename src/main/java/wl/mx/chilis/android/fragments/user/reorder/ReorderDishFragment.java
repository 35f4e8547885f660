/*
 * Dish tab of the reorder pager: it supplies a dish adapter already filled with the given orders,
 * which the base pager fragment attaches to its grid.
 */
package wl.mx.chilis.android.fragments.user.reorder;

import java.util.ArrayList;

import wl.mx.chilis.android.adapters.ReorderDishAdapter;
import wl.mx.chilis.android.data.models.Reorder3;

public class ReorderDishFragment extends ReorderPagerFragment {

	@Override
	protected ReorderDishAdapter getAdapter(ArrayList<Reorder3> orders) {
		ReorderDishAdapter adapter = new ReorderDishAdapter();
		adapter.setReorders(orders);
		return adapter;
	}

}
