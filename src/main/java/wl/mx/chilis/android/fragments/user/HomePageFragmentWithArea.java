/*
 * Holds the area a home page fragment works with, plus the configuration area it last saw. Both
 * are restored from saved state, or the area from the arguments, with the configuration's selected
 * area as the fallback. On each start, a change in the configured area is adopted and reported to
 * subclasses through onAreaChanged.
 */
package wl.mx.chilis.android.fragments.user;

import android.os.Bundle;

import wl.mx.chilis.android.custom.fragments.HomePageFragment;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.utils.ConfigurationStore;

/**
 * Use this class for the home page fragments that deals with areas
 */
public abstract class HomePageFragmentWithArea extends HomePageFragment {

    protected Area mArea;

    /**
     * Snapshot of the configuration's selected area; onStart compares against it to detect a
     * change.
     */
    protected Area mOriginalConfigurationArea;

    private static final String BUNDLE_SAVED_AREA = "saved_area";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments; both store the area under "a".
        if (savedInstanceState != null) {
            mArea = savedInstanceState.getParcelable("a");
            mOriginalConfigurationArea = savedInstanceState.getParcelable(BUNDLE_SAVED_AREA);
        }else if (getArguments() != null) {
            mArea = getArguments().getParcelable("a");
        }

        if (ConfigurationStore.getConfiguration() != null) {
            if (mArea == null) {
                mArea = ConfigurationStore.getConfiguration().getSelectedArea();
            }
            if(mOriginalConfigurationArea == null) {
                mOriginalConfigurationArea = ConfigurationStore.getConfiguration().getSelectedArea();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the original is A and B is now selected, mArea and the original both become B and
        // onAreaChanged runs once. A null original counts any selected area as a change.
        if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getSelectedArea() != null &&
                !ConfigurationStore.getConfiguration().getSelectedArea().equals(mOriginalConfigurationArea)) {
            mArea = ConfigurationStore.getConfiguration().getSelectedArea();
            mOriginalConfigurationArea = mArea;
            onAreaChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putParcelable("a", mArea);
        outstate.putParcelable(BUNDLE_SAVED_AREA, mOriginalConfigurationArea);
    }

    protected abstract void onAreaChanged();
}
