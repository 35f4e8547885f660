/*
 * Shows a fixed onboarding page with a title, a text and a next button. The button posts a
 * ChangePageEvent on the default EventBus. The page holds no reference to a pager; whatever
 * subscribes to that event does the paging.
 */
package wl.mx.chilis.android.fragments.splashscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.callbacks.ChangePageEvent;
import wl.mx.chilis.android.custom.fragments.FoodpandaFragment;
import wl.mx.chilis.android.custom.views.FoodPandaButton;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;

/**
 * Second onboarding page: tells what the app offers; its button moves to the location page.
 */
public class RestaurantSplashPage extends FoodpandaFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_restaurant_page, container, false);
		((FoodPandaTextView) view.findViewById(R.id.restaurantPageTitle)).setCustomText(R.string.NEXTGEN_ONBOARDING_RESTAURANTS_TITLE);
		((FoodPandaTextView) view.findViewById(R.id.restaurantPageText)).setCustomText(R.string.NEXTGEN_ONBOARDING_RESTAURANTS_TEXT);
		FoodPandaButton nextButton = (FoodPandaButton) view.findViewById(R.id.nextButton);
		nextButton.setCustomText(R.string.NEXTGEN_NEXT);
		nextButton.setOnClickListener(this);
		return view;
	}

	@Override
	protected String getScreenName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// The id is checked even though the next button is the only view using this listener.
		if (v.getId() == R.id.nextButton) {
			EventBus.getDefault().post(new ChangePageEvent());
		}
	}
}
