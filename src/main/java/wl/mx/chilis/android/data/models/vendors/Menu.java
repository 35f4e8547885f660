/*
 * Holds one menu with its id, name, description, opening and closing times and categories, filled
 * by Gson. For a Parcel, getLongValue turns the two times into strings of epoch milliseconds and
 * getDateFromLong turns them back, so a null time stays null across the trip. isOpen compares only
 * hour and minute: it moves the opening time, the closing time and the current time onto one
 * shared reference date in the given timezone, then checks that now falls strictly between them.
 */
package wl.mx.chilis.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Menu implements Parcelable, ListElement {

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("opening_time")
    private Date mStartHour;
    @SerializedName("closing_time")
    private Date mEndHour;
    @SerializedName("menu_categories")
    private List<MenuCategory> mMenuCategories = new ArrayList<>();

    public static final Parcelable.Creator<Menu> CREATOR = new Parcelable.Creator<Menu>() {

        @Override
        public Menu createFromParcel(Parcel source) {
            return new Menu(source);
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };

    public Menu() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them; the one local variable is reused
     * for both time strings.
     */
    public Menu(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mDescription = in.readString();
        String startHour = in.readString();
        mStartHour = getDateFromLong(startHour);
        startHour = in.readString();
        mEndHour = getDateFromLong(startHour);
        mMenuCategories = in.readArrayList(MenuCategory.class.getClassLoader());
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public Date getStartHour() {
        return mStartHour;
    }

    public void setStartHour(Date startHour) {
        this.mStartHour = startHour;
    }

    public Date getEndHour() {
        return mEndHour;
    }

    public void setEndHour(Date endHour) {
        this.mEndHour = endHour;
    }

    @Override
    public String toString() {
        return mName;
    }

    public List<MenuCategory> getMenuCategories() {
        return mMenuCategories;
    }

    public void setMenuCategories(List<MenuCategory> menuCategories) {
        this.mMenuCategories = menuCategories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private Date getDateFromLong(String value) {
        // A non-numeric string makes Long.parseLong throw NumberFormatException.
        return value == null ? null : new Date(Long.parseLong(value));
    }

    private String getLongValue(Date date) {
        return date == null ? null : String.valueOf(date.getTime());
    }

    public boolean isOpen(String timezone) {
        if (mStartHour != null && mEndHour != null) {
            // Only the hour and minute are taken from the stored Date, read in the device's
            // default timezone, then placed into a Time of the given timezone.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mStartHour);
            Time open = new Time(timezone);
            open.set(0, calendar.get(Calendar.MINUTE), calendar.get(Calendar.HOUR_OF_DAY), 1, 1, 1970);
            calendar = Calendar.getInstance();
            calendar.setTime(mEndHour);
            Time close = new Time(timezone);
            close.set(0, calendar.get(Calendar.MINUTE), calendar.get(Calendar.HOUR_OF_DAY), 1, 1, 1970);
            // closing time past midnight falls on the following day
            if (!open.before(close)) {
                // Example: with open 18:00 and close 02:00 on the same reference day, close would
                // come first, so close becomes 02:00 of the second day; equal opening and closing
                // times also take this path.
                close.set(0, calendar.get(Calendar.MINUTE), calendar.get(Calendar.HOUR_OF_DAY), 2, 1, 1970);
            }
            Time now = new Time(timezone);
            now.setToNow();
            // The date fields are overwritten so that now shares the reference date of open, while
            // its seconds are kept.
            now.year = 1970;
            now.month = 1;
            now.monthDay = 1;
            // Both checks are strict: at exactly the opening minute, for example 10:00:00 with
            // open at 10:00, after() is false and the menu counts as closed.
            boolean afterOpen = now.after(open);
            boolean beforeClose = now.before(close);
            boolean contained = afterOpen && beforeClose;
            return contained;
        }
        // Reached when either time is missing.
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeString(getLongValue(mStartHour));
        dest.writeString(getLongValue(mEndHour));
        dest.writeList(mMenuCategories);
    }
}
