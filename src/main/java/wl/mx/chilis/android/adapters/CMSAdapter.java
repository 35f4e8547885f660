/*
 * Adapter backing a list of help pages with plain one-line rows that reuse recycled views.
 */
package wl.mx.chilis.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.data.models.HelpPage;

/**
 * List of help pages, one row with the page name each.
 */
public class CMSAdapter extends BaseAdapter {

    private ArrayList<HelpPage> mItems = new ArrayList<>();

    /**
     * Keeps the given list itself rather than a copy; null becomes an empty list, so getCount and
     * getItem never meet a null list.
     */
    public void setListItems(ArrayList<HelpPage> items) {
        mItems = items != null ? items : new ArrayList<HelpPage>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public HelpPage getItem(int position) {
        return mItems.get(position);
    }

    /**
     * The position doubles as the id, so ids do not follow an item across setListItems calls.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when the list has no recycled one to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_line, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return convertView;
    }
}
