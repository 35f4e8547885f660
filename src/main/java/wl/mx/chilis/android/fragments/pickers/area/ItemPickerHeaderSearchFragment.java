/*
 * Shows a search field with a loading indicator and a close button, and sends the whole typed text
 * to the parent fragment on each change. The loading flag lives in a field and in saved state, so
 * setLoadingVisibility works before the view exists and the indicator returns after recreation.
 * Closing pops this fragment from the back stack. Destroying the view sends an empty text.
 */
package wl.mx.chilis.android.fragments.pickers.area;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.FoodpandaFragment;
import wl.mx.chilis.android.utils.Utils;

/**
 * Search header of the item picker: every change of the typed text goes to the picker (the parent
 * fragment), which filters its list. Back pops it and the list is shown unfiltered again.
 */
public class ItemPickerHeaderSearchFragment extends FoodpandaFragment implements TextWatcher, View.OnClickListener {

    /**
     * Implemented by the parent fragment; when the parent does not implement it, text changes go
     * nowhere.
     */
    public interface ItemPickerFragmentListener {
        void onSearchTextChanged(String text);
    }

    private static final String SHOW_LOADING_BUNDLE = "showLoading";

    private EditText mSearchEditText;
    private View mLoadingIndicator;
    /**
     * Holds the requested state even without a view; onCreateView applies it.
     */
    private boolean mIsDisplayingLoading = false;

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to the current value, false, when the key is missing.
            mIsDisplayingLoading = savedInstanceState.getBoolean(SHOW_LOADING_BUNDLE, mIsDisplayingLoading);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.items_picker_search_header, container, false);
        mSearchEditText = (EditText) v.findViewById(R.id.searchEditText);
        mLoadingIndicator = v.findViewById(R.id.loadingIndicator);
        v.findViewById(R.id.closeSearchButton).setOnClickListener(this);
        mSearchEditText.addTextChangedListener(this);
        // Focus is requested here, and the keyboard is opened in onViewCreated once the view is
        // attached.
        mSearchEditText.requestFocus();
        setLoadingVisibility(mIsDisplayingLoading);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Utils.showKeyboard(getActivity(), mSearchEditText);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the search shows the whole list again.
        notifySearchText("");
    }

    public void setLoadingVisibility(boolean visibility) {
        // Stored before the null check, so a call without a view still takes effect when the view
        // is made again.
        mIsDisplayingLoading = visibility;
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Popping the back stack after onSaveInstanceState would throw, so the click is ignored
        // while isSaveInstanceCalled is true.
        if (v.getId() == R.id.closeSearchButton && getFragmentManager() != null && !isSaveInstanceCalled()) {
            getFragmentManager().popBackStack();
        }
    }

    private void notifySearchText(String text) {
        if (getParentFragment() instanceof ItemPickerFragmentListener) {
            ((ItemPickerFragmentListener) getParentFragment()).onSearchTextChanged(text);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change, deletions included, sends the full current text, not just the changed
        // part.
        notifySearchText(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SHOW_LOADING_BUNDLE, mIsDisplayingLoading);
    }
}
