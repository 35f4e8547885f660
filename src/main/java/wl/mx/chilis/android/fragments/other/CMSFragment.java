/*
 * Lists CMS help pages and opens the tapped one in a detail screen. The adapter is created once in
 * onCreate, so it survives view recreation and is already set before any response arrives. onStart
 * requests the pages only while mHelpPages is still null, and the response both caches the list
 * and fills the adapter. A tap passes the page's name and HTML content under CMSDetailFragment's
 * title and text keys, so the detail screen renders the content without a second request.
 */
package wl.mx.chilis.android.fragments.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.CMSAdapter;
import wl.mx.chilis.android.custom.fragments.HomePageFragment;
import wl.mx.chilis.android.data.models.HelpPage;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.GetCMSRequest;
import wl.mx.chilis.android.utils.NavigationUtils;
import wl.mx.chilis.android.utils.TranslationUtils;

public class CMSFragment extends HomePageFragment implements AdapterView.OnItemClickListener {
	private CMSAdapter mAdapter;
	private ArrayList<HelpPage> mHelpPages;
	
	VolleyListener<ArrayList<HelpPage>> mHelpInfoResponseListener = new VolleyListener<ArrayList<HelpPage>>() {
		@Override
		public void onResponse(ArrayList<HelpPage> response) {
			// Keeping the response makes later onStart calls skip the request.
			mHelpPages = response;
			mAdapter.setListItems(mHelpPages);
		}

		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here rather than in onCreateView, so the same adapter and its items are reused
		// when the view is rebuilt.
		mAdapter = new CMSAdapter();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_help_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.listHelp);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		return view;
	}
    @Override
    public void onStart() {
    	super.onStart();
    	// Errors leave mHelpPages null, so the next onStart tries the request again.
    	if (mHelpPages == null){
    		GetCMSRequest getHelpInfoRequest = new GetCMSRequest(this, mHelpInfoResponseListener);
    		getHelpInfoRequest.start();
    	}
    }
    @Override
    protected String getScreenName() {
        return "About Screen";
    }
    
    @Override
	public String getTitle(Context context) {
		return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_HELP);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HelpPage data = mAdapter.getItem(position);
		// The terms-and-conditions flag is not set on this intent, so the detail screen takes its
		// text-extra path.
		Intent intent = NavigationUtils.goToHelp(getActivity());
		intent.putExtra(CMSDetailFragment.INTENT_TITLE_KEY, data.getName());
		intent.putExtra(CMSDetailFragment.INTENT_TEXT_KEY, data.getContent());
		startActivity(intent);
	}
}
