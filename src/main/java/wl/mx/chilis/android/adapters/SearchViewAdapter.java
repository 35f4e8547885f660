/*
 * Holds a source list and a filtered list for a suggestion dropdown, matching items by a
 * case-insensitive substring of their toString(). setObjects and addAll replace or extend the
 * source, then run the Filter again with the last constraint. performFiltering runs on the
 * Filter's worker thread: it copies the source under mLock and collects the matches.
 * publishResults then swaps in the matches and notifies the list. An empty constraint yields no
 * suggestions, and each non-empty search is reported to TrackingMaster.
 */
package wl.mx.chilis.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.analytics.TrackingMaster;

/**
 * 
 * Populates the suggestion dropdown list for the search view.
 * 
 * 
 * @param <T>
 *            The object type must have a overwritten toString method.
 */
public class SearchViewAdapter<T> extends BaseAdapter implements Filterable
{

	private LayoutInflater mInflater;
	private List<T> mList = new ArrayList<T>();
	/**
	 * getCount, getItem and getView read this list, and each publishResults call replaces it
	 * whole.
	 */
	private List<T> mFilteredList;
	private Filter mFilter;
	private final Object mLock = new Object();
	/**
	 * Holds the last text filtered, so new data is matched against the current query. It starts
	 * null, and the filter treats null as empty.
	 */
	private String mConstraint;

	public SearchViewAdapter(List<T> list)
	{
		setObjects(list);
	}

	public void setObjects(List<T> list)
	{
		mList = list != null ? list : new ArrayList<T>();
		if (mFilteredList == null)
		{
			mFilteredList = new ArrayList<T>();
		}
		else
		{
			// Clearing here empties the dropdown at once, until the filter publishes new matches.
			mFilteredList.clear();
		}
		notifyDataSetChanged();
		// With an empty source, filtering is skipped and the suggestions stay empty.
		if (mList.size() > 0)
		{
			getFilter().filter(mConstraint);
		}
	}

	@Override
	public int getCount()
	{
		return mFilteredList != null ? mFilteredList.size() : 0;
	}

	@Override
	public T getItem(int position)
	{
		// A position at or past the end returns null, and getView then leaves that row's text as
		// it was.
		return mFilteredList != null && mFilteredList.size() > position ? mFilteredList.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent)
	{
		if (rowView == null)
		{
			// Passing the parent with false applies the row's layout params without attaching the
			// row.
			rowView = getInflater(parent.getContext()).inflate(R.layout.searchview_suggestion_line, parent, false);
		}
		T item = getItem(position);
		if (item != null)
		{
			String value = item.toString();

			TextView text1 = (TextView) rowView.findViewById(android.R.id.text1);
			text1.setText(value);
		}
		return rowView;
	}

	private LayoutInflater getInflater(Context context)
	{
		if (mInflater == null)
		{
			// The inflater is created once, from the first parent's context.
			mInflater = LayoutInflater.from(context);
		}
		return mInflater;
	}

	@Override
	public Filter getFilter()
	{
		if (mFilter == null)
		{
			mFilter = new Filter()
			{
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results)
				{
					mFilteredList = (ArrayList<T>) results.values;
					notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint)
				{
					if (constraint == null)
					{
						constraint = "";
					}

					mConstraint = constraint.toString();

					ArrayList<T> foundList = new ArrayList<T>();
					FilterResults filterResults = new FilterResults();
					filterResults.values = foundList;

					// An empty constraint returns an empty list with count 0, so clearing the text
					// clears the dropdown and nothing is tracked.
					if (constraint.length() != 0)
					{
						String cons = constraint.toString().toLowerCase(Locale.getDefault());
						List<T> source = null;
						synchronized (mLock)
						{
							if (mList != null)
							{
								// The copy lets clear and addAll change mList under the same lock
								// while this loop iterates.
								source = new ArrayList<T>(mList);
							}
						}
						if (source != null)
						{
							for (T rest : source)
							{
								// For example, "Chi" becomes "chi" and matches an item whose text
								// is "Chilis Centro".
								if (rest.toString().toLowerCase(Locale.getDefault()).contains(cons))
								{
									foundList.add(rest);
								}
							}
						}
						filterResults.count = foundList.size();
						TrackingMaster.addTrackingParam("q", mConstraint);
						TrackingMaster.addTrackingParam("restaurant count", "" + filterResults.count);
						TrackingMaster.trackSearchTrigger();
					}

					return filterResults;
				}
			};
		}
		return mFilter;
	}

	public List<T> getList()
	{
		return mList;
	}

	public void clear()
	{
		if (mList != null)
		{
			synchronized (mLock)
			{
				mList.clear();
			}
		}

		if (mFilteredList != null)
		{
			mFilteredList.clear();
		}

		notifyDataSetChanged();
	}

	public void addAll(Collection<T> restaurants)
	{
		if (mList != null && restaurants != null)
		{
			synchronized (mLock)
			{
				mList.addAll(restaurants);
			}
		}
		// The filter runs even when nothing was added, for example when restaurants is null.
		getFilter().filter(mConstraint);
	}
}
