/*
 * Models one group of selectable add-ons for a cart item, with an id, a name, a minimum and
 * maximum quantity and a type flag. Gson fills the mapped fields, and the Parcelable methods carry
 * all five fields across Android components in a fixed order, which Choice extends by reading its
 * own fields after super(in).
 */
package wl.mx.chilis.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BaseCartChoice implements Parcelable {

  public static final int TYPE_TOPING = 0;
  public static final int TYPE_CHOICE = 1;

  @SerializedName("id") protected int mId;

  @SerializedName("name") protected String mName;

  @SerializedName("quantity_minimum") protected int mMinQuantity;

  @SerializedName("quantity_maximum") protected int mMaxQuantity;

  /**
   * Defaults to TYPE_TOPING until setType is called.
   */
  protected int mType = TYPE_TOPING;

  public static final Parcelable.Creator<BaseCartChoice> CREATOR =
      new Parcelable.Creator<BaseCartChoice>() {

        @Override public BaseCartChoice createFromParcel(Parcel source) {
          return new BaseCartChoice(source);
        }

        @Override public BaseCartChoice[] newArray(int size) {
          return new BaseCartChoice[size];
        }
      };

  public BaseCartChoice() {
  }

  /**
   * Reads in the exact order that writeToParcel writes: id, name, minimum, maximum, type; any
   * change to one side must be matched on the other.
   */
  public BaseCartChoice(Parcel in) {
    mId = in.readInt();
    mName = in.readString();
    mMinQuantity = in.readInt();
    mMaxQuantity = in.readInt();
    mType = in.readInt();
  }

  public int getId() {
    return mId;
  }

  public void setType(int type) {
    mType = type;
  }

  public int getType() {
    return mType;
  }

  public void setId(int id) {
    this.mId = id;
  }

  public String getTitle() {
    return mName;
  }

  public void setTitle(String title) {
    this.mName = title;
  }

  public int getMinQuantity() {
    return mMinQuantity;
  }

  public void setMinQuantity(int minQuantity) {
    this.mMinQuantity = minQuantity;
  }

  public int getMaxQuantity() {
    return mMaxQuantity;
  }

  public void setMaxQuantity(int maxQuantity) {
    this.mMaxQuantity = maxQuantity;
  }

  @Override public String toString() {
    return mName;
  }

  /**
   * @return true if this choice is a single choice,false otherwise
   */
  public boolean isSingleChoice() {
    // Needs exactly one pick that is also required: a minimum of 1 with a maximum of 1 gives true,
    // while a minimum of 0 with a maximum of 1 gives false.
    return getMaxQuantity() == 1 && getMinQuantity() > 0;
  }

  @Override public int hashCode() {
    // Uses the id alone, so choices with the same id land in the same hash bucket.
    return mId;
  }

  @Override public boolean equals(Object o) {
    return (o instanceof Choice) ? mId == ((Choice) o).mId : super.equals(o);
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(mId);
    dest.writeString(mName);
    dest.writeInt(mMinQuantity);
    dest.writeInt(mMaxQuantity);
    dest.writeInt(mType);
  }
}
