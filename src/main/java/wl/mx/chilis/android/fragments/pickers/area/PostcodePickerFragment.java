/*
 * Reuses the debounced search and selection flow of PolygonPickerFragment but looks areas up by
 * postcode for the current city. Its request carries mAreasListener, which feeds the returned list
 * into onNewAreas and routes errors to the inherited error handler. The search box gets a postcode
 * hint and numeric input. Sub-area events set the search text instead of the area, and
 * polygon-area events are ignored.
 */
package wl.mx.chilis.android.fragments.pickers.area;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.callbacks.addressHandler.AreaChangedEvent;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.City;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.GetAreasByPostCode;
import wl.mx.chilis.android.utils.UrlUtils;

public class PostcodePickerFragment extends PolygonPickerFragment {

	/**
	 * Separate listener because this request returns a plain list of areas rather than the
	 * ServerAnswer the parent's onResponse expects.
	 */
	private VolleyListener<ArrayList<Area>> mAreasListener = new VolleyListener<ArrayList<Area>>() {
		@Override
		public void onResponse(ArrayList<Area> response) {
			onNewAreas(response);
		}

		@Override
		public void onErrorResponse(VolleyError error) {     
			PostcodePickerFragment.this.onErrorResponse(error);
		}
	};

	public static PostcodePickerFragment getInstance(String currentSearch, City city, Area area, boolean
            showLoadingInitially, final boolean isFirst) {
		PostcodePickerFragment fragment = new PostcodePickerFragment();
		fragment.setArguments(getParams(currentSearch, city, area, showLoadingInitially, isFirst));
		return fragment;
	}

	@Override
	protected JsonRequest<?> getAreasRequest(String search) {
		search = UrlUtils.encodeString(search);
		return new GetAreasByPostCode(mCity, search, this, mAreasListener);
	}

	@Override
	public View getNormalView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.getNormalView(inflater, container, savedInstanceState);
		if (mSearchEditText != null) {
			mSearchEditText.setCustomHint(R.string.NEXTGEN_ENTER_POSTCODE);
			mSearchEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Puts the cursor back at the end of any text the parent restored, after the input
			// type change.
			mSearchEditText.setSelection(mSearchEditText.getText().length());
		}
		return view;
	}

	@Override
	public void onEvent(AreaChangedEvent event) {
		// Replaces the parent's handling: a sub-area event fills the search box and so triggers a
		// lookup, and mArea is never changed here.
		if (event.type == AreaChangedEvent.TYPE_SUB_AREA) {
			Area area = event.newArea;
			setCurrentSearch(area == null ? "" : area.toString());
		}
	}

	@Override
	protected String getScreenName() {
		return "Postcode Selection Screen";
	}

	@Override
	public int getType() {
		return 4;
	}
}
