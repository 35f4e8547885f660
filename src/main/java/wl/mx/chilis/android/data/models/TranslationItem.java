package wl.mx.chilis.android.data.models;

import com.google.gson.annotations.SerializedName;

/**
 * One server translation: a string key (matched upper-cased to the NEXTGEN_* names) and its text.
 */
public class TranslationItem {

    @SerializedName("key")
    private String mKey;

    @SerializedName("value")
    private String mValue;

    /**
     * Compared upper-cased, so the case the server uses does not matter.
     */
    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}
