/*
 * Holds the session token string that Gson reads from the session_token key, and the setter lets
 * code replace it after parsing.
 */
package wl.mx.chilis.android.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SessionToken implements Serializable {

    private static final long serialVersionUID = 5808795120464031004L;

    @SerializedName("session_token")
    private String mSessionToken;

    public String getSessionToken() {
        return mSessionToken;
    }

    public void setSessionToken(String sessionToken) {
        mSessionToken = sessionToken;
    }

}
