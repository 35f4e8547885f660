/*
 * Makes the first static voucher apply to the device "robolectric" and launches the splash with a
 * voucher in its extras. It checks the popups in order: the static voucher on the splash, the
 * launch voucher on Home, and then both vouchers in the list opened from the drawer. closePopup
 * reads each popup's title and text and closes it. find scans an activity's fragments for a given
 * type.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.activities.SplashScreenActivity;
import wl.mx.chilis.android.custom.activities.FoodPandaActivity;
import wl.mx.chilis.android.fragments.vouchers.NewVoucherDialogFragment;
import wl.mx.chilis.android.fragments.vouchers.VouchersAvailableFragment;

/** The static voucher for this device pops up at the start, a voucher in the launch extras pops up on Home, the drawer lists both. */
public class VouchersTest extends HomeJobsBase {

	@Test
	public void staticAndLaunchVouchersPopUpAndAreListed() throws Exception {
		// Adds "robolectric" to the device list of the first seeded static voucher, so that
		// voucher is offered on this device.
		sServer.seed().getAsJsonArray("static_vouchers").get(0).getAsJsonObject().getAsJsonArray("devices").add("robolectric");
		// The extras vc, vt, t, pt and ed make up the launch voucher. ed is set one day (86400000
		// ms) past the current time.
		Intent launch = new Intent().putExtra("vc", "CHILIS10").putExtra("vt", "10% en tu pedido").putExtra("t", "Regalo")
				.putExtra("pt", "Usa CHILIS10 hoy").putExtra("ed", System.currentTimeMillis() + 86400000L);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
		assertEquals(Arrays.asList("¡Bienvenido!", "Usa BIENVENIDO y ahorra 15%"), closePopup(splash));

		HomeActivity home = nextActivity(splash, HomeActivity.class);
		// On Home, the launch voucher shows its t extra as the title and its pt extra as the text.
		assertEquals(Arrays.asList("Regalo", "Usa CHILIS10 hoy"), closePopup(home));

		tapDrawer(home, HomeActivity.VOUCHERS_ITEM);
		waitFor("the vouchers list", () -> find(home, VouchersAvailableFragment.class) != null);
		List<String> listed = texts(find(home, VouchersAvailableFragment.class).getView());
		// containsAll ignores order and any other texts in the list, so only these four have to
		// appear.
		assertTrue(listed.toString(), listed.containsAll(Arrays.asList("BIENVENIDO", "15% en tu primer pedido", "CHILIS10", "10% en tu pedido")));
	}

	/** Waits for the new-voucher popup, returns its title and text, and closes it. */
	private static List<String> closePopup(FoodPandaActivity a) {
		waitFor("the new-voucher popup", () -> find(a, NewVoucherDialogFragment.class) != null);
		DialogFragment popup = find(a, NewVoucherDialogFragment.class);
		List<String> shown = Arrays.asList(texts(popup.getView().findViewById(R.id.title)).get(0), texts(popup.getView().findViewById(R.id.voucherText)).get(0));
		popup.getView().findViewById(R.id.close).performClick();
		// Waits until the popup is gone, so the next popup lookup cannot find this one again.
		waitFor("the popup to close", () -> find(a, NewVoucherDialogFragment.class) == null);
		return shown;
	}

	/**
	 * The cast to T is covered by the isInstance check, hence the suppressed warning. It returns
	 * the first matching fragment, or null if there is none.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T find(FoodPandaActivity a, Class<T> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		return null;
	}
}
