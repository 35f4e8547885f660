/*
 * Backs a list of saved addresses, placing a single null entry before the first address that
 * cannot be delivered to; that null is drawn as a header row naming the vendor. setAddresses
 * clears the list and rebuilds it through updateAddresses, which then notifies observers.
 * getItemViewType sorts each entry into header (null), disabled (undeliverable) or normal, and
 * both isEnabled and getView branch on that type. The constructor flag decides whether each
 * address row shows its radio button.
 */
package wl.mx.chilis.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.views.FPRadioButton;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.Address;

public class AddressBookAdapter extends BaseAdapter {

    /**
     * The three type values 0, 1 and 2 match getViewTypeCount, so the list keeps recycled views
     * per type and never hands a header view to an address row.
     */
    private final static int VIEW_TYPE_NORMAL = 0;
    private final static int VIEW_TYPE_DISABLED = 1;
    private final static int VIEW_TYPE_CLOSED_HEADER = 2;

    private String mVendorTitle;

    private boolean mHasRadioSelector;

    public AddressBookAdapter(boolean hasRadioButton,
                              String vendorTitle) {
        mHasRadioSelector = hasRadioButton;
        mVendorTitle = vendorTitle;
    }

    private ArrayList<Address> mAddresses = new ArrayList<>();

    @Override
    public int getCount() {
        // mAddresses is created at its declaration and only cleared later, so this is its size,
        // header null included.
        return mAddresses != null ? mAddresses.size() : 0;
    }

    @Override
    public Address getItem(int position) {
        // Returns null at the header position, which getItemViewType relies on.
        return mAddresses.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Header and undeliverable rows both report as not enabled, so the list does not deliver
        // clicks for them.
        return getItemViewType(position) == VIEW_TYPE_NORMAL;
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions and the header null both give id 0.
        if (mAddresses != null && mAddresses.size() > position) {
            Address address = mAddresses.get(position);
            if (address != null) {
                return address.getId();
            }
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: input [A deliverable, B not, C not] becomes [A, null, B, C], giving types 0, 2,
        // 1, 1.
        Address address = getItem(position);
        int type = VIEW_TYPE_NORMAL;
        if (address == null) {
            type = VIEW_TYPE_CLOSED_HEADER;
        } else if (!address.isDeliveryAvailable()) {
            type = VIEW_TYPE_DISABLED;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int viewType = getItemViewType(position);
        ViewHolder holder;
        // Normal and disabled rows share one layout; the holder is cached in the view tag so
        // lookups run only on inflation.
        if (viewType == VIEW_TYPE_DISABLED || viewType == VIEW_TYPE_NORMAL) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_address_book, parent, false);
                holder = new ViewHolder();
                holder.textViewAddress = (FoodPandaTextView) convertView.findViewById(R.id.textViewAddress);
                holder.radioButtonSelected = (FPRadioButton) convertView.findViewById(R.id.radioButtonSelected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LinearLayout cell = (LinearLayout) convertView.findViewById(R.id.cellAddress);
            // Position counts the header too, so only the row at index 0 gets the first-row
            // background.
            if (position > 0) {
                cell.setBackgroundResource(R.drawable.button_white_bkg_selector_not_first);
            } else {
                cell.setBackgroundResource(R.drawable.button_white_bkg_selector_first);
            }

            Address address = getItem(position);
            if (mHasRadioSelector) {
                holder.radioButtonSelected.setVisibility(View.VISIBLE);
            } else {
                holder.radioButtonSelected.setVisibility(View.GONE);
            }
            // A null formatted address is shown as an empty string so a recycled row does not keep
            // the previous text.
            holder.textViewAddress.setText(address.getFormattedAddress() != null ? address.getFormattedAddress() : "");
            // The enabled state is set on every bind because recycled rows may come from either
            // normal or disabled entries.
            if (address.isDeliveryAvailable()) {
                convertView.setEnabled(true);
            } else {
                convertView.setEnabled(false);
            }
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.addresses_list_invalid_addresses_header, parent, false);
            }
            ((FoodPandaTextView) convertView).setCustomText(R.string.NEXTGEN_VENDOR_DOESNT_DELIVER_ADDRESSES, mVendorTitle);
        }
        return convertView;
    }

    /**
     * Appends without clearing, so setAddresses clears first. hasClosed limits the header to one,
     * and null inputs are skipped so the header stays the only null in the list.
     */
    private void updateAddresses(ArrayList<Address> addresses) {
        if (addresses != null) {
            boolean hasClosed = false;
            for (Address address : addresses) {
                if (address != null) {
                    if (!hasClosed && !address.isDeliveryAvailable()) {
                        mAddresses.add(null);
                        hasClosed = true;
                    }
                    mAddresses.add(address);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setAddresses(ArrayList<Address> addresses) {
        mAddresses.clear();
        updateAddresses(addresses);
    }

    private class ViewHolder {
        FoodPandaTextView textViewAddress;
        FPRadioButton radioButtonSelected;
    }

    /**
     * Returns -1 when the address is not present. The header null is in mAddresses, so indexOf
     * already counts it for an undeliverable address.
     */
    public int getItemPosition(Address address) {
        return mAddresses.indexOf(address);
    }
}
