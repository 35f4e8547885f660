package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import wl.mx.chilis.android.AppTestBase;

/** Where the configuration doesn't mark the phone's country code editable, tapping it opens no picker. */
public class FixedMobileCodeTest extends AppTestBase {

	@Test
	public void codeNotEditable() throws Exception {
		sServer.seed().getAsJsonObject("configuration").addProperty("is_country_code_mobile_visible", false);
		TextView code = MobileCodeTest.registerPhoneCode();
		code.performClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("+52", code.getText().toString());
	}
}
