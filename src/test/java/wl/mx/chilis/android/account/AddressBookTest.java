/*
 * Drives the account address book on a logged-in home screen: it opens the book, checks the one
 * address on file, edits that address's first line and saves it, then deletes it from the
 * long-press menu. A second test checks that the adapter maps an undeliverable address to its
 * position and back to the same address. The helpers home, accountLogin, nextActivity, waitFor and
 * field are inherited.
 */
package wl.mx.chilis.android.account;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.AddressBookActivity;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.adapters.AddressBookAdapter;
import wl.mx.chilis.android.data.models.Address;

/** The address book from the Account screen lists, edits and deletes the customer's addresses. */
public class AddressBookTest extends AccountSteps {

	@Test
	public void addressBookListsEditsAndDeletes() throws Exception {
		HomeActivity home = home(null);
		accountLogin(home);
		home.findViewById(R.id.addressBookButton).performClick();
		AddressBookActivity book = nextActivity(home, AddressBookActivity.class);
		ListView list = (ListView) book.findViewById(R.id.addressList);
		// The list fills some time after the activity starts, so the test polls until the adapter
		// holds exactly the one address.
		waitFor("the address list", () -> list.getAdapter().getCount() == 1);
		assertEquals("Av. Presidente Masaryk 111, Polanco, Ciudad de México",
				((Address) list.getAdapter().getItem(0)).getFormattedAddress());

		list.performItemClick(null, 0, 1);
		waitFor("the address form", () -> field(book.findViewById(R.id.addressEditContainer), "address_line1") != null);
		field(book.findViewById(R.id.addressEditContainer), "address_line1").setText("Av. Presidente Masaryk 200");
		book.findViewById(R.id.saveAddressButton).performClick();
		// Saving must bring the list back with still one row whose text starts with the new first
		// line, so the edit replaced the address rather than adding one.
		waitFor("the edited address", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1
				&& ((Address) list.getAdapter().getItem(0)).getFormattedAddress().startsWith("Av. Presidente Masaryk 200"));

		// The listener is called directly to stand in for a long press on row 0. Menu position 1
		// is the choice this test treats as delete, which the wait for an empty list then checks.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 1);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		menu.getListView().performItemClick(null, 1, 1);
		waitFor("the address deleted", () -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void undeliverableAddressIsFoundBehindItsHeader() {
		Address near = new Address(), far = new Address();
		near.setId(1);
		far.setId(2);
		far.setDeliveryAvailable(false);
		AddressBookAdapter adapter = new AddressBookAdapter(true, "Parrilla Condesa");
		adapter.setAddresses(new ArrayList<>(Arrays.asList(near, far)));
		// With header rows the adapter's positions differ from list indices, so mapping far to a
		// position and reading that position must return far itself, not a header or near.
		assertEquals(far, adapter.getItem(adapter.getItemPosition(far)));
	}
}
