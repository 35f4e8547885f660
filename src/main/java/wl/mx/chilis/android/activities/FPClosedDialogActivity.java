/*
 * Shows a closed notice whose text comes from the intent extras and is rebuilt when a new intent
 * reaches the running dialog.
 */
package wl.mx.chilis.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.activities.FoodPandaActivity;
import wl.mx.chilis.android.custom.views.FoodPandaButton;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;

/**
 * Dialog telling that a restaurant ("FP_restaurant_name") or the whole service ("FP opening time")
 * is closed; OK closes it.
 */
public class FPClosedDialogActivity extends FoodPandaActivity implements View.OnClickListener {

	/**
	 * Without an action bar the base class requests a window with no title.
	 */
	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_closed_dialog);
		FoodPandaButton okButton = (FoodPandaButton) findViewById(R.id.buttonOk);
		okButton.setCustomText(R.string.NEXTGEN_OK);
		okButton.setOnClickListener(this);
		updateMessage();
	}

	/**
	 * setIntent comes first so updateMessage reads the new extras instead of those of the first
	 * launch.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		updateMessage();
	}

	private void updateMessage() {
		FoodPandaTextView message = (FoodPandaTextView) findViewById(R.id.closedMessage);
		Bundle extras = getIntent().getExtras();
		String restaurant = extras != null ? extras.getString("FP_restaurant_name") : null;
		String openingTime = extras != null ? extras.getString("FP opening time") : null;
		// A restaurant name wins over an opening time and is used even when empty, while the
		// opening time must be non-empty; with neither, the plain service closed text is shown.
		if (restaurant != null) {
			message.setCustomText(R.string.NEXTGEN_RESTAURANT_CLOSED_PARAM, restaurant);
		} else if (!TextUtils.isEmpty(openingTime)) {
			message.setCustomText(R.string.NEXTGEN_SERVICE_CLOSED_PARAM, openingTime);
		} else {
			message.setCustomText(R.string.NEXTGEN_SERVICE_CLOSED);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonOk) {
			finish();
		}
	}
}
