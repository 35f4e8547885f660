/*
 * Adds products from a restaurant's list and from the product details screen, then checks the cart
 * string. Both paths go through ToppingPagerPickerFragment: one pager page per choice, with Next
 * advancing and acting as apply on the last page. Applying with a mandatory choice unmet returns
 * to that choice's page and adds nothing. The page helper finds a pager page by its "position"
 * argument, because the pager keeps only some pages as fragments. tap and next click a view and
 * then call waitFor with a condition that is already true.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.ProductDetailsActivity;
import wl.mx.chilis.android.activities.RestaurantActivity;
import wl.mx.chilis.android.fragments.pickers.restaurant.ToppingPagerPickerFragment;

/** Quick-add from the list through the variation and topping pages, and the product details. */
public class ProductOptionsTest extends RestaurantSteps {

	/** Page n of the picker's pager (the adapter keeps the page index under "position"). */
	private static ListView page(ToppingPagerPickerFragment picker, int n) {
		for (Fragment f : picker.getChildFragmentManager().getFragments()) {
			// Pages with no "position" argument read as -1, so they never match a real page index.
			if (f != null && f.getArguments().getInt("position", -1) == n) {
				return f.getView().findViewById(R.id.toppingsList);
			}
		}
		// Fails the test when the wanted page is not among the child fragments.
		throw new AssertionError("no page " + n);
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, 0);
		waitFor("tap", () -> true);
	}

	private static void next(ToppingPagerPickerFragment picker) {
		picker.getView().findViewById(R.id.nextButton).performClick();
		waitFor("next", () -> true);
	}

	@Test
	public void quickAddFromTheList() throws Exception {
		RestaurantActivity ra = openRestaurant(1);
		ListView list = openProducts(ra);

		// no options: straight into the basket
		row(list, "Big Mouth Bites").findViewById(R.id.rightView).performClick();
		assertEquals("2003x1;", cart());

		// options: variation page, "Término de la carne" (mandatory), "Extras" (max 2)
		row(list, "Oldtimer").findViewById(R.id.rightView).performClick();
		waitFor("picker", () -> content(ra).getChildFragmentManager().findFragmentByTag("picker_tag") != null);
		ToppingPagerPickerFragment picker = (ToppingPagerPickerFragment) content(ra).getChildFragmentManager()
				.findFragmentByTag("picker_tag");
		ViewPager pager = picker.getView().findViewById(R.id.viewPager);
		// Three pages: the variation, "Término de la carne" and "Extras".
		assertEquals(3, pager.getAdapter().getCount());
		next(picker);
		next(picker);
		// Two Next clicks from page 0 reach page 2, the last one.
		assertEquals(2, pager.getCurrentItem());
		ListView extras = page(picker, 2);
		tap(extras, 1);
		tap(extras, 2);
		// The third extra exceeds the maximum of 2, so it is refused with a toast and stays
		// unchecked.
		tap(extras, 3);
		assertEquals(ra.getString(R.string.NEXTGEN_SELECT_MAX_ITEMS, "2"), ShadowToast.getTextOfLatestToast());
		assertFalse(extras.isItemChecked(3));

		// Apply with the mandatory choice unmet goes to its page and adds nothing
		next(picker);
		// Next on the last page applies, but "Término" is still unset, so the pager goes back to
		// page 1.
		assertEquals(1, pager.getCurrentItem());
		// The cart is unchanged from the first quick-add.
		assertEquals("2003x1;", cart());

		// Choosing on a single-choice page moves the pager to the next page by itself.
		tap(page(picker, 1), 2); // Tres cuartos, then on to Extras
		assertEquals(2, pager.getCurrentItem());
		next(picker);
		// Next on the last page now applies, adding the Oldtimer entry with its options after the
		// earlier one.
		assertEquals("2003x1;2001x1+4002+4004+4005;", cart());
		// The list row then shows the quantity and price of what is in the basket.
		assertTrue(texts(row(list, "Oldtimer")).toString(), texts(row(list, "Oldtimer")).contains("1 x $ 184"));
	}

	@Test
	public void productDetails() throws Exception {
		RestaurantActivity ra = openRestaurant(1);
		ListView list = openProducts(ra);
		list.performItemClick(row(list, "Oldtimer"), list.indexOfChild(row(list, "Oldtimer")), 0);
		ProductDetailsActivity details = nextActivity(ra, ProductDetailsActivity.class);
		Fragment f = details.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		View v = f.getView();

		// mandatory choice unmet: toast and the picker opens on that choice
		v.findViewById(R.id.addToCartButton).performClick();
		assertEquals(details.getString(R.string.NEXTGEN_SELECT_MANDATORY_CHOICES), ShadowToast.getTextOfLatestToast());
		waitFor("picker", () -> f.getChildFragmentManager().findFragmentByTag("picker_tag") != null);
		ToppingPagerPickerFragment picker = (ToppingPagerPickerFragment) f.getChildFragmentManager()
				.findFragmentByTag("picker_tag");
		ViewPager pager = picker.getView().findViewById(R.id.viewPager);
		// The details screen stays open and the picker starts on the unmet "Término" page, index
		// 1.
		assertEquals(1, pager.getCurrentItem());
		assertFalse(details.isFinishing());

		// variation Doble, then its own "Término" page: Bien cocido
		pager.setCurrentItem(0);
		waitFor("page 0", () -> true);
		tap(page(picker, 0), 2);
		// After "Doble" is picked, page 1 holds that variation's own "Término" choices, so the
		// same index now means "Bien cocido".
		tap(page(picker, 1), 2);
		next(picker);
		assertTrue(texts(v).toString(), texts(v).containsAll(java.util.Arrays.asList("Doble", "Bien cocido")));

		// quantity stays within 1..20
		View minus = v.findViewById(R.id.minusButton);
		View plus = v.findViewById(R.id.plusButton);
		// Minus at 1 does nothing: 1 is the floor.
		minus.performClick();
		assertTrue(texts(v).contains("Quantity: 1"));
		// Twenty-one clicks from 1 would give 22, but the count stops at 20.
		for (int k = 0; k < 21; k++) {
			plus.performClick();
		}
		assertTrue(texts(v).contains("Quantity: 20"));
		// Seventeen clicks from 20 give 3; the total of $ 567 is 3 × 189.
		for (int k = 0; k < 17; k++) {
			minus.performClick();
		}
		assertTrue(texts(v).toString(), texts(v).containsAll(java.util.Arrays.asList("Quantity: 3", "$ 567")));

		v.findViewById(R.id.addToCartButton).performClick();
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		// The details activity only sets a result; the cart changes once RestaurantActivity
		// receives that result.
		shadowOf(ra).receiveResult(details.getIntent(), Activity.RESULT_OK, shadowOf(details).getResultIntent());
		assertEquals("2002x3+4008;", cart());
	}
}
