/*
 * Adapter over a fixed list of country codes given at construction; each row shows the country
 * name and its dialling code with a leading "+".
 */
package wl.mx.chilis.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.data.models.MobileCountryCode;

/**
 * Rows of country name and "+" dialling code for the mobile code picker.
 */
public class MobileCodeAdapter extends BaseAdapter {

    private final List<MobileCountryCode> mCodes;

    public MobileCodeAdapter(List<MobileCountryCode> codes) {
        mCodes = codes;
    }

    /**
     * A null list counts as empty, so the list view asks getItem and getView for no position.
     */
    @Override
    public int getCount() {
        return mCodes != null ? mCodes.size() : 0;
    }

    @Override
    public MobileCountryCode getItem(int position) {
        return mCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_code_line, parent, false);
        }
        // The code is shown with a "+" in front, so a mobile code of 52 reads "+52".
        MobileCountryCode code = getItem(position);
        ((TextView) convertView.findViewById(R.id.countryName)).setText(code.getCountryName());
        ((TextView) convertView.findViewById(R.id.mobileCode)).setText("+" + code.getMobileCode());
        return convertView;
    }
}
