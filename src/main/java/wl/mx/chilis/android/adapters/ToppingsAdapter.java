/*
 * Flattens a list of Choice objects into the rows of a list view: each choice that has options
 * becomes a header row holding the Choice, followed by one row per Option. The constructor and
 * setMenuOptionals both recount the rows and rebuild the flat list. getItemViewType picks a row
 * type from the class of each entry, and getView picks the matching binder. Option rows look back
 * through the flat list for their Choice to decide between radio and checkbox styling.
 */
package wl.mx.chilis.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.vendors.Choice;
import wl.mx.chilis.android.data.models.vendors.Option;

public class ToppingsAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    /**
     * Entries holding an Integer get this type and are bound by getViewTypeHalfHeader, which
     * treats the value as a string resource id.
     */
    private static final int VIEW_TYPE_HALF_TYPE_HEADER = 2;
    // verifys if we have multipleChoices. In this case we need also to display Headers

    private boolean mHasMultipleChoices = false;
    // Data
    private List<Choice> mMenuOptionals;
    /**
     * Mixed rows in display order: Choice headers, their Option rows, and possibly Integer
     * resource ids. Both getItem and getItemViewType index into this list.
     */
    private ArrayList<Object> mMenuOptionalsDisplayed;

    /**
     * Row count reported by getCount. calculateCount computes it from mMenuOptionals, separately
     * from the size of the display list.
     */
    private int mCount;

    private LayoutInflater mInflater;

    public ToppingsAdapter(List<Choice> menuOptionalList) {
        this.mMenuOptionals = menuOptionalList;
        calculateCount();
        createOptionalsList();
    }

    /**
     * Counts one header plus one row per option for each choice where hasOptions() is true. For
     * example, choices with 2 and 1 options give 3 + 2 = 5.
     */
    private void calculateCount() {
        mCount = 0;
        if (mMenuOptionals != null && mMenuOptionals != null) {
            for (Choice menuOptional : mMenuOptionals) {
                if (menuOptional.hasOptions()) {
                    mCount += menuOptional.getOptions().size();
                    // one more row for the choice header
                    mCount += 1;
                }
            }
        }
    }

    private void addMenuOptionalsToList(ArrayList<Object> menuOptionalWithProductsArray,
            List<Choice> menuOptionals) {
        // Reset before the rebuild so the flag reflects only the current list of choices.
        mHasMultipleChoices = false;
        if (menuOptionals == null) {
            return;
        }
        // Counts the choices already added, so the flag becomes true only when a second choice
        // with options is reached.
        int menuOptionalProcessed = 0;
        // iterate over the main list
        for (Choice choice : menuOptionals) {
            if (choice.getOptions() != null && choice.getOptions().size() > 0) {
                // more than one choice with options means the headers are needed
                if (menuOptionalProcessed > 0) {
                    mHasMultipleChoices = true;
                }
                menuOptionalWithProductsArray.add(choice);
                menuOptionalWithProductsArray.addAll(choice.getOptions());
                menuOptionalProcessed++;
            }
        }
    }

    private void createOptionalsList() {
        // Reuses the same list instance on later rebuilds and clears it rather than replacing it.
        if (mMenuOptionalsDisplayed == null) {
            mMenuOptionalsDisplayed = new ArrayList<Object>();
        } else {
            mMenuOptionalsDisplayed.clear();
        }
        addMenuOptionalsToList(mMenuOptionalsDisplayed, mMenuOptionals);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Choice entries and positions outside the display list both fall through to the header
        // type.
        int type = VIEW_TYPE_HEADER;
        if (mMenuOptionalsDisplayed != null && mMenuOptionalsDisplayed.size() > position) {
            Object obj = mMenuOptionalsDisplayed.get(position);
            if (obj != null && obj instanceof Option) {
                type = VIEW_TYPE_NORMAL;
            } else if (obj instanceof Integer) {
                type = VIEW_TYPE_HALF_TYPE_HEADER;
            }
        }
        return type;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or beyond the display list size return null, and the view binders handle a
        // null item.
        if (mMenuOptionalsDisplayed != null && mMenuOptionalsDisplayed.size() > position) {
            return mMenuOptionalsDisplayed.get(position);
        }
        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        final int type = getItemViewType(position);

        // Only option rows can be clicked; header rows are disabled.
        return type == VIEW_TYPE_NORMAL;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three VIEW_TYPE constants (0 to 2), so the ListView keeps a separate
        // recycled view pool for each type.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because the ListView recycles by type, convertView is always a view inflated by the same
        // binder.
        final int type = getItemViewType(position);
        View view;
        if (type == VIEW_TYPE_HALF_TYPE_HEADER) {
            view = getViewTypeHalfHeader(position, convertView, parent);
        } else if (type == VIEW_TYPE_HEADER) {
            view = getViewTypeHeader(position, convertView, parent);
        } else {
            view = getViewTypeNormal(position, convertView, parent);
        }
        return view;
    }

    public Choice getChoiceForPosition(final int position) {
        // return the closest choice header at or before position
        Choice choice = null;
        // Walks backward to the nearest Choice. With choices A (2 options) and B (1 option), the
        // list is [A, a1, a2, B, b1]: position 4 gives B and position 2 gives A. The position must
        // lie inside the display list.
        for (int i = position; i >= 0; i--) {
            Object obj = mMenuOptionalsDisplayed.get(i);
            if (obj instanceof Choice) {
                choice = (Choice)obj;
                break;
            }
        }
        return choice;
    }

    private View getViewTypeNormal(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = getInflater(parent.getContext()).inflate(R.layout.topping_list_item, parent, false);
        }

        Option menuOptional = (Option)this.getItem(position);

        CompoundButton button = (CompoundButton)view.findViewById(R.id.titleButton);
        TextView priceTextView = (TextView)view.findViewById(R.id.priceTextView);
        TextView description = (TextView)view.findViewById(R.id.optionDescriptionText);
        if (menuOptional != null) {
            Choice choice = getChoiceForPosition(position);
            // A single-choice group gets the radio drawable. Multi-select groups, or an option
            // with no Choice found, get the checkbox.
            if (choice != null && choice.isSingleChoice()) {
                button.setButtonDrawable(R.drawable.radio_button_selector);
            } else {
                button.setButtonDrawable(R.drawable.custom_checkbox);
            }

            button.setText(menuOptional.getTitle());

            // The price is shown only when it is positive, so free options hide the price field.
            if (menuOptional.getPrice() > 0) {
                priceTextView.setVisibility(View.VISIBLE);
                priceTextView.setText(menuOptional.getPriceFormatted());
            } else {
                priceTextView.setVisibility(View.GONE);
            }

            // Hidden when the description is empty, so a recycled row never shows a previous
            // option's description.
            if (!TextUtils.isEmpty(menuOptional.getDescription())) {
                description.setVisibility(View.VISIBLE);
                description.setText(menuOptional.getDescription());
            } else {
                description.setVisibility(View.GONE);
            }

        } else {
            priceTextView.setVisibility(View.GONE);
        }
        return view;
    }

    private View getViewTypeHeader(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (convertView == null) {
            view = getInflater(parent.getContext()).inflate(R.layout.toppings_list_header_item, parent, false);
        }

        Choice menuOptional = (Choice)this.getItem(position);

        if (menuOptional != null) {
            FoodPandaTextView titleTextView = (FoodPandaTextView)view.findViewById(android.R.id.text1);
            // Choice titles appear only when more than one choice has options; a lone choice shows
            // only its quantity message.
            if (mHasMultipleChoices) {
                String title = menuOptional.getTitle().toUpperCase(Locale.getDefault());
                if (!TextUtils.isEmpty(title)) {
                    titleTextView.setText(title);
                }
                titleTextView.setVisibility(View.VISIBLE);
            } else {
                titleTextView.setVisibility(View.GONE);
            }
            int messageResource;

            // The quantities are formatted with the default locale's number format before being
            // passed as message arguments.
            NumberFormat formatter = NumberFormat.getNumberInstance();
            Object[] msgArgs;
            // With a positive minimum, the min/max message is used. For example, min 1 and max 3
            // give the arguments "1" and "3". Otherwise only the maximum is shown.
            if (menuOptional.getMinQuantity() > 0) {
                messageResource = R.string.NEXTGEN_SELECT_MIN_MAX_ITEMS;
                msgArgs = new Object[] { formatter.format(menuOptional.getMinQuantity()),
                        formatter.format(menuOptional.getMaxQuantity()) };
            } else {
                // display message with limitation for food optionals
                messageResource = R.string.NEXTGEN_SELECT_MAX_ITEMS;
                msgArgs = new Object[] { formatter.format(menuOptional.getMaxQuantity()) };
            }

            FoodPandaTextView selectMaxTextView = (FoodPandaTextView)view.findViewById(R.id.selectMinError);
            selectMaxTextView.setCustomText(messageResource, msgArgs);
            selectMaxTextView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private View getViewTypeHalfHeader(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = getInflater(parent.getContext()).inflate(R.layout.toppings_list_header_item, parent, false);
        }

        FoodPandaTextView titleTextView = (FoodPandaTextView)view.findViewById(android.R.id.text1);
        // The entry is an Integer used as a string resource id for the title.
        Integer title = (Integer)getItem(position);

        if (title != null) {
            titleTextView.setCustomText(title.intValue());
        }
        // The color is set on every bind, because this type reuses the regular header layout.
        titleTextView.setTextColor(parent.getContext().getResources().getColor(R.color.action_bar_bkg));
        return view;
    }

    public List<Choice> getMenuOptionals() {
        return mMenuOptionals;
    }

    /**
     * The order matters: the count and display list are rebuilt before notifyDataSetChanged, so
     * the ListView queries the new data.
     */
    public void setMenuOptionals(List<Choice> menuOptionals) {
        mMenuOptionals = menuOptionals;
        calculateCount();
        createOptionalsList();
        notifyDataSetChanged();
    }

    private LayoutInflater getInflater(Context context) {
        // The inflater is created once, from the first context seen, and reused for all rows.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(context);
        }
        return mInflater;
    }

    /**
     * Returns the position of MenuOptional object in the list displayed for detail purpose.
     * 
     * @param object
     *            the searched object
     * @param firstOccurence
     *            true for the first occurrence, false for the last one
     * @return Position in the listView or -1 if not found in the list
     * */
    public int getItemPosition(Object object, boolean firstOccurence) {
        // Matching uses the elements' equals through indexOf and lastIndexOf, so the result
        // depends on how Choice and Option define equality.
        int objectPosition = -1;
        if (mMenuOptionalsDisplayed != null) {
            if (firstOccurence) {
                objectPosition = mMenuOptionalsDisplayed.indexOf(object);
            } else {
                objectPosition = mMenuOptionalsDisplayed.lastIndexOf(object);

            }
        }
        return objectPosition;
    }
}
