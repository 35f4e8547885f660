/*
 * Collects raw card fields through a nested builder and serializes them, with a generation
 * timestamp, into a flat JSON string from toString. The builder takes the timestamp in its
 * constructor and lets the other fields be set in any order. Then build copies them into a card
 * that exposes no setters.
 */
package wl.mx.chilis.android.data.models.payment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCard {

    private Date mGenerationtime;
    private String mNumber;
    private String mHolderName;
    private String mCvc;
    private String mExpiryMonth;
    private String mExpiryYear;

    private CreditCard(Builder builder) {
        mGenerationtime = builder.mGenerationtime;
        mNumber = builder.mNumber;
        mHolderName = builder.mHolderName;
        mCvc = builder.mCvc;
        mExpiryMonth = builder.mExpiryMonth;
        mExpiryYear = builder.mExpiryYear;
    }

    @Override
    public String toString() {
        // The format is fixed to UTC with milliseconds, so a Date at epoch 0 becomes
        // 1970-01-01T00:00:00.000Z whatever the device time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject obj = new JSONObject();
        // Keys are literals, so no null-name error arises here; Android's org.json drops a key
        // whose value is null, so unset builder fields are left out of the output.
        try {
            obj.put("generationtime", df.format(mGenerationtime));
            obj.put("number", mNumber);
            obj.put("holderName", mHolderName);
            obj.put("cvc", mCvc);
            obj.put("expiryMonth", mExpiryMonth);
            obj.put("expiryYear", mExpiryYear);
        } catch (JSONException ignored) { }

        return obj.toString();
    }

    public static class Builder {
        private final Date mGenerationtime;
        private String mNumber;
        private String mHolderName;
        private String mCvc;
        private String mExpiryMonth;
        private String mExpiryYear;

        /**
         * toString formats this time without a null check, so it must be non-null.
         */
        public Builder(Date generationTime) {
            mGenerationtime = generationTime;
        }

        public Builder number(String value) {
            this.mNumber = value;
            return this;
        }

        public Builder holderName(String value) {
            this.mHolderName = value;
            return this;
        }

        public Builder cvc(String value) {
            this.mCvc = value;
            return this;
        }

        public Builder expiryMonth(String value) {
            this.mExpiryMonth = value;
            return this;
        }

        public Builder expiryYear(String value) {
            this.mExpiryYear = value;
            return this;
        }

        public CreditCard build() {
            return new CreditCard(this);
        }
    }
}
