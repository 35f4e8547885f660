/*
 * Tests the restaurant info screen and the closed-restaurant notice. `logIn` makes the token and
 * customer-info requests in turn and collects their answers with `Got`. `infoMapAndReview` opens
 * vendor 1, logs in, shows the info fragment and checks its texts, map marker and reviews. It then
 * posts a review through the add dialog and checks that the list, fetched again, shows it.
 * `reviews` opens the reviews dialog, waits for its rows, reads them and dismisses it, so it can
 * be called again. The closed test opens vendor 3 and expects the details screen plus an
 * FPClosedDialogActivity naming the restaurant.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;

import wl.mx.chilis.android.AppTestBase;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.FPClosedDialogActivity;
import wl.mx.chilis.android.activities.RestaurantActivity;
import wl.mx.chilis.android.activities.SplashScreenActivity;
import wl.mx.chilis.android.data.models.OAuthData;
import wl.mx.chilis.android.fragments.restaurant.AddReviewDialogFragment;
import wl.mx.chilis.android.fragments.restaurant.RestaurantDetailsFragment;
import wl.mx.chilis.android.fragments.restaurant.ReviewsDialogFragment;
import wl.mx.chilis.android.utils.serverUtils.Network;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.GetCustomerInfoRequest;
import wl.mx.chilis.android.net.requests.UserTokenRequest;
import wl.mx.chilis.android.utils.ConfigurationStore;

/** Restaurant info, map and reviews; the closed restaurant notice. */
public class RestaurantInfoTest extends AppTestBase {

	/** Answers of a request the test makes, in order. */
	static class Got<T> implements VolleyListener<T> {
		/**
		 * Successes and VolleyErrors go into one list in arrival order, so a caller sees a failure
		 * as an object of the wrong type.
		 */
		final List<Object> got = new ArrayList<>();

		@Override
		public void onResponse(T t) {
			got.add(t);
		}

		@Override
		public void onErrorResponse(VolleyError e) {
			got.add(e);
		}
	}

	/** Logs the seed customer in with the requests LoginFragment makes. */
	static void logIn() {
		// The token request runs first; its OAuthData is set on the Network consumer before the
		// customer-info request starts.
		Got<OAuthData> token = new Got<>();
		new UserTokenRequest(token, null, "ana@example.com", "secreto1").start();
		waitFor("token", () -> !token.got.isEmpty());
		// If the first answer was a VolleyError, this cast throws ClassCastException and the test
		// fails there.
		Network.getConsumer().setOAuthData((OAuthData) token.got.get(0));
		Got<TreeMap<String, String>> customer = new Got<>();
		new GetCustomerInfoRequest(null, customer, null).start();
		waitFor("customer", () -> !customer.got.isEmpty());
		// The list is typed as Object, so the cast back to TreeMap is unchecked; the annotation
		// silences only that warning.
		@SuppressWarnings("unchecked")
		TreeMap<String, String> data = (TreeMap<String, String>) customer.got.get(0);
		// Stores the customer data the same way the app does after a login, so later screens treat
		// the customer as known.
		ConfigurationStore.saveCustomerData(data);
	}

	@Test
	public void infoMapAndReview() throws Exception {
		// Vendor 1 opens with no extra bundle entries.
		RestaurantActivity r = RestaurantMenusTest.open(1, new Bundle());
		logIn();
		r.findViewById(R.id.action_info).performClick();
		// Idling the main looper runs the fragment transaction the click posted, so the details
		// fragment is in place before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment details = RestaurantMenusTest.content(r);
		assertTrue(details instanceof RestaurantDetailsFragment);
		List<String> shown = texts(details.getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Parrilla Polanco", "Lun-Dom 00:00-23:59", "Efectivo", "Tarjeta")));
		SupportMapFragment map = (SupportMapFragment) details.getChildFragmentManager().findFragmentById(R.id.containerMapFragment);
		// The first marker on the map fragment is taken as the restaurant's marker.
		Marker marker = map.getMap().getMarkers().get(0);
		assertEquals("Parrilla Polanco", marker.getTitle());
		// The 1e-3 tolerance accepts any latitude within 0.001 of 19.4326.
		assertEquals(19.4326, marker.getPosition().latitude, 1e-3);

		List<String> before = reviews(details);
		assertTrue(before.toString(), before.containsAll(Arrays.asList("2 reviews", "Luis", "Llegó caliente y a tiempo", "Faltaron servilletas")));

		// The add-review dialog is looked up by its TAG in the details fragment's child manager
		// once the looper has idled.
		details.getView().findViewById(R.id.buttonReviewAdd).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AddReviewDialogFragment add = (AddReviewDialogFragment) details.getChildFragmentManager().findFragmentByTag(AddReviewDialogFragment.TAG);
		((RatingBar) add.getView().findViewById(R.id.reviewRating)).setRating(4);
		((EditText) add.getView().findViewById(R.id.reviewTitle)).setText("Muy buena");
		((EditText) add.getView().findViewById(R.id.reviewComment)).setText("Las costillas, perfectas");
		add.getView().findViewById(R.id.buttonOk).performClick();
		// The dialog's removal is taken as the sign that the review was sent.
		waitFor("review sent", () -> !add.isAdded());

		// Reopening the dialog fetches the list again, so the new review appears next to an older
		// one.
		List<String> after = reviews(details);
		assertTrue(after.toString(), after.containsAll(Arrays.asList("Muy buena", "Las costillas, perfectas", "Faltaron servilletas")));
	}

	/** Taps the info screen's reviews text and returns what the reviews dialog shows once its rows come. */
	static List<String> reviews(Fragment details) {
		// Each call taps the details fragment's reviews text, which opens a fresh dialog.
		details.getView().findViewById(R.id.textViewReviewReadMore).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) details.getChildFragmentManager().findFragmentByTag(ReviewsDialogFragment.TAG);
		ListView list = (ListView) dialog.getView().findViewById(R.id.listViewReviews);
		View window = dialog.getDialog().getWindow().getDecorView();
		// Waits until the list has more than one row and no footer views.
		waitFor("reviews", () -> {
			// Lays out the dialog window on each poll so the list builds its rows.
			screen(window);
			return list.getCount() > 1 && list.getFooterViewsCount() == 0;
		});
		List<String> shown = screen(window);
		// Dismissing and idling removes the dialog, so a later call finds the new dialog by tag
		// rather than this one.
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		return shown;
	}

	@Test
	public void closedRestaurantShowsInfoAndNotice() throws Exception {
		// Vendor 3 opens on the details screen instead of its menus.
		RestaurantActivity r = RestaurantMenusTest.open(3, new Bundle());
		assertTrue(RestaurantMenusTest.content(r) instanceof RestaurantDetailsFragment);
		// nextActivity takes the notice activity queued by the restaurant.
		FPClosedDialogActivity closed = nextActivity(r, FPClosedDialogActivity.class);
		assertEquals(r.getString(R.string.NEXTGEN_RESTAURANT_CLOSED_PARAM, "Parrilla Reforma"),
				texts(closed.findViewById(R.id.closedMessage)).get(0));
	}
}
