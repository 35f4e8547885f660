/*
 * Stores an OAuth token and its secret as read by Gson, with a validity check and a reset.
 */
package wl.mx.chilis.android.data.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class OAuthData {
    @SerializedName("o_auth_token_secret")
    private String mSecret;
    @SerializedName("o_auth_token")
    private String mToken;

    public String getSecret() {
        return mSecret;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Only the token is checked. A non-empty token counts as valid whatever the secret holds.
     */
    public boolean isValid() {
        return mToken != null && mToken.length() > 0;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setSecret(String secret) {
        mSecret = secret;
    }

    public void resetValues() {
        mSecret = null;
        mToken = null;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two nulls as equal, so two reset instances compare equal.
        // Non-OAuthData objects fall back to identity.
        return o instanceof  OAuthData ? TextUtils.equals(mToken, ((OAuthData) o).mToken) && TextUtils.equals(mSecret, ((OAuthData) o).mSecret) : super.equals(o);
    }
}
