/*
 * Generic list response that Gson fills from items and available_count; callers must pass the full
 * parameterized type so elements are built as T, and without an items key the list stays empty.
 */
package wl.mx.chilis.android.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ServerAnswer<T> implements Serializable {

    private static final long serialVersionUID = 7223198085754862014L;

    @SerializedName("available_count")
    private int mAvailableCount;

    @SerializedName("items")
    private ArrayList<T> mDataList = new ArrayList<>();

    public int getAvailableCount() {
        return mAvailableCount;
    }

    public ArrayList<T> getDataList() {
        return mDataList;
    }

}
