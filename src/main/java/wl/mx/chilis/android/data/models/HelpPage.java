package wl.mx.chilis.android.data.models;

import com.google.gson.annotations.SerializedName;

/**
 * A help (CMS) page; the content is HTML. The code "terms-and-conditions.htm" marks the terms.
 */
public class HelpPage {

    /**
     * Only Gson fills this; no getter exposes the id.
     */
    @SerializedName("id")
    private int mId;

    @SerializedName("code")
    private String mCode;

    @SerializedName("name")
    private String mName;

    @SerializedName("content")
    private String mContent;

    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    /**
     * HTML text, or null when the JSON has no content.
     */
    public String getContent() {
        return mContent;
    }
}
