/*
 * Holds one customization choice of a cart line plus the options picked for it, each tagged with a
 * full, left or right position. Fields come from a vendor choice, options are added through the
 * live list from getCartOptions, and the object is passed around as a Parcelable. Equality,
 * hashing and ordering all derive from the parent hash plus the sorted options, so they change
 * whenever the options change.
 */
package wl.mx.chilis.android.data.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import wl.mx.chilis.android.data.models.vendors.BaseCartChoice;
import wl.mx.chilis.android.data.models.vendors.Choice;
import wl.mx.chilis.android.data.models.vendors.Option;

public class CartChoice extends BaseCartChoice implements Parcelable, Comparable<CartChoice> {

    private ArrayList<CartOption> mCartOptions = new ArrayList<>();

    /**
     * Reads parent fields, then the option list, in the order writeToParcel writes them.
     */
    public CartChoice(Parcel in) {
        super(in);
        mCartOptions = in.readArrayList(CartOption.class.getClassLoader());
    }

    /**
     * Copies id, limits, title and type but no options, so the new choice starts with an empty
     * list.
     */
    public CartChoice(BaseCartChoice choice) {
        mId = choice.getId();
        mMaxQuantity = choice.getMaxQuantity();
        mMinQuantity = choice.getMinQuantity();
        mName = choice.getTitle();
        mType = choice.getType();
    }

    public ArrayList<CartOption> getCartOptions() {
        return mCartOptions;
    }

    /**
     * Sorts the list in place by option id, so the same options in any order give the same text; a
     * null list gives an empty string.
     */
    private String getOptionsAsString(ArrayList<CartOption> options) {
        String value = "";
        if (options != null) {
            Collections.sort(options);
            value += options.toString();
        }
        return value;
    }

    @Override
    public int hashCode() {

        // Joins the parent hash and the options text with an underscore, so adding or removing an
        // option changes the hash.
        String code = super.hashCode() + "_";
        code += getOptionsAsString(mCartOptions);
        return code.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CartChoice) {
            CartChoice otherChoice = (CartChoice) o;
            // Two cart choices are equal when their hashes match, that is, the same parent hash
            // and the same sorted options.
            return hashCode() == otherChoice.hashCode();
        } else {
            return super.equals(o);
        }
    }

    /**
     * Matches by id only and ignores the options.
     */
    public boolean equalsChoice(BaseCartChoice o) {
        return mId == o.getId();
    }

    public static final Parcelable.Creator<CartChoice> CREATOR = new Parcelable.Creator<CartChoice>() {

        @Override
        public CartChoice createFromParcel(Parcel source) {
            return new CartChoice(source);
        }

        @Override
        public CartChoice[] newArray(int size) {
            return new CartChoice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(mCartOptions);
    }

    @Override
    public int compareTo(CartChoice another) {
        int value = 1;
        if (another != null) {
            value = Integer.valueOf(hashCode()).compareTo(another.hashCode());
        }
        return value;
    }

    public ArrayList<CartOption> getLeftOptions() {
        ArrayList<CartOption> options = new ArrayList<>();
        for (CartOption option : mCartOptions) {
            if (CartOption.PARAM_LEFT_TAG.equals(option.getPosition())) {
                options.add(option);
            }
        }
        return options;
    }

    public ArrayList<CartOption> getRightOptions() {
        ArrayList<CartOption> options = new ArrayList<>();
        for (CartOption option : mCartOptions) {
            if (CartOption.PARAM_RIGHT_TAG.equals(option.getPosition())) {
                options.add(option);
            }
        }
        return options;
    }

    public ArrayList<CartOption> getFullOptions() {
        ArrayList<CartOption> options = new ArrayList<>();
        for (CartOption option : mCartOptions) {
            if (CartOption.PARAM_FULL_TAG.equals(option.getPosition())) {
                options.add(option);
            }
        }
        return options;
    }

    /**
     * Calls equals on each option's position, so every option here must have a non-null position.
     */
    public ArrayList<CartOption> getOptions(String type) {
        ArrayList<CartOption> options = new ArrayList<>();
        for (CartOption option : mCartOptions) {
            if (option.getPosition().equals(type)) {
                options.add(option);
            }
        }
        return options;
    }

    /**
     * Matches are gathered first and removed afterwards because removing inside the for-each loop
     * would throw ConcurrentModificationException.
     */
    public void removeChoices(String type) {
        ArrayList<CartOption> options = new ArrayList<>();
        for (CartOption option : mCartOptions) {
            if (option.getPosition().equals(type)) {
                options.add(option);
            }
        }
        mCartOptions.removeAll(options);
    }

    /**
     * Returns the first option with the same id at the given position, or null; TextUtils.equals
     * lets two null positions match.
     */
    public CartOption getCartOption(Option option, String type) {
        CartOption cartOption = null;
        if (mCartOptions != null) {
            for (CartOption cOption : mCartOptions) {
                if (cOption.getId() == option.getId() && TextUtils.equals(type, cOption.getPosition())) {
                    cartOption = cOption;
                    break;
                }
            }
        }
        return cartOption;
    }

    /**
     * Returns null for a null or empty list or when no id matches; otherwise it returns the first
     * matching cart choice.
     */
    public static CartChoice getCartChoice(Choice choice, ArrayList<CartChoice> choices) {
        CartChoice cartChoice = null;
        if (choices != null && choices.size() > 0) {
            for (CartChoice cChoice : choices) {
                if (cChoice.getId() == choice.getId()) {
                    cartChoice = cChoice;
                    break;
                }
            }
        }
        return cartChoice;
    }

    /**
     * With a minimum of 2 and one option at the given position the result is true; a second option
     * makes it false, and a minimum of 0 always gives false.
     */
    public boolean needsMoreOptions(String type) {
        boolean needsMoreToppings = false;
        if (getMinQuantity() > 0) {
            needsMoreToppings = true;
            ArrayList<CartOption> options = getOptions(type);
            if (options != null && options.size() >= getMinQuantity()) {
                needsMoreToppings = false;
            }
        }
        return needsMoreToppings;
    }


    /**
     * The copy gets its own list holding the same option objects, so editing either list leaves
     * the other alone but the options are shared.
     */
    @Override
    public CartChoice clone() {
        CartChoice choice = new CartChoice(this);
        choice.mCartOptions.addAll(mCartOptions);
        return choice;
    }

}
