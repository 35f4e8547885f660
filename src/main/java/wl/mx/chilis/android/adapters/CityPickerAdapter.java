/*
 * Specialises the generic picker adapter for cities, putting each city into a top or normal
 * section by its top-city flag and labelling section headers with a top-cities or more string.
 * setList turns headers on only when the first and last cities differ in that flag.
 */
package wl.mx.chilis.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.City;

public class CityPickerAdapter extends ItemsPickerAdapter<City> {

    private static final String TOP_ITEM = "top_item";
    private static final String NORMAL_ITEM = "normal_item";

    public CityPickerAdapter(Filter.FilterListener filterListener) {
        super(filterListener);
    }

    @Override
    protected String getItemSection(City item) {
        // A null city falls into the normal section.
        return item != null && item.isTopCity() ? TOP_ITEM : NORMAL_ITEM;
    }

    @Override
    public Object[] getSections() {
        // No section labels are offered for an index.
        return new Object[0];
    }

    @Override
    protected View getSectionHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.items_picker_header_line, parent, false);
        }
        int section = getSectionForPosition(position);
        // mSections comes from the base class and holds the keys returned by getItemSection.
        String sectionText = mSections[section];
        FoodPandaTextView textView = (FoodPandaTextView) convertView.findViewById(R.id.text);
        if (TOP_ITEM.equalsIgnoreCase(sectionText)) {
            textView.setCustomText(R.string.NEXTGEN_TOP_CITIES);
        } else {
            textView.setCustomText(R.string.NEXTGEN_MORE);
        }
        return convertView;
    }

    @Override
    public void setList(ArrayList<City> list) {
        boolean hasHeaders = false;
        if (list != null && list.size() > 0) {
            // Only the ends are compared: [top, top, normal] gives true != false, so headers show;
            // an all-top or all-normal list gives none.
            hasHeaders = list.get(0).isTopCity() != list.get(list.size() - 1).isTopCity();
        }
        setDisplayHeaders(hasHeaders);
        super.setList(list);
    }
}
