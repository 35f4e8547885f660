/*
 * Backs the navigation drawer, showing only the ItemInfo entries flagged visible from the full
 * list passed to the constructor. Rows whose fragmentClass is null use the title layout and are
 * disabled; the other rows use the item layout. Each notifyDataSetChanged call rebuilds the
 * visible list from the flags before the redraw, so changing a flag and then notifying shows or
 * hides that row.
 */
package wl.mx.chilis.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity.ItemInfo;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;

public class SlidingMenuAdapter extends BaseAdapter
{

	private static final int HEADER_ROW = 0;
	private static final int NORMAL_ROW = 1;
	private ArrayList<ItemInfo> mTotalItems;
	/**
	 * Holds the visible items in their original order. Every position argument indexes this list,
	 * not mTotalItems.
	 */
	private ArrayList<ItemInfo> mVisibleItems;

	public SlidingMenuAdapter(ArrayList<ItemInfo> items)
	{
		mTotalItems = items;
		mVisibleItems = new ArrayList<>();
		updateItems();
	}

	@Override
	public int getCount()
	{
		return mVisibleItems == null ? 0 : mVisibleItems.size();
	}

	public int getItemPosition(ItemInfo item)
	{
		// Returns -1 when the item is hidden or absent.
		return mVisibleItems.indexOf(item);
	}

	@Override
	public boolean isEnabled(int position)
	{
		ItemInfo item = getItem(position);
		return item.fragmentClass != null;
	}

	@Override
	public ItemInfo getItem(int position)
	{
		return mVisibleItems.get(position);
	}

	/**
	 * Matches on each item's own position field rather than its index here. A hidden item is not
	 * found, so the result is null.
	 */
	public ItemInfo getItemWithRealPosition(int position)
	{
		ItemInfo result = null;
		for (ItemInfo itemInfo : mVisibleItems)
		{
			if (itemInfo.position == position)
			{
				result = itemInfo;
				break;
			}
		}
		return result;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		// getViewTypeCount returns 2, so a recycled view passed in already has the layout that
		// matches this row's type.
		if (getItemViewType(position) == NORMAL_ROW)
		{
			if (view == null)
			{
				LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.drawer_list_item, parent, false);
			}
		}
		else
		{
			if (view == null)
			{
				LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.drawer_title_item, parent, false);
			}
		}
		ItemInfo item = getItem(position);

		FoodPandaTextView textView = (FoodPandaTextView)view.findViewById(android.R.id.text1);
		textView.setCompoundDrawablesWithIntrinsicBounds(item.imageResource, 0, 0, 0);
		textView.setCustomText(item.nameResource, item.nameParams);
		// The tag is "Menu:" followed by the item's name resource id.
		textView.setTag("Menu:" + item.nameResource);
		return view;
	}

	private void updateItems()
	{
		mVisibleItems.clear();
		for (ItemInfo item : mTotalItems)
		{
			if (item.visible)
			{
				mVisibleItems.add(item);
			}
		}

	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	/**
	 * Headers are type 0 and normal rows are type 1, which stays within the two types declared
	 * above.
	 */
	@Override
	public int getItemViewType(int position)
	{
		ItemInfo item = getItem(position);
		return item.fragmentClass != null ? NORMAL_ROW : HEADER_ROW;
	}

	@Override
	public void notifyDataSetChanged()
	{
		updateItems();
		super.notifyDataSetChanged();
	}

}
