// Stand-in for Google Maps' SupportMapFragment: a support Fragment showing a plain view, with a GoogleMap that keeps its state.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each new view gets a new map, as a recreated map view would.
		mMap = null;
		View view = new View(getActivity());
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.setBackgroundColor(Color.rgb(0xcc, 0xdd, 0xbb));
		return view;
	}

	/** The map once a view was made, else null; it stays readable after the view is gone, until the next view. */
	public final GoogleMap getMap() {
		if (mMap == null && getView() != null) {
			mMap = new GoogleMap();
		}
		return mMap;
	}
}
