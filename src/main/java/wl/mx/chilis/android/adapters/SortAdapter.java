/*
 * Items are string resource ids rather than text; bindView turns each into its translated string,
 * for both the closed spinner and its drop-down.
 */
package wl.mx.chilis.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.utils.TranslationUtils;

/**
 * Spinner adapter over sort parameters given as string resource ids; each row shows the
 * translated string.
 */
public class SortAdapter extends ArrayAdapter<Integer> {

    public SortAdapter(Context context, Integer[] sortParams) {
        super(context, R.layout.sort_spinner_line, sortParams);
    }

    /**
     * The spinner's selected row and its drop-down rows share one binding and one layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    /**
     * Reuses a recycled row when given one, so only new rows inflate the layout.
     */
    private View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sort_spinner_line, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        // getItem yields the resource id, and TranslationUtils loads the matching text for this
        // TextView.
        text.setText(TranslationUtils.getInstance().loadString(getContext(), text, null, getItem(position)));
        return convertView;
    }
}
