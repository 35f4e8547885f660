package wl.mx.chilis.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Choice extends BaseCartChoice implements Parcelable {

  @SerializedName("options") private ArrayList<Option> mOptions = new ArrayList<>();

  /**
   * Signals if this choice has the half and half options available, that means that if this choice has options they can be selected in halfs
   */
  @SerializedName("is_half_half_applicable") private boolean mIsHalfHalfAvailable;

  public static final int CHOICE_FULL_MANDATORY_ITEM = 1;
  public static final int CHOICE_FULL_OPTIONAL_ITEM = 2;
  public static final int CHOICE_LEFT_MANDATORY_ITEM = 3;
  public static final int CHOICE_LEFT_OPTIONAL_ITEM = 4;
  public static final int CHOICE_RIGHT_MANDATORY_ITEM = 5;
  public static final int CHOICE_RIGHT_OPTIONAL_ITEM = 6;

  public static final Parcelable.Creator<Choice> CREATOR = new Parcelable.Creator<Choice>() {

    @Override public Choice createFromParcel(Parcel source) {
      return new Choice(source);
    }

    @Override public Choice[] newArray(int size) {
      return new Choice[size];
    }
  };

  public Choice() {
  }

  /**
   * The base fields are read first because the super writer runs before the options list and the
   * half-half byte.
   */
  public Choice(Parcel in) {
    super(in);
    mOptions = in.readArrayList(Option.class.getClassLoader());
    // The boolean travels as one byte, where 1 means true and anything else false.
    mIsHalfHalfAvailable = in.readByte() == 1;
  }

  /**
   * Options are the items that are shown to the customer, that can be selected by them
   */
  public ArrayList<Option> getOptions() {
    return mOptions;
  }

  public void setOptions(ArrayList<Option> options) {
    mOptions = options;
  }

  public boolean isHalfHalfAvailable() {
    return mIsHalfHalfAvailable;
  }

  @Override public String toString() {
    return mName;
  }

  /**
   * @return true if this choice is a single choice,false otherwise
   */
  public boolean isSingleChoice() {
    return getMaxQuantity() == 1 && getMinQuantity() > 0;
  }

  @Override public int hashCode() {
    return mId;
  }

  @Override public boolean equals(Object o) {
    return (o instanceof Choice) ? mId == ((Choice) o).mId : super.equals(o);
  }

  /**
   * The minimum is capped at the number of options so a mandatory choice can always be satisfied:
   * min 3 with 2 options gives 2, and null or empty options give 0, making it optional.
   */
  @Override public int getMinQuantity() {
    int minQuantity = mMinQuantity;
    int optionsSize = mOptions == null ? 0 : mOptions.size();
    minQuantity = optionsSize < minQuantity ? optionsSize : minQuantity;
    return minQuantity;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeList(mOptions);
    dest.writeByte((byte) (mIsHalfHalfAvailable ? 1 : 0));
  }

  /**
   * @return true if this choice has at least one option available, false otherwise
   */
  public boolean hasOptions() {
    return (mOptions != null && mOptions.size() > 0);
  }

  /**
   * @return true if this choice is mandatory, false otherwise
   */
  public boolean isMandatory() {
    // Uses the capped minimum, so a choice whose options are fewer than required can still count
    // as mandatory, but one with no options never does.
    return getMinQuantity() > 0;
  }

  /**
   * Left and right variants check the same condition, so a half-half choice matches both sides,
   * and unknown type values return false.
   */
  public boolean isTypeOf(int type) {
    boolean isType = false;
    switch (type) {
      case CHOICE_FULL_MANDATORY_ITEM:
        isType = !mIsHalfHalfAvailable && getMinQuantity() > 0;
        break;
      case CHOICE_FULL_OPTIONAL_ITEM:
        isType = !mIsHalfHalfAvailable && getMinQuantity() <= 0;
        break;
      case CHOICE_LEFT_MANDATORY_ITEM:
        isType = mIsHalfHalfAvailable && getMinQuantity() > 0;
        break;
      case CHOICE_LEFT_OPTIONAL_ITEM:
        isType = mIsHalfHalfAvailable && getMinQuantity() <= 0;
        break;
      case CHOICE_RIGHT_MANDATORY_ITEM:
        isType = mIsHalfHalfAvailable && getMinQuantity() > 0;
        break;
      case CHOICE_RIGHT_OPTIONAL_ITEM:
        isType = mIsHalfHalfAvailable && getMinQuantity() <= 0;
        break;
      default:
        break;
    }
    return isType;
  }
}
