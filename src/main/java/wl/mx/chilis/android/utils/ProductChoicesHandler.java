/*
 * Splits a product's choices into ordered sections for the topping pickers, attaches the options
 * already in a cart to those sections, and later checks and merges what was picked. The main
 * constructor sorts the choices with a comparator that reads mHasLeftRight, groups them in
 * updateSeparatedChoices, then fills each section's selected options in updateCartChoices, so
 * these steps must run in that order. Each section is a HandledChoice whose type is one of six
 * string resource IDs that serve as picker hints and map to a "full", "left" or "right" side.
 * Static helpers find the first section still missing items and fold all sections back into one
 * cart choice per distinct choice. The handler can also be written to and read from a Parcel.
 */
package wl.mx.chilis.android.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.SparseArrayCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.data.models.HandledChoice;
import wl.mx.chilis.android.data.models.checkout.CartChoice;
import wl.mx.chilis.android.data.models.checkout.CartOption;
import wl.mx.chilis.android.data.models.vendors.Choice;
import wl.mx.chilis.android.fragments.pickers.restaurant.ToppingPickerFragment;

public class ProductChoicesHandler implements Parcelable {

    /**
     * Each section type is a string resource ID: the same value names the section's hint text and
     * is the key used by CHOICE_TYPES, the custom text map and getOptionType.
     */
    public static final int FULL_MANDATORY_CHOICE_HINT = R.string.NEXTGEN_VARIATION;
    public static final int LEFT_HALF_MANDATORY_CHOICE_HINT = R.string.NEXTGEN_FIRST_HALF;
    public static final int RIGHT_HALF_MANDATORY_CHOICE_HINT = R.string.NEXTGEN_SECOND_HALF;
    public static final int LEFT_HALF_OPTIONAL_CHOICE_HINT = R.string.NEXTGEN_FIRST_HALF_ADDITIONS;
    public static final int RIGHT_HALF_OPTIONAL_CHOICE_HINT = R.string.NEXTGEN_SECOND_HALF_ADDITIONS;
    public static final int FULL_OPTIONAL_CHOICE_HINT = R.string.NEXTGEN_ADDITIONS;

    /**
     * The order here is the order sections appear in mSeparatedChoices, so all left-half sections
     * come before right-half ones; getItemPosition also ranks choices by their index in this list.
     */
    public static final ArrayList<Integer> CHOICE_TYPES = new ArrayList();

    static {
        CHOICE_TYPES.add(FULL_MANDATORY_CHOICE_HINT);

        CHOICE_TYPES.add(LEFT_HALF_MANDATORY_CHOICE_HINT);
        CHOICE_TYPES.add(LEFT_HALF_OPTIONAL_CHOICE_HINT);
        CHOICE_TYPES.add(RIGHT_HALF_MANDATORY_CHOICE_HINT);
        CHOICE_TYPES.add(RIGHT_HALF_OPTIONAL_CHOICE_HINT);

        CHOICE_TYPES.add(FULL_OPTIONAL_CHOICE_HINT);
    }

    /**
     * Hint to show instead when a section has custom text; both full types map to an empty string
     * resource.
     */
    private static final SparseArrayCompat<Integer> CHOICE_TYPE_CUSTOM_TEXT_HINTS = new SparseArrayCompat<>();

    static {
        CHOICE_TYPE_CUSTOM_TEXT_HINTS.put(FULL_MANDATORY_CHOICE_HINT, R.string.empty_string);
        CHOICE_TYPE_CUSTOM_TEXT_HINTS.put(FULL_OPTIONAL_CHOICE_HINT, R.string.empty_string);
        CHOICE_TYPE_CUSTOM_TEXT_HINTS.put(LEFT_HALF_MANDATORY_CHOICE_HINT, R.string.NEXTGEN_LEFT_CHOICE_PARAM);
        CHOICE_TYPE_CUSTOM_TEXT_HINTS.put(LEFT_HALF_OPTIONAL_CHOICE_HINT, R.string.NEXTGEN_LEFT_CHOICE_PARAM);
        CHOICE_TYPE_CUSTOM_TEXT_HINTS.put(RIGHT_HALF_MANDATORY_CHOICE_HINT, R.string.NEXTGEN_RIGHT_CHOICE_PARAM);
        CHOICE_TYPE_CUSTOM_TEXT_HINTS.put(RIGHT_HALF_OPTIONAL_CHOICE_HINT, R.string.NEXTGEN_RIGHT_CHOICE_PARAM);
    }

    /**
     * Sections in display order; a position passed to the getters below is an index into this
     * list.
     */
    private ArrayList<HandledChoice> mSeparatedChoices = new ArrayList<>();
    private boolean mHasLeftRight;

    /**
     * Sorts by getItemPosition rank and puts null choices after all others; when only rhs is null
     * the result stays -1.
     */
    private Comparator<Choice> mChoicesComparator = new Comparator<Choice>() {
        @Override
        public int compare(Choice lhs, Choice rhs) {
            int result = -1;
            if (lhs != null && rhs != null) {
                result = Integer.valueOf(getItemPosition(lhs, mHasLeftRight)).compareTo(getItemPosition(rhs, mHasLeftRight));
            } else if (lhs == null && rhs != null) {
                result = 1;
            } else if (lhs == null && rhs == null) {
                result = 0;
            }
            return result;
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them: the section list, then one byte
     * that is 1 for true.
     */
    public ProductChoicesHandler(Parcel in) {
        mSeparatedChoices = in.readArrayList(HandledChoice.class.getClassLoader());
        mHasLeftRight = in.readByte() == 1;
    }

    public ProductChoicesHandler(ArrayList<Choice> choices, boolean hasLeftRight, ArrayList<CartChoice> cartChoices) {
        // Must be set before updateSeparatedChoices, because the comparator and the grouping both
        // read it; cart choices are matched last since they are attached to the sections just
        // built.
        mHasLeftRight = hasLeftRight;
        updateSeparatedChoices(choices);
        updateCartChoices(cartChoices);
    }

    /**
     * Copy constructor; creates new sections that share the original choices and selected options.
     *
     * @param originalHandler original handler
     */
    public ProductChoicesHandler(ProductChoicesHandler originalHandler) {
        this.mHasLeftRight = originalHandler.mHasLeftRight;
        // Builds a fresh section list in the same order, so sections added to or removed from the
        // copy leave the original's list as it was.
        this.mSeparatedChoices = new ArrayList<>();
        for (HandledChoice choice : originalHandler.mSeparatedChoices) {
            HandledChoice newHandledChoice = new HandledChoice(choice.choices, choice.type);
            newHandledChoice.selectedOptions.addAll(choice.selectedOptions);
            mSeparatedChoices.add(newHandledChoice);
        }
    }

    /**
     * Gives each mandatory choice a section of its own holding just that choice; a half-and-half
     * choice is added twice, once under each half type.
     */
    private void addMandatoryItem(SparseArrayCompat<ArrayList<HandledChoice>> map, Choice choice, int type) {
        ArrayList<HandledChoice> items = map.get(type);
        if (items == null) {
            items = new ArrayList<>();
            map.put(type, items);
        }
        ArrayList<Choice> choicesList = new ArrayList<>();
        choicesList.add(choice);
        items.add(new HandledChoice(choicesList, type));
    }

    private void addOptionalItems(SparseArrayCompat<ArrayList<HandledChoice>> map, ArrayList<Choice> choices, int type) {
        if (choices != null && choices.size() > 0) {
            ArrayList<HandledChoice> items = map.get(type);
            if (items == null) {
                items = new ArrayList<>();
                map.put(type, items);
            }
            // Copies the list because the caller clears optionalChoicesList right after this call;
            // a null or empty group adds no section.
            items.add(new HandledChoice(new ArrayList<Choice>(choices), type));
        }
    }

    /**
     * A half group becomes two sections with the same choices, one left and one right; otherwise
     * it becomes one full optional section.
     */
    private void addOptionalItems(SparseArrayCompat<ArrayList<HandledChoice>> map, ArrayList<Choice> choices, boolean isHalfHalfAvailable) {
        if (isHalfHalfAvailable) {
            addOptionalItems(map, choices, LEFT_HALF_OPTIONAL_CHOICE_HINT);
            addOptionalItems(map, choices, RIGHT_HALF_OPTIONAL_CHOICE_HINT);
        } else {
            addOptionalItems(map, choices, FULL_OPTIONAL_CHOICE_HINT);
        }
    }

    private void updateSeparatedChoices(ArrayList<Choice> choices) {
        if (choices == null) {
            choices = new ArrayList<>();
        }
        // Sorts the caller's list in place into rank order: full mandatory, half mandatory, half
        // optional, full optional; without left/right only mandatory before optional.
        Collections.sort(choices, mChoicesComparator);
        boolean areCurrentOptionalsHalf = false;
        ArrayList<Choice> optionalChoicesList = new ArrayList<>();
        SparseArrayCompat<ArrayList<HandledChoice>> choicesMap = new SparseArrayCompat<>();

        // Example with mHasLeftRight true and sorted choices A (mandatory, half), B (optional,
        // half), C (optional, full): A yields left and right mandatory sections, B starts a half
        // group, C flushes B into left and right optional sections and starts a full group, which
        // the final flush turns into a full optional section.
        for (Choice choice : choices) {
            if (choice.isMandatory()) {
                if (optionalChoicesList.size() > 0) {
                    addOptionalItems(choicesMap, optionalChoicesList, areCurrentOptionalsHalf);
                    optionalChoicesList.clear();
                }
                if (mHasLeftRight && choice.isHalfHalfAvailable()) {
                    addMandatoryItem(choicesMap, choice, LEFT_HALF_MANDATORY_CHOICE_HINT);
                    addMandatoryItem(choicesMap, choice, RIGHT_HALF_MANDATORY_CHOICE_HINT);
                } else {
                    addMandatoryItem(choicesMap, choice, FULL_MANDATORY_CHOICE_HINT);
                }
            } else {
                // A change of half-ness closes the current run of optionals, so consecutive
                // optionals of the same kind share one section; at the start the list is empty and
                // the flush adds nothing.
                if ((mHasLeftRight && choice.isHalfHalfAvailable()) != areCurrentOptionalsHalf) {
                    addOptionalItems(choicesMap, optionalChoicesList, areCurrentOptionalsHalf);
                    optionalChoicesList.clear();
                }
                areCurrentOptionalsHalf = mHasLeftRight && choice.isHalfHalfAvailable();
                optionalChoicesList.add(choice);
            }
        }
        // Flushes the last run of optionals, if any.
        addOptionalItems(choicesMap, optionalChoicesList, areCurrentOptionalsHalf);
        mSeparatedChoices.clear();
        // Concatenates sections type by type, so the example above ends as left mandatory A, left
        // optional B, right mandatory A, right optional B, full optional C.
        for (int type : CHOICE_TYPES) {
            ArrayList<HandledChoice> handledChoices = choicesMap.get(type);
            if (handledChoices != null) {
                mSeparatedChoices.addAll(handledChoices);
            }
        }
    }

    /**
     * Gets the option type for a section's choice type
     *
     * @param choiceType choice type from one of possible constants
     * @return Option type for specified section
     */
    public static String getOptionType(int choiceType) {
        String optionType;
        // Any type outside the six constants, including 0 from getTypeForPosition, falls back to
        // "full".
        switch (choiceType) {
            case FULL_MANDATORY_CHOICE_HINT:
            case FULL_OPTIONAL_CHOICE_HINT:
                optionType = "full";
                break;
            case LEFT_HALF_MANDATORY_CHOICE_HINT:
            case LEFT_HALF_OPTIONAL_CHOICE_HINT:
                optionType = "left";
                break;
            case RIGHT_HALF_MANDATORY_CHOICE_HINT:
            case RIGHT_HALF_OPTIONAL_CHOICE_HINT:
                optionType = "right";
                break;
            default:
                optionType = "full";
        }
        return optionType;
    }

    /**
     * Returns the first cart choice that equalsChoice matches, or null when none does.
     */
    private CartChoice getCartChoice(Choice choice, ArrayList<CartChoice> cartChoices) {
        for (CartChoice cartChoice : cartChoices) {
            if (cartChoice.equalsChoice(choice)) {
                return cartChoice;
            }
        }
        return null;
    }

    /**
     * For each section and each of its choices, takes the matching cart choice's options for the
     * section's side only, so a split choice gets its left options in the left section and its
     * right options in the right one; matches with no options for that side add nothing.
     */
    private void updateCartChoices(ArrayList<CartChoice> cartChoices) {
        if (cartChoices != null && cartChoices.size() > 0) {
            for (HandledChoice separatedChoice : mSeparatedChoices) {
                String type = getOptionType(separatedChoice.type);
                for (Choice choice : separatedChoice.choices) {
                    CartChoice cartChoice = getCartChoice(choice, cartChoices);
                    if (cartChoice != null) {
                        ArrayList<CartOption> options = cartChoice.getOptions(type);
                        if (options.size() > 0) {
                            // A new CartChoice built from the match receives this side's options,
                            // so each section keeps its own entry.
                            CartChoice copiedCartChoice = new CartChoice(cartChoice);
                            copiedCartChoice.getCartOptions().addAll(options);
                            separatedChoice.selectedOptions.add(copiedCartChoice);
                        }
                    }
                }
            }
        }
    }

    public Iterator<HandledChoice> getSectionsIterator() {
        return mSeparatedChoices.iterator();
    }

    public int getSectionsCount() {
        return mSeparatedChoices.size();
    }

    /**
     * Out-of-range positions get a new empty list, so changes to it are not kept; in range, the
     * section's own list is returned.
     */
    public ArrayList<Choice> getChoicesForPosition(int position) {
        return position >= 0 && position < mSeparatedChoices.size() ? mSeparatedChoices.get(position).choices : new ArrayList<Choice>();
    }

    public ArrayList<CartChoice> getSelectectedChoicesForPosition(int position) {
        return position >= 0 && position < mSeparatedChoices.size() ? mSeparatedChoices.get(position).selectedOptions : new ArrayList<CartChoice>();
    }

    public int getTypeForPosition(final int position) {
        // Out of range returns 0, which getOptionType treats as "full".
        return position >= 0 && position < mSeparatedChoices.size() ? mSeparatedChoices.get(position).type : 0;
    }

    public HandledChoice getHandledChoiceForPosition(final int position) {
        return position >= 0 && position < mSeparatedChoices.size() ? mSeparatedChoices.get(position) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeList needs each HandledChoice to be a type it can write; the Parcel
        // constructor reads back in this order.
        dest.writeList(mSeparatedChoices);
        dest.writeByte((byte) (mHasLeftRight ? 1 : 0));
    }

    public static final Parcelable.Creator<ProductChoicesHandler> CREATOR = new Parcelable.Creator<ProductChoicesHandler>() {
        @Override
        public ProductChoicesHandler createFromParcel(Parcel source) {
            return new ProductChoicesHandler(source);
        }

        @Override
        public ProductChoicesHandler[] newArray(int size) {
            return new ProductChoicesHandler[size];
        }
    };

    public boolean isHasLeftRight() {
        return mHasLeftRight;
    }

    public static int getHintResourceforType(int type, boolean hasCustomText) {
        // Without custom text the type itself is the hint resource; with custom text the type must
        // be one of the six constants, because a missing key gives null, which cannot unbox to
        // int.
        return hasCustomText ? CHOICE_TYPE_CUSTOM_TEXT_HINTS.get(type) : type;
    }

    /**
     * Returns an index into CHOICE_TYPES used only for sorting; half choices rank by their
     * left-half type, giving full mandatory 0, half mandatory 1, half optional 2 and full optional
     * 5.
     */
    private static int getItemPosition(Choice choice, boolean allowHalf) {
        int result;
        if (allowHalf) {
            if (!choice.isHalfHalfAvailable() && choice.isMandatory()) {
                result = CHOICE_TYPES.indexOf(FULL_MANDATORY_CHOICE_HINT);
            } else if (choice.isHalfHalfAvailable() && choice.isMandatory()) {
                result = CHOICE_TYPES.indexOf(LEFT_HALF_MANDATORY_CHOICE_HINT);
            } else if (choice.isHalfHalfAvailable() && !choice.isMandatory()) {
                result = CHOICE_TYPES.indexOf(LEFT_HALF_OPTIONAL_CHOICE_HINT);
            } else {
                result = CHOICE_TYPES.indexOf(FULL_OPTIONAL_CHOICE_HINT);
            }
        } else {
            if (choice.isMandatory()) {
                result = CHOICE_TYPES.indexOf(FULL_MANDATORY_CHOICE_HINT);
            } else {
                result = CHOICE_TYPES.indexOf(FULL_OPTIONAL_CHOICE_HINT);
            }
        }
        return result;
    }

    /**
     * A section needs more items as soon as any of its choices does, judged by
     * ToppingPickerFragment against the section's selected options and side; null gives false.
     */
    public static boolean mustAddMoreItems(HandledChoice handledChoice) {
        boolean mustAddMoreItems = false;
        if (handledChoice != null) {
            final String type = ProductChoicesHandler.getOptionType(handledChoice.type);
            for (Choice choice : handledChoice.choices) {
                mustAddMoreItems = ToppingPickerFragment.mustAddMoreItems(choice, handledChoice.selectedOptions, type);
                if (mustAddMoreItems) {
                    break;
                }
            }
        }
        return mustAddMoreItems;
    }

    /**
     * Indicates wheter or not more items are required in any of the picker.
     *
     * @param handler ProductChoiceHandler reference
     * @return -1 if all required items are satisfied, otherwise position where to scroll
     */
    public static int mustAddMoreItems(ProductChoicesHandler handler) {
        // Returns the index of the first section still missing items, matching the positions used
        // by the getters; a null handler also gives -1.
        int position = -1;
        if (handler != null) {
            int pos = 0;
            Iterator<HandledChoice> sectionsIterator = handler.getSectionsIterator();
            while (sectionsIterator.hasNext()) {
                final HandledChoice handledChoice = sectionsIterator.next();
                if (mustAddMoreItems(handledChoice)) {
                    position = pos;
                    break;
                }
                pos++;
            }
        }
        return position;
    }

    /**
     * Folds the selected options of every section into one CartChoice per distinct choice, matched
     * by equalsChoice, with options appended in section order; a choice with left option a and
     * right option b ends as one cart choice holding a and b. The handler must not be null.
     */
    public static ArrayList<CartChoice> mergeCartChoices(ProductChoicesHandler handler) {
        ArrayList<CartChoice> choices = new ArrayList<>();

        Iterator<HandledChoice> handlerIterator = handler.getSectionsIterator();
        while (handlerIterator.hasNext()) {
            final HandledChoice handledChoice = handlerIterator.next();
            for (CartChoice cartChoice : handledChoice.selectedOptions) {
                CartChoice newCartChoice = null;
                for (CartChoice addedChoice : choices) {
                    if (addedChoice.equalsChoice(cartChoice)) {
                        newCartChoice = addedChoice;
                        break;
                    }
                }
                if (newCartChoice == null) {
                    newCartChoice = new CartChoice(cartChoice);
                    choices.add(newCartChoice);
                }
                // Appends rather than replaces, so options from earlier sections stay.
                newCartChoice.getCartOptions().addAll(cartChoice.getCartOptions());
            }
        }
        return choices;
    }
}
