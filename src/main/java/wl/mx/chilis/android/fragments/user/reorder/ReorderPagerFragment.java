/*
 * Base tab showing past orders in a grid with a loading text, leaving the choice of adapter to
 * subclasses through getAdapter. On attach it finds its listener, preferring the parent fragment
 * over the activity; grid scrolls and item taps go to that listener. The parent may call
 * setReorders before onCreate, so the list is kept and handed to getAdapter when the adapter is
 * created, and later calls update and refresh that adapter.
 */
package wl.mx.chilis.android.fragments.user.reorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.ReorderItemAdapter;
import wl.mx.chilis.android.custom.fragments.FoodpandaFragment;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.Reorder3;

public abstract class ReorderPagerFragment extends FoodpandaFragment implements AdapterView.OnItemClickListener {

    private ReorderItemAdapter mAdapter;

    private ArrayList<Reorder3> mReorders;

    private FoodPandaTextView mTextViewLoading;

    private GridView mGridView;

    private ReorderPagerFragmentListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses whatever list was set before creation, which may be null.
        mAdapter = getAdapter(mReorders);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If neither the parent nor the activity implements the listener, taps are ignored and the
        // grid gets a null scroll listener.
        if (getParentFragment() instanceof ReorderPagerFragmentListener)
            mListener = (ReorderPagerFragmentListener) getParentFragment();
        else if (activity instanceof ReorderPagerFragmentListener)
            mListener = (ReorderPagerFragmentListener) activity;
    }

    public void showLoadingIndicator() {
        // Calls made before the view exists are dropped.
        if (mTextViewLoading != null)
            mTextViewLoading.setVisibility(View.VISIBLE);
    }

    public void hideLoadingIndicator() {
        if (mTextViewLoading != null)
            mTextViewLoading.setVisibility(View.GONE);
    }

    public void scrollToStart() {
        mGridView.smoothScrollToPosition(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reorder_page, container, false);

        mTextViewLoading = (FoodPandaTextView) rootView.findViewById(R.id.textViewLoading);
        mGridView = (GridView) rootView.findViewById(R.id.gridViewReorder);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        // Scroll events go to the listener, which decides when to load the next page.
        mGridView.setOnScrollListener(mListener);
        return rootView;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tap position indexes mReorders directly, matching the order the adapter was given.
        if (mListener != null)
            mListener.makeReorder(mReorders.get(position));
    }

    public void setReorders(ArrayList<Reorder3> response) {
        mReorders = response;
        if (mAdapter != null) {
            // The adapter gets the same list reference and is told to redraw.
            mAdapter.setReorders(mReorders);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Subclasses return an adapter already filled with the given orders.
     */
    protected abstract ReorderItemAdapter getAdapter(ArrayList<Reorder3> reorders);

    public interface ReorderPagerFragmentListener extends AbsListView.OnScrollListener {
        void makeReorder(Reorder3 reorder);

        String getScreenName();
    }

}
