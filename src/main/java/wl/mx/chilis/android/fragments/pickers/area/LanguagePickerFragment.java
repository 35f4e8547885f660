/*
 * Language picker built on ItemPickerFragment whose items come from a LanguagePickerListener,
 * taken from the parent fragment and otherwise from the activity. While its view exists it is
 * registered on the default EventBus. A language-change event moves the selection, and a
 * country-config change reloads the list. Picks go to this listener, falling back to the base
 * listener when it is absent.
 */
package wl.mx.chilis.android.fragments.pickers.area;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.callbacks.addressHandler.CountryConfigChangedEvent;
import wl.mx.chilis.android.callbacks.addressHandler.LanguageChangedEvent;
import wl.mx.chilis.android.data.models.Language;

/**
 * This class is the one in charge of displaying the view for showing the
 * possible languages.
 */
public class LanguagePickerFragment extends ItemPickerFragment<Language> {

    private LanguagePickerListener mListener;

    public static LanguagePickerFragment getInstance(Language initialSelected, boolean showLoading) {
        LanguagePickerFragment f = new LanguagePickerFragment();
        // No city and no server title; the title comes from R.string.NEXTGEN_LANGUAGE.
        f.setArguments(getBundleParams(null, initialSelected, null, R.string.NEXTGEN_LANGUAGE, showLoading));
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // super.onAttach may also set the base listener; here a parent fragment is preferred over
        // the activity.
        if (getParentFragment() instanceof LanguagePickerListener) {
            try {
                mListener = (LanguagePickerListener) getParentFragment();
            } catch (ClassCastException ignored) {
            }
        } else if (activity instanceof LanguagePickerListener) {
            try {
                mListener = (LanguagePickerListener) activity;
            } catch (ClassCastException ignored) {
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The isRegistered guard prevents double registration; onDestroyView undoes it when the
        // view is destroyed.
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

    @SuppressWarnings("unused")
    public void onEvent(LanguageChangedEvent event) {
        // Keeps the selection in sync with the current language.
        setSelectedItem(event.newLanguage);
    }

    @SuppressWarnings("unused")
    public void onEvent(CountryConfigChangedEvent event) {
        // Reloads the language list.
        setItems(getItems());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that getItems returns null after detach.
        mListener = null;
    }

    @Override
    protected void notifyListener() {
        // The language listener wins; the base ItemPickerListener is used only when it is absent.
        if (mListener != null) {
            mListener.onItemSelected(mCurrentItem);
        } else {
            super.notifyListener();
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected ArrayList<Language> getItems() {
        // Returns null without a listener, which makes setSelectedPosition and onFilterComplete
        // skip their work.
        return (mListener != null) ? mListener.getLanguages() : null;
    }

    public interface LanguagePickerListener {
        ArrayList<Language> getLanguages();

        void onItemSelected(Language selectedItem);
    }
}
