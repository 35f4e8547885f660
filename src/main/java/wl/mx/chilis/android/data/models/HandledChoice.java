/*
 * Pairs a list of available choices and an integer type with the options selected so far, and
 * parcels all three as lists and an int.
 */
package wl.mx.chilis.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import wl.mx.chilis.android.data.models.checkout.CartChoice;
import wl.mx.chilis.android.data.models.vendors.Choice;

public class HandledChoice implements Parcelable {

    public final ArrayList<Choice> choices;
    public final int type;
    public final ArrayList<CartChoice> selectedOptions;

    /**
     * selectedOptions always starts as a new empty list here. Callers fill it through the public
     * final reference.
     */
    public HandledChoice(ArrayList<Choice> choices, int type) {
        this.choices = choices;
        this.type = type;
        selectedOptions = new ArrayList<>();
    }

    /**
     * Reads the lists back with the Choice and CartChoice class loaders, in the order
     * writeToParcel writes them. Their elements must be values that Parcel.writeList can write.
     */
    public HandledChoice(Parcel in) {
        choices = in.readArrayList(Choice.class.getClassLoader());
        type = in.readInt();
        selectedOptions = in.readArrayList(CartChoice.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(choices);
        dest.writeInt(type);
        dest.writeList(selectedOptions);
    }

    public static final Creator<HandledChoice> CREATOR = new Creator<HandledChoice>() {
        @Override
        public HandledChoice createFromParcel(Parcel source) {
            return new HandledChoice(source);
        }

        @Override
        public HandledChoice[] newArray(int size) {
            return new HandledChoice[size];
        }
    };
}
