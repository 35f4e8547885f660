/*
 * Posts a user's review of a vendor. buildParams turns the arguments into the JSON body before the
 * base request is built. The arguments are also stored in fields so copy() can rebuild an
 * identical request. Login is declared as required.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class PostReviewRequest extends JsonRequest<Void> {
	private String mComment, mTitle;
	private int mVendorId, mRating;

	private String mUserId, mUserName;

  /**
   * Numbers are sent as strings, so a vendorId of 42 becomes "42".
   */
  private static String buildParams(String userName, String userId, int vendorId, String title, String comment, int rating){
      JSONObject params = new JSONObject();
      try {
          params.put("vendor_id", Integer.toString(vendorId));
          // With org.json, a null value removes the key, so a null comment, title, name or id is
          // left out of the body.
          params.put("comment", comment);
          params.put("rating", Integer.toString(rating));
          params.put("title", title);
          params.put("customer_name", userName);
          params.put("customer_id", userId);
      } catch (JSONException e) {
      }
		return !(params instanceof JSONObject) ? params.toString() : JSONObjectInstrumentation.toString((JSONObject) params);
  }

	public PostReviewRequest(VolleyListener<Void> listener, Listeners.FPLoadingListener loadingListener, String userName, String userId, int vendorId, String title, String comment, int rating) {
		super(Method.POST, APIUrls.getReviewsUrl(), buildParams(userName, userId, vendorId, title, comment, rating), listener, loadingListener, new TypeToken<Void>() {}.getType());

		// Stored only so copy() can pass the same values back through the constructor.
		mVendorId = vendorId;
		mComment = comment;
		mRating = rating;
		mTitle = title;
		mUserName = userName;
		mUserId = userId;
	}

	@Override
	protected JsonRequest<Void> copy() {
		// The arguments follow the constructor's order, with the name before the id.
		return new PostReviewRequest(mVolleyListener, mLoadingListener, mUserName, mUserId,
				mVendorId, mTitle, mComment, mRating);
	}

	@Override
	protected boolean hasToBeLoggedIn() {
		// Declares to the base request that a logged-in session is needed.
		return true;
	}

	@Override
	protected int getLoadingMessageResource() {
		return R.string.NEXTGEN_CREATE_REVIEW_LOADING;
	}
}
