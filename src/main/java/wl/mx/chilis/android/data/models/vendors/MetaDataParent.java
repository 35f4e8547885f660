package wl.mx.chilis.android.data.models.vendors;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class represents the Meta Data object of a vendor with it's {@link MetaData} object and the vendor (or menu) id
 */
public class MetaDataParent implements Serializable {

    /**
     * Fixed serial id keeps stored instances readable across compatible changes.
     */
    private static final long serialVersionUID = -6768068091355848533L;

    @SerializedName("id")
    private int mId;

    /**
     * May be null when the response has no metadata key.
     */
    @SerializedName("metadata")
    private MetaData mMetaData;

    /**
     * Gets the id of the vendor (ot menu) this object represents
     */
    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public MetaData getMetaData() {
        return mMetaData;
    }

    public void setMetaData(MetaData metaData) {
        this.mMetaData = metaData;
    }
}
