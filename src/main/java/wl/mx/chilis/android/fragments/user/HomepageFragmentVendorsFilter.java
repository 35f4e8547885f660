package wl.mx.chilis.android.fragments.user;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.GetVendorsRequest;

/**
 * Implement this class for the {@link wl.mx.chilis.android.fragments.user.HomePageFragmentWithArea}s
 * that need to filter their information with the {@link wl.mx.chilis.android.data.models.vendors.Vendor}s
 * of the selected area.
 */
public abstract class HomepageFragmentVendorsFilter extends HomePageFragmentWithArea {

    private GetVendorsRequest mRequest;

    private ArrayList<Vendor> mVendors;

    protected boolean hasVendorsLoaded() {
        return mVendors != null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new vendor request is made only when none is pending: no request yet, cancelled, or
        // already answered.
        if (mArea != null && !hasVendorsLoaded() && (mRequest == null || mRequest.isCanceled() || mRequest.hasHadResponseDelivered())) {
            mRequest = new GetVendorsRequest(mArea, this, new VendorListListener());
            onVendorsListLoadStarted();
            mRequest.start();
        }
    }

    /**
     * Returns true for every id until the vendor list loads; afterwards only ids of listed vendors
     * pass.
     */
    protected boolean isValidItem(int id) {
        boolean result = true;
        // Without a loaded vendor list every item counts as valid
        if (mVendors != null) {
            result = false;
            for (Vendor vendor : mVendors) {
                if (id == vendor.getId()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    protected boolean isFilterNeeded(){
        return true;
    }

    @Override
    protected void onAreaChanged() {
        // Clearing the list makes hasVendorsLoaded false and isValidItem accept everything until
        // the new list arrives.
        mVendors = null;
        if (isFilterNeeded()) {
            mRequest = new GetVendorsRequest(mArea, this, new VendorListListener());
            onVendorsListLoadStarted();
            mRequest.start();
        }
    }

    /**
     * Override this method in sub classes if you want to do additional operation on vendor list as started
     */
    protected abstract void onVendorsListLoadStarted();

    /**
     * Override this method in sub classes if you want to do additional operation on vendor list as loaded
     */
    protected abstract void onVendorsListLoaded();

    /**
     * Override this method in sub classes if you want to do additional operation on vendor list as loading failed
     */
    protected abstract void onVendorsListLoadFailed();

    private class VendorListListener implements VolleyListener<ArrayList<Vendor>> {

        @Override
        public void onErrorResponse(VolleyError userError) {
            onVendorsListLoadFailed();
            // Nulling the request lets the next onStart retry the load.
            mRequest = null;
        }

        @Override
        public void onResponse(ArrayList<Vendor> response) {
            // Stored before notifying so subclasses see the new list in onVendorsListLoaded; a
            // null response keeps the list unloaded.
            mVendors = response;
            onVendorsListLoaded();
            mRequest = null;
        }
    }
}
