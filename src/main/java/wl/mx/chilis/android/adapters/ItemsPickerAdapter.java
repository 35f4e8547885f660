/*
 * Shows a list of arbitrary items for picking, optionally grouped under one-letter section header
 * rows, with a text filter applied on top. Callers hand in the full list through setList, which
 * runs the Filter. The Filter's results go through updateFilteredItems, which rebuilds the
 * filtered list, the section array and the section-to-row index in one pass. getCount,
 * getItemViewType, getItem and the SectionIndexer methods all read those three fields, so they
 * stay consistent only because updateFilteredItems replaces them together. Header rows are counted
 * as list rows, so adapter positions and filtered-list indexes differ whenever headers are on.
 */
package wl.mx.chilis.android.adapters;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.images.FPImageView;
import wl.mx.chilis.android.data.models.Country;
import wl.mx.chilis.android.utils.Utils;

/**
 * Generic adapter used for selection of various items
 */

public class ItemsPickerAdapter<T> extends BaseAdapter implements SectionIndexer {


    /**
     * When true, one header row is placed before the first item of each section, and every
     * position mapping shifts by the headers above it.
     */
    protected boolean mDisplayHeaders = false;
    protected String[] mSections;
    /**
     * Maps each section letter to the adapter row where that section starts, counting header rows
     * when they are shown.
     */
    protected TreeMap<String, Integer> mAlphaIndexer;
    /**
     * Object list
     */
    private ArrayList<T> mList;
    /**
     * Filtered object list
     */
    private ArrayList<T> mFilteredList;
    /**
     * layout inflater for views
     */
    private LayoutInflater mInflater;
    /**
     * request filtering
     */
    protected Filter mFilter;

    /**
     * The current typed in constraint
     */
    protected String mConstraint;

    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    /**
     * Cache from a raw string to its accent- and punctuation-stripped form, so each item's text is
     * normalized once rather than on every keystroke.
     */
    private ArrayMap<String, String> mStrings = new ArrayMap<>();

    protected Filter.FilterListener mFilterListener;

    public ItemsPickerAdapter(Filter.FilterListener filterListener) {
        super();
        mFilterListener = filterListener;
    }

    /**
     * Get item section
     */
    protected String getItemSection(T item) {
        // The section is the first character of toString() in upper case, so "apple" and "Avocado"
        // share section "A"; empty text gives null and no section.
        String s = null;
        if (item.toString() != null && item.toString().length() > 0) {
            String ch = item.toString().substring(0, 1);
            // convert to uppercase otherwise lowercase and uppercase are
            // treated as
            // different categories.
            s = ch.toUpperCase(Locale.getDefault());
        }
        return s;
    }

    /**
     * Each section's start row is pos + headers at its first item, recorded only on first
     * occurrence. Example with headers on and "apple", "avocado", "banana": A maps to 0 and B to
     * 3, so row 0 is header A, rows 1-2 are the A items, row 3 is header B and row 4 is banana.
     * With headers off, A maps to 0 and B to 2. Items without a section stay in the list but do
     * not advance pos.
     */
    protected void updateFilteredItems(ArrayList<T> filtered) {
        if (filtered == null) {
            filtered = new ArrayList<T>();
        }
        int pos = 0;
        int headers = 0;
        TreeMap<String, Integer> alphaIndexer = new TreeMap<String, Integer>();
        ArrayList<String> sections = new ArrayList<String>();
        String current = null;
        for (T item : filtered) {
            String ch = getItemSection(item);
            if (ch != null && ch.length() > 0) {
                if (!alphaIndexer.containsKey(ch)) {
                    alphaIndexer.put(ch, pos + headers);
                    sections.add(ch);
                }
                // The header count rises only after the current item's start row is recorded, so a
                // section's own header sits at its start row.
                if (!ch.equals(current) && mDisplayHeaders) {
                    headers++;
                    current = ch;
                }
                pos++;
            }
        }

        String[] sectionsArr = new String[sections.size()];
        sections.toArray(sectionsArr);
        mSections = sectionsArr;
        mAlphaIndexer = alphaIndexer;
        mFilteredList = filtered;
        // All three fields are swapped in before this notify, so the ListView never reads a
        // half-built index.
        notifyDataSetChanged();



    }

    /**
     * Header rows are not selectable or clickable.
     */
    public boolean isEnabled(int position) {
        return getItemViewType(position) != VIEW_TYPE_HEADER;

    }

    @Override
    public int getPositionForSection(int section) {
        // A section index beyond the array falls back to the last row.
        return mAlphaIndexer != null && mSections.length > section ? mAlphaIndexer.get(mSections[section]) : getCount() - 1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Counts the sections whose start row is at or before the position, minus one. With starts
        // A=0 and B=3, position 4 passes both and gives 1, and position 2 passes only A and gives
        // 0. A position before every start is clamped to section 0.
        int pos = -1;
        if (mSections != null) {
            for (String section : mSections) {
                if (mAlphaIndexer.get(section) > position) {
                    break;
                } else {
                    pos++;
                }
            }
        }

        if (pos < 0) {
            pos = 0;
        }

        return pos;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getCount() {
        // An empty filtered list reports 0 rows, so no headers are shown alone; otherwise one row
        // is added per section when headers are on.
        int size = 0;
        if (mFilteredList != null) {
            size = mFilteredList.size();
        }
        if (size  > 0 ) {
            if (mDisplayHeaders && mSections != null) {
                size += mSections.length;
            }
        }
        return size;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView recycle header and item rows separately, so getView never
        // receives a header layout for an item row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        boolean header = false;
        if (!mDisplayHeaders) {
            header = false;
        } else {
            int sectionId = getSectionForPosition(position);
            // A row is a header only when it is exactly the start row of the section it falls in.
            header = mSections.length > sectionId && mAlphaIndexer.get(mSections[sectionId]) == position;
        }



        return header ? VIEW_TYPE_HEADER : VIEW_TYPE_NORMAL;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getItem(int position) {
        T res = null;
        if (mFilteredList != null) {
            if (!mDisplayHeaders) {
                res = mFilteredList.get(position);
            } else if (getItemViewType(position) != VIEW_TYPE_HEADER) {
                int section = getSectionForPosition(position);
                // Subtracts the headers at and above this row: one per section up to and including
                // its own. Example: row 4 (banana) is in section 1, so 4 - 1 - 1 = 2. Header rows
                // return null.
                res = mFilteredList.get(position - section - 1);

            }
        }
        return res;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    protected View getNormalView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is inflated only for a fresh row; recycled rows are rebound below.
            convertView = getInflater(parent.getContext()).inflate(R.layout.items_picker_line, parent, false);
        }
        T object = getItem(position);
        if (object != null) {

            ((TextView) convertView.findViewById(R.id.text)).setText(object.toString());
            ((TextView) convertView.findViewById(R.id.text)).setTag("Picker : " + object.toString());
            FPImageView imageView = (FPImageView) convertView.findViewById(R.id.image);
            // Only Country items show an image, loaded from their URL. Other items hide it, which
            // also clears an image left over from a recycled row.
            if (object instanceof Country) {
                imageView.setVisibility(View.VISIBLE);
                String url = ((Country) object).getImageUrl();
                imageView.loadUrl(url);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    protected View getSectionHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.items_picker_header_line, parent, false);
        }
        int section = getSectionForPosition(position);
        ((TextView) convertView.findViewById(R.id.text)).setText(mSections[section].toUpperCase(Locale.getDefault()));
        return convertView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == VIEW_TYPE_NORMAL) {
            convertView = getNormalView(position, convertView, parent);
        } else if (type == VIEW_TYPE_HEADER) {
            convertView = getSectionHeaderView(position, convertView, parent);
        }



        return convertView;
    }

    protected LayoutInflater getInflater(Context context) {
        // The inflater is built from the first context seen and then reused.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(context);
        }
        return mInflater;
    }

    /**
     * Get object list
     */
    public List<T> getList() {
        return mList;
    }

    /**
     * Set object list to display
     */
    public void setList(ArrayList<T> list) {
        // Nothing happens when Utils.areListsEqual reports the new list as equal to the current
        // one. Otherwise a non-empty list is refiltered with the last typed constraint, or the
        // empty string the first time. A null or empty list clears the shown rows, but only when a
        // filtered list already exists.
        if (!Utils.areListsEqual(mList, list)) {
            mList = list;
            if (mConstraint == null) {
                mConstraint = "";
            }
            if (mList != null && mList.size() > 0) {
                getFilter().filter(mConstraint);
            } else if (mFilteredList != null){
                updateFilteredItems(new ArrayList<T>());
            }
        }
    }



    private String getParsedString(String string) {
        String res = "";
        if (!TextUtils.isEmpty(string)) {
            // The cache stores the stripped text before lowercasing, so lowercasing runs on every
            // call with the current default locale.
            res = mStrings.get(string);
            if (TextUtils.isEmpty(res)) {
                res = Utils.removeAccents(string);
                res = Utils.clearPunctuationMarks(res);
                mStrings.put(string, res);
            }
            res = res.toLowerCase(Locale.getDefault());
        }


        return res;
    }

    public Filter getFilter() {
        if (mFilter == null) {
            // Created once and reused. performFiltering runs on the Filter's worker thread and
            // publishResults runs on the UI thread.
            mFilter = new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The constraint is kept so that a later setList reapplies the same filter
                    // text.
                    mConstraint = constraint.toString();
                    updateFilteredItems((ArrayList<T>) results.values);
                    if (mFilterListener != null) {
                        mFilterListener.onFilterComplete(results.count);
                    }
                }


                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    if (constraint == null) {
                        constraint = "";
                    }

                    String consString;
                    ArrayList<T> result = new ArrayList<T>();
                    consString = getParsedString(constraint.toString());
                    String objectString;
                    if (mList != null) {
                        for (T object : mList) {
                            objectString = getParsedString(object.toString());
                            // This is a substring match on the normalized texts; an empty
                            // constraint is contained in every string, so every item matches.
                            if (objectString.contains(consString)) {
                                result.add(object);
                            }
                        }
                    }

                    FilterResults res = new FilterResults();
                    res.values = result;
                    res.count = result.size();
                    return res;
                }
            };
        }
        return mFilter;
    }

    public boolean isDisplayHeaders() {
        return mDisplayHeaders;
    }

    public void setDisplayHeaders(boolean displayHeaders) {
        if (displayHeaders != mDisplayHeaders) {
            mDisplayHeaders = displayHeaders;
            // The index is rebuilt from the current filtered list because the start rows depend on
            // whether headers are counted.
            updateFilteredItems(mFilteredList);
        }
    }

    public int getRealPosition(int position) {
        T o = null;
        // Converts an index in the unfiltered list to its displayed row; an out-of-range index
        // yields a null item and therefore -1.
        if (mList != null && mList.size() > position) {
            o = mList.get(position);
        }
        return getRealPosition(o);
    }

    public int getRealPosition(T item) {
        // Uses indexOf, so it matches by equals and returns the first equal item; an item that is
        // not shown gives -1.
        int offset = -1;
        if (mFilteredList != null && item != null) {
            offset = mFilteredList.indexOf(item);
        }
        if (mDisplayHeaders && offset >= 0) {
            if (mAlphaIndexer != null && item != null) {
                String ch = getItemSection(item);
                int pos = 0;
                for (String string : mSections) {
                    if (string.equals(ch)) {
                        break;
                    } else {
                        pos++;
                    }
                }
                // Adds one row per section up to and including the item's own. Example: banana at
                // filtered index 2 in section index 1 gives 2 + 1 + 1 = 4.
                offset = offset + pos + 1;
            }
        }
        return offset;
    }
}
