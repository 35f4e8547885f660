/*
 * Base dialog fragment that shows a filterable single-choice list of Parcelable items and reports
 * the picked item. getBundleParams packs the title, city and initial selection (an item or a
 * position) as arguments. onCreate fills the shared adapter from getItems, and onViewCreated
 * applies the initial selection or restores the saved one. Search text runs through the adapter's
 * filter, and onFilterComplete re-checks mCurrentItem at its position in the filtered rows,
 * scrolling to it only on the first pass after the list is set. A click stores the item,
 * optionally dismisses the dialog, then calls notifyListener, which subclasses may override along
 * with supplying getItems.
 */
package wl.mx.chilis.android.fragments.pickers.area;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.ItemsPickerAdapter;
import wl.mx.chilis.android.custom.fragments.FoodpandaDialogWithHeader;
import wl.mx.chilis.android.utils.Utils;

/**
 * Class made to manage the selection of what to display in the ListView and
 * manage the event of the selection items in the ListView of areas or languages.
 * It also manage a list by selection that handle the state of filtering
 * automatically.
 * 
 * @param <T>
 *            the type (Area/Language) of the objects to show in the ListView.
 * */

public abstract class ItemPickerFragment<T extends Parcelable> extends FoodpandaDialogWithHeader implements AdapterView.OnItemClickListener,
        Filter.FilterListener {
	/**
	 * Keys shared by the arguments and the saved state; the selected item, city and screen name
	 * are read from both.
	 */
	protected static final String BUNDLE_SELECTED_POSITION = "selected_position";
    protected static final String BUNDLE_SELECTED_ITEM = "selected_item";
    protected static final String BUNDLE_TITLE = "title";
    protected static final String BUNDLE_TITLE_LOCAL = "title_local";
    protected static final String BUNDLE_OFFSET = "offset";
    protected static final String BUNDLE_SCREEN_NAME = "screen_name";
    protected static final String BUNDLE_CITY = "city";
    protected static final String BUNDLE_SHOULD_DISMISS = "should_dismiss";
    protected ListView mListView;
    private ItemPickerListener<T> mListener;
    /**
     * When true, a click dismisses the dialog if it is visible; the flag is kept across recreation
     * under BUNDLE_SHOULD_DISMISS.
     */
    protected boolean mShouldDismissAfterSelection;
    protected ItemsPickerAdapter<T> mAdapter;
    /**
     * Matched against lists by equals (indexOf, getRealPosition), so setItems may swap it for the
     * element at the same index in a new list.
     */
    protected T mCurrentItem;
    protected String mScreenName;
    protected String mCityName;
    // The list is scrolled to the selected item only on the first filter pass
    // after the list has been set or changed.
    private boolean mFirstFilter = true;

    /**
     * Stores a position instead of an item; getInitialSelectedPosition uses it only when no item
     * argument is found in the list.
     */
    protected static <T extends Parcelable> Bundle getBundleParams(String city, int initialSelectedPosition, String titleFromServer,
            int titleFromLocalResource, boolean showLoading) {
        Bundle b = getBundleParams(city, null, titleFromServer, titleFromLocalResource, showLoading);
        b.putInt(BUNDLE_SELECTED_POSITION, initialSelectedPosition);
        return b;
    }

	/**
	 * The item is stored only when non-null, so a missing key reads back as null. The loading flag
	 * goes under the literal key "show_loading".
	 */
	protected static <T extends Parcelable> Bundle getBundleParams(String city, T initialSelected, String titleFromServer, int titleFromLocalResource, boolean showLoading) {
        Bundle b = new Bundle();
        b.putString(BUNDLE_TITLE, titleFromServer);
        b.putInt(BUNDLE_TITLE_LOCAL, titleFromLocalResource);
        b.putString(BUNDLE_CITY, city);
        if (initialSelected != null) {
        	b.putParcelable(BUNDLE_SELECTED_ITEM, initialSelected);
		}
        b.putBoolean("show_loading", showLoading);
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       if (getArguments() != null) {
            mScreenName = getArguments().getString(BUNDLE_SCREEN_NAME);
            mCityName = getArguments().getString(BUNDLE_CITY);
        }

        if (savedInstanceState != null) {
            mShouldDismissAfterSelection = savedInstanceState.getBoolean(BUNDLE_SHOULD_DISMISS);
        }

        // The adapter must hold the items before setSelectedPosition runs; mListView is still null
        // here, so only mCurrentItem is assigned.
        mAdapter = getAdapter();
        mAdapter.setList(getItems());

        setSelectedPosition(getInitialSelectedPosition());
    }

    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// The listener comes only from a parent fragment; without one, mListener stays null and
    	// the base notifyListener does nothing.
    	if (getParentFragment() instanceof ItemPickerListener) {
    		try {
				mListener = (ItemPickerListener<T>) getParentFragment();
			} catch(ClassCastException e){}
    	}
    }
    
    @Override
    public View getNormalView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getAdapter() creates the adapter if onCreate has not already done so.
        View v = inflater.inflate(R.layout.items_picker_layout, container, false);
        mListView = (ListView) v.findViewById(android.R.id.list);
        mListView.setAdapter(getAdapter());
        mListView.setOnItemClickListener(this);
        return v;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On a fresh start the initial selection is recomputed; because the item argument is
        // re-read into mCurrentItem, setSelectedItem checks and scrolls only when the listed item
        // differs from it, otherwise the check is left to onFilterComplete.
        if (savedInstanceState == null) {
            setSelectedPosition(getInitialSelectedPosition());
        } else {
            // After recreation, the list is scrolled to the saved first visible row and the saved
            // item is checked at its adapter position.
            int offset = savedInstanceState.getInt(BUNDLE_OFFSET);
            mListView.setSelection(offset);
            mCurrentItem = savedInstanceState.getParcelable(BUNDLE_SELECTED_ITEM);
            mScreenName = savedInstanceState.getString(BUNDLE_SCREEN_NAME);
            mCityName = savedInstanceState.getString(BUNDLE_CITY);
            int position = getAdapter().getRealPosition(mCurrentItem);
            mListView.setItemChecked(position, true);
        }
    }

    protected abstract
    ArrayList<T> getItems();

    /**
     * Index by equals in the full list from getItems, not in the filtered adapter rows; -1 when
     * either value is null or the item is absent.
     */
    protected int getPositionInList(T currentSelected) {
        ArrayList<T> list = getItems();
        return (currentSelected != null && list != null) ? list.indexOf(currentSelected) : -1;
    }

    /**
     * Example: arguments holding position 3 and no item give mCurrentItem null, so
     * getPositionInList returns -1 and 3 is used; an item found at index 5 gives 5 whatever
     * position was stored; with no arguments the result is -1.
     */
    private int getInitialSelectedPosition() {
        int initialMarkedPosition = -1;
        if (getArguments() != null) {
            initialMarkedPosition = getArguments().getInt(BUNDLE_SELECTED_POSITION, initialMarkedPosition);
            try {
                mCurrentItem = getArguments().getParcelable(BUNDLE_SELECTED_ITEM);
            } catch (ClassCastException ignore) {
            }
        }
        int positionInList = getPositionInList(mCurrentItem);
        positionInList = (positionInList == -1) ? initialMarkedPosition : positionInList;
        return positionInList;
    }

    /**
     * The adapter's Filter runs asynchronously, so the visible rows change after this returns.
     */
    @Override
    public void onSearchTextChanged(String text) {
        if (getAdapter() != null) {
            getAdapter().getFilter().filter(text);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position refers to the adapter's current, possibly filtered, rows. Dismissal is
        // requested before the listener is told, and only while the dialog is visible.
        mCurrentItem = (T) getAdapter().getItem(position);
        if (mShouldDismissAfterSelection && isVisible()) {
            dismissAllowingStateLoss();
        }
        notifyListener();
    }

    protected void notifyListener() {
        if (mListener != null) {
            mListener.onItemSelected(mCurrentItem);
        }
    }

    /**
     * Fast scrolling is enabled on all versions; forcing the thumb to stay visible is applied only
     * on Honeycomb and later.
     */
    @SuppressLint("NewApi")
    protected void enableScrollbar(boolean enable) {
        mListView.setFastScrollEnabled(enable);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mListView.setFastScrollAlwaysVisible(enable);
        }
    }

    /**
     * An unchanged list, as judged by Utils.areListsEqual, is ignored. Otherwise mCurrentItem is
     * replaced by the element at its index in the new list; for example, index 2 with a new list
     * of size 3 or more takes list.get(2).
     */
    protected
    void setItems(ArrayList<T> list) {
        if (getAdapter() == null || Utils.areListsEqual(getAdapter().getList(), list)) {
            return;
        }

        // The list has changed, so the selection is scrolled to again on the
        // next filter pass.
        mFirstFilter = true;
        if (list != null && mListView != null) {
            int pos = getPositionInList(mCurrentItem);
            if (pos >= 0 && list.size() > pos) {
                mCurrentItem = list.get(pos);
            }
        }
        if (mListView != null) {
            // The old check is cleared before the adapter swaps lists, so a stale row is never
            // left checked.
            mListView.setItemChecked(-1, true);
        }
        getAdapter().setList(list);

    }

    /**
     * Scrolls so the row sits a quarter of the screen height below the top, for example 480 px on
     * a 1920 px display; the offset is 0 when the fragment is not attached, since getResources
     * needs that.
     */
    @SuppressLint("NewApi")
    private void setListViewPosition(final int realPosition, boolean animated) {
        if (mListView == null || realPosition < 0)
            return;

        int distance = 0;
        if (isAdded() && !isDetached()) {
            distance = getResources().getDisplayMetrics().heightPixels / 4;
        }
        final int finalDistance = distance;

        if (animated) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                mListView.smoothScrollToPositionFromTop(realPosition, finalDistance);
            } else {
                mListView.smoothScrollToPosition(realPosition);
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                mListView.setSelectionFromTop(realPosition, finalDistance);
            } else {
                mListView.setSelection(realPosition);
            }

            // The non-animated jump is repeated after the next layout pass, only when the list is
            // not in touch mode, so the position applied before layout is not lost.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    if (!mListView.isInTouchMode()) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            mListView.setSelectionFromTop(realPosition, finalDistance);
                        } else {
                            mListView.setSelection(realPosition);
                        }
                    }
                }
            });
        }

    }

    /**
     * A null item, or one equal to mCurrentItem, only updates the field. Otherwise the row is
     * checked and scrolled to, but only if the view exists and that row is not already checked.
     */
    public void setSelectedItem(T item) {
        if (item != null && !item.equals(mCurrentItem)) {
            int realPosition = getAdapter().getRealPosition(item);
            if (mListView != null) {
                int currentPositionSelected = mListView.getCheckedItemPosition();
                if (currentPositionSelected != realPosition) {
                    mListView.setItemChecked(realPosition, true);
                    setListViewPosition(realPosition, false);
                }
            }
        }
        mCurrentItem = item;
    }

    /**
     * Negative or out-of-range positions, such as -1 from getInitialSelectedPosition, do nothing.
     */
    private void setSelectedPosition(int selected) {
        ArrayList<T> list = getItems();
        if (list != null && selected >= 0 && list.size() > selected) {
            // setSelectedItem assigns mCurrentItem and checks and scrolls to the row when the view exists.
            setSelectedItem(list.get(selected));
        }
    }

	/**
	 * count is not used; the check follows mCurrentItem's position within the filtered rows, and a
	 * scroll happens only while mFirstFilter is set.
	 */
	@Override
	public void onFilterComplete(int count) {
		ArrayList<T> list = getItems();
		if (mCurrentItem != null && list != null) {
			int realPosition = getAdapter().getRealPosition(mCurrentItem);
			if (mListView != null) {
				mListView.setItemChecked(realPosition, true);
			}
			// Scroll to the selection only on the first filter pass.
			if (mFirstFilter) {
				setListViewPosition(realPosition, false);
				mFirstFilter = false;
			}
		}

	}

    /**
     * Created on first use so that callers reached before onCreate still get an adapter; the same
     * instance is then shared.
     */
    protected ItemsPickerAdapter<T> getAdapter() {
        if (mAdapter == null) {
            mAdapter = new ItemsPickerAdapter<T>(this);
        }
        return mAdapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_SHOULD_DISMISS, mShouldDismissAfterSelection);
        outState.putParcelable(BUNDLE_SELECTED_ITEM, mCurrentItem);
        outState.putString(BUNDLE_CITY, mCityName);
        outState.putString(BUNDLE_SCREEN_NAME, mScreenName);
        if (mListView != null) {
            // The first visible row is saved as the offset that onViewCreated scrolls back to.
            outState.putInt(BUNDLE_OFFSET, mListView.getFirstVisiblePosition());
        }
    }

    public boolean isShouldDismissAfterSelection() {
        return mShouldDismissAfterSelection;
    }

    public void setShouldDismissAfterSelection(boolean shouldDismissAfterSelection) {
        mShouldDismissAfterSelection = shouldDismissAfterSelection;
    }
    
    @Override
    protected String getTitleAsString() {
        // Falls back to null with no arguments, so the header can use the resource title instead.
        return (getArguments() != null) ? getArguments().getString(BUNDLE_TITLE) : null;
    }

    @Override
    protected int getTitleAsIntResource() {
        // 0 means no resource title.
        return (getArguments() != null) ? getArguments().getInt(BUNDLE_TITLE_LOCAL) : 0;
    }

    /**
     * Only onItemSelected is called in this class.
     */
    public interface ItemPickerListener<T> {
        void onItemSelected(T itemSelected);
        ArrayList<T> getItems();
    }

}
