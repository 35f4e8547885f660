/*
 * Base for home screen fragments that talk to their host through HomeActivityActions when the host
 * implements it. Each start tells the host whether the filter drawer should be enabled.
 */
package wl.mx.chilis.android.custom.fragments;

import android.app.Activity;
import android.os.Bundle;

public abstract class HomePageFragment extends ActionBarFragment {

    /**
     * Null when the host does not implement the interface and after detach, so callers must check
     * it.
     */
    protected HomeActivityActions mHomeListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Unlike the parent's loading listener, this is optional and is not required of every
        // host.
        if (activity instanceof HomeActivityActions) {
            mHomeListener = (HomeActivityActions) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHomeListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so each home fragment that becomes visible sets the drawer state
        // for itself.
        if (mHomeListener != null) {
            mHomeListener.setFilterDrawerEnabled(isFilterDrawerEnabled());
        }
    }

    /**
     * Disabled unless a subclass overrides this.
     */
    public boolean isFilterDrawerEnabled() {
        return false;
    }

    public boolean handleBackLocally() {
        return false;
    }

    public void onArgumentsChanged(Bundle arguments) {

    }

    public interface HomeActivityActions extends Listeners.FPLoadingListener {

        void setFilterDrawerEnabled(boolean enabled);

        void showRestaurantsList();

        void closeRestaurantsList();

        void toggleFilterState();

        boolean isNavigationDrawerOpened();

        boolean isFilterDrawerOpened();

    }

}
