/*
 * Turns the key-value data of a notification into a navigation target: one action code plus the
 * area, vendor, menu and category it refers to. createFromNotificationValues picks the action by a
 * fixed priority and records every id it finds. The result can then be parceled, and readParcel
 * restores the fields in the order writeToParcel writes them.
 */
package wl.mx.chilis.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class NavigationActionContext implements Parcelable {

    /**
     * Action codes. ACTION_UNKNOWN marks that no target was found.
     */
    public static final int ACTION_UNKNOWN = 0;
    public static final int ACTION_CURRENT_LOCATION = 1;
    public static final int ACTION_AREA = 2;
    public static final int ACTION_VENDOR = 3;
    public static final int ACTION_CATEGORY = 4;
    public static final int ACTION_MENU = 5;
    public static final int ACTION_RESTAURANT_DEALS = 6;
    public static final int ACTION_PAST_ORDERS = 7;

    private int mAction;
    private int mAreaId;
    private String mVendorCode;
    private int mMenuId;
    private int mCategoryId;

    /**
     * -1 marks the area, menu and category ids as not given. The vendor code stays null.
     */
    protected NavigationActionContext() {
        mAreaId = -1;
        mMenuId = -1;
        mCategoryId = -1;
        mAction = ACTION_UNKNOWN;
    }

    public int getAction() {
        return mAction;
    }

    public int getAreaId() {
        return mAreaId;
    }

    public String getVendorCode() {
        return mVendorCode;
    }

    public int getMenuId() {
        return mMenuId;
    }

    public void setMenuId(int menuId) {
        mMenuId = menuId;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mAction);
        out.writeInt(mAreaId);
        out.writeString(mVendorCode);
        out.writeInt(mMenuId);
        out.writeInt(mCategoryId);
    }

    /**
     * Must read in exactly the order writeToParcel writes. CREATOR calls it on a fresh default
     * instance.
     */
    public void readParcel(Parcel in) {
        mAction = in.readInt();
        mAreaId = in.readInt();
        mVendorCode = in.readString();
        mMenuId = in.readInt();
        mCategoryId = in.readInt();
    }

    public static final Parcelable.Creator<NavigationActionContext> CREATOR = new Parcelable.Creator<NavigationActionContext>() {
        @Override
        public NavigationActionContext createFromParcel(Parcel in) {
            NavigationActionContext context = new NavigationActionContext();
            context.readParcel(in);
            return context;
        }

        @Override
        public NavigationActionContext[] newArray(int size) {
            return new NavigationActionContext[size];
        }
    };

    /**
     * Checks keys in the order orders, deals, category, menu, vendor, area, geolocation, and the
     * first present key sets the action. Later keys only add their ids. For {"menu": "12", "area":
     * "3"}, the action is ACTION_MENU with menuId 12 and areaId 3, while categoryId stays -1.
     * Category, menu and area values go through Integer.parseInt, so a non-numeric one throws
     * NumberFormatException.
     */
    public static NavigationActionContext createFromNotificationValues(Map<String, String> values) {
        NavigationActionContext context = new NavigationActionContext();
        if (values.containsKey("orders") && context.mAction == ACTION_UNKNOWN) {
            context.mAction = ACTION_PAST_ORDERS;
        }
        if (values.containsKey("deals") && context.mAction == ACTION_UNKNOWN) {
            context.mAction = ACTION_RESTAURANT_DEALS;
        }
        if (values.containsKey("category")) {
            if (context.mAction == ACTION_UNKNOWN) {
                context.mAction = ACTION_CATEGORY;
            }
            context.mCategoryId = Integer.parseInt(values.get("category"));
        }
        if (values.containsKey("menu")) {
            if (context.mAction == ACTION_UNKNOWN) {
                context.mAction = ACTION_MENU;
            }
            context.mMenuId = Integer.parseInt(values.get("menu"));
        }
        if (values.containsKey("vendor")) {
            if (context.mAction == ACTION_UNKNOWN) {
                context.mAction = ACTION_VENDOR;
            }
            context.mVendorCode = values.get("vendor");
        }
        if (values.containsKey("area")) {
            if (context.mAction == ACTION_UNKNOWN) {
                context.mAction = ACTION_AREA;
            }
            context.mAreaId = Integer.parseInt(values.get("area"));
        }
        if (values.containsKey("geolocation") && context.mAction == ACTION_UNKNOWN) {
            context.mAction = ACTION_CURRENT_LOCATION;
        }
        // A map with none of the known keys yields null rather than an ACTION_UNKNOWN context.
        if (context.mAction == ACTION_UNKNOWN) {
            context = null;
        }
        return context;
    }

    @Override
    public String toString() {
        String action = "action = " + mAction;
        String areaId = "areaId = " + mAreaId;
        String vendorId = "vendorId = " + mVendorCode;
        String menuId = "menuId = " + mMenuId;
        String categoryId = "categoryId = " + mCategoryId;
        return "[" + action + ", " + areaId + ", " + vendorId + ", " + menuId + ", " + categoryId + "]";
    }
}
