/*
 * Lets the user type an address, shows matching areas from a server lookup, and hands the chosen
 * area to a parent fragment or activity that implements PolygonAreaPickerListener. Each edit goes
 * through afterTextChanged, which drops text under two characters and otherwise schedules a search
 * 500 ms later on a one-thread executor. The scheduled task posts the text to TimerHandler, which
 * builds the request with getAreasRequest and starts it under REQUEST_TAG. Results arrive in
 * onResponse and replace the list. A click either fetches extended details first or passes the
 * area straight to the listener. mCurrentSearch, mCity and mArea are the shared state: they are
 * restored from saved state or arguments, and EventBus events update them.
 */
package wl.mx.chilis.android.fragments.pickers.area;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.ItemsPickerAdapter;
import wl.mx.chilis.android.analytics.GTMUtils;
import wl.mx.chilis.android.callbacks.addressHandler.AreaChangedEvent;
import wl.mx.chilis.android.callbacks.addressHandler.CityChangedEvent;
import wl.mx.chilis.android.custom.fragments.FoodpandaDialogWithHeader;
import wl.mx.chilis.android.custom.views.FormElementEditText;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.City;
import wl.mx.chilis.android.data.models.ServerAnswer;
import wl.mx.chilis.android.data.models.configuration.FormConfiguration;
import wl.mx.chilis.android.data.models.configuration.FormElement;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.GetAreaByPolygon;
import wl.mx.chilis.android.net.requests.GetAreaByPolygonDetails;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.UrlUtils;
import wl.mx.chilis.android.utils.Utils;

public class PolygonPickerFragment extends FoodpandaDialogWithHeader implements
        AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher,VolleyListener<ServerAnswer<Area>> {
	protected static final String CONFIGURATION_BUNDLE = "configuration";
	protected static final String CURRENT_SEARCH_BUNDLE = "currentSearch";
	protected static final String CITY_BUNDLE = "city";
	protected static final String AREA_BUNDLE = "area";
	protected static final String IS_FIRST_BUNDLE = "is_first";
	protected static final String REQUEST_TAG = "request_tag";

	/**
	 * Debounce window: each qualifying keystroke cancels the pending task and restarts this delay,
	 * so a request goes out only after typing pauses for 500 ms.
	 */
	private static final int DELAY_FOR_REQUEST = 500; // ms.
	private Area mArea;
	/**
	 * Last text seen by afterTextChanged, compared with new text so an unchanged string does not
	 * schedule a second search; before the view exists it holds the text to put in the box once it
	 * is built.
	 */
	private String mCurrentSearch;
	protected FormElementEditText mSearchEditText;
	private ItemsPickerAdapter<Area> mAdapter;
	private PolygonAreaPickerListener mListener;

	protected City mCity;

	/**
	 * Single-thread scheduler created in onCreate and shut down in onDestroy; mRequestTimerTask is
	 * the one pending search it tracks, replaced on each schedule.
	 */
	private ScheduledThreadPoolExecutor mTimer;
	private ScheduledFuture<?> mRequestTimerTask;
	/**
	 * Built together with the fragment, so it runs on the looper of the constructing thread;
	 * requests are therefore built and started there rather than on the executor thread.
	 */
	private Handler mHandler = new TimerHandler(this);


    /**
     * Receives the extended details fetched in onItemClick; the returned area, not the clicked
     * one, goes to the listener, and nothing happens once the fragment has left its activity.
     */
    protected VolleyListener<Area> mAreaDetailsListener = new VolleyListener<Area>() {
        @Override
        public void onResponse(Area response) {
            if (getActivity() != null && response != null) {
                searchForVendors(response);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {     
        	Utils.showToast(getActivity(), R.string.NEXTGEN_STRING_ERROR_OCCURRED);
        }
    };



	/**
	 * Only non-null search, city and area are stored, so missing values stay absent and onCreate
	 * reads them back as null.
	 */
	protected static Bundle getParams(String currentSearch, City city, Area area, boolean showLoadingInitially, boolean
            isFirst) {
		Bundle bundle = new Bundle();
		if (currentSearch != null)
			bundle.putString(CURRENT_SEARCH_BUNDLE, currentSearch);
		if (city != null)
			bundle.putParcelable(CITY_BUNDLE, city);
		if (area != null)
			bundle.putParcelable(AREA_BUNDLE, area);
		bundle.putBoolean(IS_FIRST_BUNDLE, isFirst);
		bundle.putBoolean("show_loading", showLoadingInitially);

		return bundle;
	}

	public static PolygonPickerFragment getInstance(String currentSearch, City city, Area area, boolean
            showLoadingInitially, final boolean isFirst) {
		PolygonPickerFragment fragment = new PolygonPickerFragment();
		fragment.setArguments(getParams(currentSearch, city, area, showLoadingInitially, isFirst));
		return fragment;
	}

	public interface PolygonAreaPickerListener {
		void onItemSelected(Area area);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A parent fragment that implements the listener takes precedence over the activity; if
		// neither implements it, mListener stays null and searchForVendors notifies nobody.
		if (getParentFragment() instanceof PolygonAreaPickerListener) {
			try {
				mListener = (PolygonAreaPickerListener) getParentFragment();
			} catch (ClassCastException e) {
			}
		} else if (activity instanceof PolygonAreaPickerListener) {
			try {
				mListener = (PolygonAreaPickerListener) activity;
			} catch (ClassCastException e) {
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mListener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTimer = new ScheduledThreadPoolExecutor(1);
		// Saved state takes precedence over arguments, so text, city and sub-area changed after
		// creation survive recreation; setCurrentSearch here only stores the text because the view
		// does not exist yet.
		if (savedInstanceState != null) {
			setCurrentSearch(savedInstanceState.getString(CURRENT_SEARCH_BUNDLE));
			mCity = savedInstanceState.getParcelable(CITY_BUNDLE);
			mArea = savedInstanceState.getParcelable(AREA_BUNDLE);
		} else if (getArguments() != null) {
			setCurrentSearch(getArguments().getString(CURRENT_SEARCH_BUNDLE));
			mCity = getArguments().getParcelable(CITY_BUNDLE);
			mArea = getArguments().getParcelable(AREA_BUNDLE);
		}
		// Starts with no items; onNewAreas fills it later.
		mAdapter = new ItemsPickerAdapter<>(null);
	}

	@Override
	public View getNormalView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.polygon_picker_layout, container, false);
		view.findViewById(R.id.cancelSearchButton).setOnClickListener(this);
		mSearchEditText = (FormElementEditText) view.findViewById(R.id.searchEditText);

		formatSearchField();

        // Focus and keyboard are requested only when IS_FIRST_BUNDLE was set.
        if (getArguments() != null && getArguments().getBoolean(IS_FIRST_BUNDLE, false)) {
            mSearchEditText.requestFocus();
            showKeyboard();
        }

        mSearchEditText.addTextChangedListener(this);

        //We need this to init the request after recreation if there is some search string
        if (!TextUtils.equals(mCurrentSearch, mSearchEditText.getText().toString())) {
            String temp = mCurrentSearch;
            // afterTextChanged searches only when the text differs from mCurrentSearch, so that
            // field is cleared first; e.g. a restored "Main St" with an empty box becomes "", and
            // setText("Main St") then schedules the lookup.
            mCurrentSearch = "";
            setCurrentSearch(temp);
        }

        ListView listView = (ListView) view.findViewById(android.R.id.list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		return view;
	}

	protected void formatSearchField() {
		FormConfiguration configuration = null;
		if (ConfigurationStore.getConfiguration() != null
				&& ConfigurationStore.getConfiguration().getApiConfiguration() != null) {
			configuration = ConfigurationStore.getConfiguration().getApiConfiguration()
					.getCustomerAddressConfiguration();
		}
		if (configuration != null) {
			// Applies every form element whose picker type is "address" in the customer address
			// configuration; with no configuration loaded, the field keeps its layout setup.
			for (FormElement element : configuration.getFormElements()) {
				if ("address".equalsIgnoreCase(element.getPickerType())) {
					mSearchEditText.format(element);
				}
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Guarded so a repeated onViewCreated does not register the same subscriber twice;
		// onDestroyView undoes it with the same check.
		if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
	}

	public void onEvent(CityChangedEvent event) {
		setCity(event.newCity);
	}

	public void onEvent(AreaChangedEvent event) {
		// A polygon-area event replaces the search text, which through the text watcher schedules
		// a new lookup; a sub-area event only changes the area id sent with later lookups.
		if (event.type == AreaChangedEvent.TYPE_POLYGON_AREA) {
			Area area = event.newArea;
			setCurrentSearch(area == null ? "" : area.toString());

		} else if (event.type == AreaChangedEvent.TYPE_SUB_AREA) {
			setArea(event.newArea);
		}
	}

	/**
	 * Records search analytics only when a city is known. Sends area id 0 when no sub-area is set,
	 * and URL-encodes the text before building the request, whose results come back to onResponse.
	 */
	protected JsonRequest<?> getAreasRequest(String search) {
		if (mCity != null) {
			GTMUtils.pickersAddressSearch(mCity.getName(), search);
		}

        int areaId = 0;
        if (mArea != null) {
            areaId = mArea.getId();
        }

        search = UrlUtils.encodeString(search);
        return new GetAreaByPolygon(search, mCity, areaId, this, this);
    }

    private void cancelRequests() {
        // Cancels the pending timer task, interrupting it if it is running, then every network
        // request under REQUEST_TAG, so neither a queued search nor an in-flight one can deliver
        // stale results.
        if (mRequestTimerTask != null && !mRequestTimerTask.isDone()) {
            mRequestTimerTask.cancel(true);
        }
        Utils.cancelAllRequests(REQUEST_TAG);
    }

    private void searchForAddresses(final String newSearch) {
        // Empty text schedules nothing. The task runs on the executor thread and only posts the
        // text to mHandler as message 0, which onDestroy removes by that code.
        if (!TextUtils.isEmpty(newSearch)) {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.obtainMessage(0, newSearch).sendToTarget();
                }
            };
            mRequestTimerTask = mTimer.schedule(timerTask, DELAY_FOR_REQUEST, TimeUnit.MILLISECONDS);
        }
    }	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(CURRENT_SEARCH_BUNDLE, mCurrentSearch);
		outState.putParcelable(CITY_BUNDLE, mCity);
		outState.putParcelable(AREA_BUNDLE, mArea);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Area currentArea = mAdapter.getItem(position);
        // An area with an extended-details id needs a second request, and the listener then gets
        // the detailed area through mAreaDetailsListener; any other area, including null, goes
        // straight to searchForVendors.
        if (currentArea != null && currentArea.getExtendedDetailsId() != null) {
            GetAreaByPolygonDetails request = new GetAreaByPolygonDetails(currentArea.getExtendedDetailsId(), this,
                    mAreaDetailsListener);
            request.setTag(PolygonPickerFragment.REQUEST_TAG);
            request.start();
        } else {
            searchForVendors(currentArea);
        }
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

    @Override
	public void afterTextChanged(Editable s) {
        // Every edit first drops in-flight lookups. Text shorter than two characters, e.g. "a",
        // also cancels the pending timer and empties the list. Longer text that differs from
        // mCurrentSearch restarts the 500 ms timer, and identical text changes nothing.
        // mCurrentSearch is updated in every case.
        Utils.cancelAllRequests(REQUEST_TAG);
		if (TextUtils.isEmpty(s) || (s != null && s.length() < 2)) {
			cancelRequests();
			if (mAdapter != null) {
				mAdapter.setList(null);
			}
		} else if (!s.toString().equals(mCurrentSearch)) {
			cancelRequests();			
			searchForAddresses(s.toString());
		}
		mCurrentSearch = s.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelSearchButton:
			// Going through setCurrentSearch lets the watcher see the empty text and clear the
			// list.
			setCurrentSearch("");
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A search still waiting on the timer would start with this destroyed fragment as its
		// loading listener.
		cancelRequests();
		// shutdownNow stops the executor so no further task fires; removeMessages drops a search
		// that was already posted but not yet handled.
		mTimer.shutdownNow();
		mHandler.removeMessages(0);
	}

	private void searchForVendors(Area area) {
		// A null area is ignored; otherwise pending lookups are cancelled before the listener is
		// told, so late results cannot refill the list after a choice.
		if (area != null) {
			Utils.cancelAllRequests(REQUEST_TAG);
			if (mListener != null) {
				mListener.onItemSelected(area);
			}
		}
	}

	public void setCity(City city) {
		mCity = city;
	}

	public void setArea(Area area) {
		mArea = area;
	}

	public void setCurrentSearch(String text) {
		// Null becomes empty. When a view exists, setText fires afterTextChanged, which updates
		// mCurrentSearch and may schedule a search, and the cursor moves to the end; otherwise the
		// text is only stored for getNormalView.
		if (text == null) {
			text = "";
		}
		if (mSearchEditText != null) {
			mSearchEditText.setText(text);
			mSearchEditText.setSelection(text.length());
		} else {
			mCurrentSearch = text;
		}
	}

	protected void onNewAreas(ArrayList<Area> areas) {
		// A null list is ignored, so the adapter keeps its current items.
		if (mAdapter != null && areas != null) {
			mAdapter.setList(areas);
		}
	}

	@Override
	public void onResponse(ServerAnswer<Area> response) {
		if (response != null) {
			onNewAreas(response.getDataList());
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {		
		// Shows an error toast; onNewAreas ignores the null passed here, so the results already
		// shown stay.
		Utils.showToast(getActivity(), R.string.NEXTGEN_STRING_ERROR_OCCURRED);
		
		onNewAreas(null);	
	}

	public void showKeyboard() {
		if (mSearchEditText != null) {
			// Posted to the view's message queue, so the keyboard request runs after the work
			// already queued for the view.
			mSearchEditText.post(new Runnable() {
				@Override
				public void run() {
					Utils.showKeyboard(getActivity(), mSearchEditText);
				}
			});
		}
	}

	@Override
	public int getType() {
		return 5;
	}

	@Override
	protected String getScreenName() {
		return "Address Selection Screen";
	}

	@Override
	protected String getTitleAsString() {
		// Label of the configured "address" form element, or null when none is configured.
		FormElement formElement = FormElement.getElementForType("address");
		return formElement != null ? formElement.getLabel() : null;
	}

	@Override
	protected int getTitleAsIntResource() {
		return R.string.NEXTGEN_ADDRESS;
	}

	@Override
	public void onSearchTextChanged(String text) {
	}

	@Override
	protected boolean isSearchAllowed() {
		return false;
	}

	// Holds the fragment weakly so a pending delayed search does not keep it alive.
	private static class TimerHandler extends Handler {
		private final WeakReference<PolygonPickerFragment> mInstance;

		public TimerHandler(PolygonPickerFragment instance) {
			mInstance = new WeakReference<>(instance);
		}

		@Override
		public void handleMessage(Message msg) {
			// The fragment may already have been collected, and then the message is dropped; the
			// search text travels in msg.obj.
			PolygonPickerFragment instance = mInstance.get();
			if (instance != null) {
				JsonRequest<?> request = instance.getAreasRequest((String) msg.obj);
				request.setTag(REQUEST_TAG);
				request.start();
			}
		}
	}
}
