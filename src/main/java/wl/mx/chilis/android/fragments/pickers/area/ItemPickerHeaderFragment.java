/*
 * Header of an item picker that shows a title, an optional subtitle, and either a search action or
 * a loading indicator. getInstance packs the texts into arguments and onCreate reads them, while
 * the loading flag is restored from saved state. onCreateView applies everything to the inflated
 * views. Tapping search replaces the header with ItemPickerHeaderSearchFragment under a fixed tag,
 * and setLoadingVisibility later finds it by that tag and forwards the loading state.
 */
package wl.mx.chilis.android.fragments.pickers.area;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.FoodpandaFragment;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;

/**
 * Header of the item picker, showing the title, an optional subtitle, the
 * search action and a loading indicator.
 */
public class ItemPickerHeaderFragment extends FoodpandaFragment implements View.OnClickListener {
	public static final String TAG = "ItemPickerHeaderFragment";
    private static final String TITLE_BUNDLE_LOCAL = "title_local";
	private static final String TITLE_BUNDLE_SERVER = "title";
    private static final String SUBTITLE_BUNDLE = "subTitle";
    private static final String ALLOW_SEARCH_BUNDLE = "allowSearch";
    private static final String SHOW_LOADING_BUNDLE = "showLoading";
    private int mTitleResource;
    private int mSubTitleResource;
	private String mTitleServerResource;
    private View mLoadingIndicator;
    private View mSearchView;
    /**
     * Defaults to true, so search stays allowed when no arguments were set.
     */
    private boolean mAllowSearch = true;
    private boolean mIsDisplayingLoading = false;


    @Override
    protected String getScreenName() {
        return null;
    }



    /**
     * Search is allowed by default.
     */
    public static ItemPickerHeaderFragment getInstance(
			String titleFromServer,
			int titleFromLocalized,
			int subTitle
	) {
		return getInstance(titleFromServer, titleFromLocalized, subTitle, true);
	}


    public static ItemPickerHeaderFragment getInstance(
			String titleFromServer,
			int titleFromLocalized,
			int subTitle,
			boolean allowSearch) {
        ItemPickerHeaderFragment f = new ItemPickerHeaderFragment();
		// Arguments are set only when there is a title; for example, a local title of 0 with a
		// null server title leaves no arguments, giving no title, no subtitle and search allowed.
		if (titleFromLocalized > 0 || titleFromServer != null) {
			Bundle args = new Bundle();
			args.putInt(TITLE_BUNDLE_LOCAL, titleFromLocalized);
			args.putInt(SUBTITLE_BUNDLE, subTitle);
			args.putString(TITLE_BUNDLE_SERVER, titleFromServer);
            args.putBoolean(ALLOW_SEARCH_BUNDLE, allowSearch);
			f.setArguments(args);
        }
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitleResource = getArguments().getInt(TITLE_BUNDLE_LOCAL);
            mSubTitleResource = getArguments().getInt(SUBTITLE_BUNDLE);
			mTitleServerResource = getArguments().getString(TITLE_BUNDLE_SERVER);
            mAllowSearch = getArguments().getBoolean(ALLOW_SEARCH_BUNDLE, mAllowSearch);
        }
        if (savedInstanceState != null) {
            mIsDisplayingLoading = savedInstanceState.getBoolean(SHOW_LOADING_BUNDLE, mIsDisplayingLoading);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.items_picker_normal_header, container, false);
        FoodPandaTextView tv = (FoodPandaTextView) v.findViewById(R.id.title);
		// A non-null server title takes precedence over the localized resource.
		if (mTitleServerResource == null) {
        	tv.setCustomText(mTitleResource);
		} else {
			tv.setCustomText(mTitleServerResource);
		}
        tv = (FoodPandaTextView) v.findViewById(R.id.subtitle);
        // A subtitle id of 0 or less hides the subtitle view.
        if (mSubTitleResource > 0) {
            tv.setCustomText(mSubTitleResource);
        } else {
            tv.setVisibility(View.GONE);
        }
        mLoadingIndicator = v.findViewById(R.id.loadingIndicator);
        mSearchView = v.findViewById(R.id.searchAction);
        mSearchView.setOnClickListener(this);
        
        // Reapplies the loading state, which may have been set before the view existed or restored
        // from saved state.
        setLoadingVisibility(mIsDisplayingLoading);
        
        return v;
    }

    @Override
    public void onClick(View v) {
        // The tag must match the one setLoadingVisibility searches for.
        if (v.getId() == R.id.searchAction && getView() != null) {
            ItemPickerHeaderSearchFragment fr = new ItemPickerHeaderSearchFragment();
            replaceFragment(fr, "ItemPickerHeaderSearchFragment", true);
        }
    }

    /**
     * While loading, the indicator is shown and search is hidden; otherwise search is shown unless
     * it is disallowed. The flag is stored first, so calls made before the views exist take effect
     * in onCreateView.
     */
    public void setLoadingVisibility(boolean visibility) {
        mIsDisplayingLoading = visibility;

        int loadingVisibility = View.GONE;
        int searchVisibility = View.VISIBLE;
        if (visibility) {
            searchVisibility = View.GONE;
            loadingVisibility = View.VISIBLE;
        }

        if (!mAllowSearch) {
            searchVisibility = View.GONE;
        }

        if (mSearchView != null) {
            mSearchView.setVisibility(searchVisibility);
        }
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(loadingVisibility);
        }

        // Forward the loading state to the search header, if it is shown.
        if (getFragmentManager() != null) {
            Fragment fr = getFragmentManager().findFragmentByTag("ItemPickerHeaderSearchFragment");
            if (fr != null && fr instanceof ItemPickerHeaderSearchFragment) {
                ((ItemPickerHeaderSearchFragment) fr).setLoadingVisibility(visibility);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate so the indicator survives recreation.
        outState.putBoolean(SHOW_LOADING_BUNDLE, mIsDisplayingLoading);
    }
}
