package wl.mx.chilis.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import wl.mx.chilis.android.R;

/**
 * One text row per item, showing the item's toString().
 */
public class SimpleListAdapter<T> extends ArrayAdapter<T> {

    public SimpleListAdapter(Context context, List<T> items) {
        // ArrayAdapter uses this list as its backing store, so its add and remove change the
        // caller's list.
        super(context, R.layout.simple_list_line, android.R.id.text1, items);
    }
}
