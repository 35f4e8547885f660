/*
 * Fetches one page of reviews for a vendor and parses only the object under the top-level "data"
 * key into a ServerAnswer of Review. parseResponse rejects invalid responses with an ApiError,
 * decodes the body with the charset from the headers, and builds Gson with the date format set in
 * the constructor.
 */
package wl.mx.chilis.android.net.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.Review;
import wl.mx.chilis.android.data.models.ServerAnswer;
import wl.mx.chilis.android.net.base.ApiError;
import wl.mx.chilis.android.net.base.ApiResponse;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class GetReviewsRequest extends JsonRequest<ServerAnswer<Review>> {
	private int mVendorId;
	private int mLimit;
	private int mOffset;

	public GetReviewsRequest(int vendorId, int limit, int offset, Listeners.FPLoadingListener loadingListener, VolleyListener<ServerAnswer<Review>> listener) {
		super(Method.GET, APIUrls.getVendorReviewsUrl(vendorId,limit,offset), null, listener,loadingListener, new TypeToken<ServerAnswer<Review>>() {}.getType() );
		mVendorId = vendorId;
		mLimit = limit;
		mOffset = offset;
		// Sets mDateFormat, which parseResponse hands to GsonBuilder so that date fields written
		// as year-month-day parse into Date values.
		withDateFormat("yyyy-MM-dd");
	}

	@Override
	protected Response<ServerAnswer<Review>> parseResponse(NetworkResponse response) {
		Response result;
		if (!ApiResponse.isValid(response)) {
			result = Response.error(new ApiError(response));
		} else {
			try {
				String  jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				Gson gson = new GsonBuilder().setDateFormat(mDateFormat).create();
				JsonParser parser = new JsonParser();
				JsonElement json = parser.parse(jsonString);
				JsonObject obj = json.getAsJsonObject();
				ServerAnswer<Review> data = null;
				// If "data" is missing, or holds an array, a JSON null or a primitive instead of
				// an object, data stays null and the request still succeeds with a null answer.
				if(obj.has("data")){
					JsonElement element = obj.get("data");
					if(element instanceof JsonObject){
						// The inner object is turned back into text and parsed again with mType,
						// so the ServerAnswer is built from that object rather than from the whole
						// body.
						String value = element.toString();
						data = gson.fromJson(value, mType);
					}
				}
				result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = Response.error(new ParseError(e));
			}
		}
		return result;
	}
	
	@Override
	protected JsonRequest<ServerAnswer<Review>> copy() {
		return new GetReviewsRequest(mVendorId, mLimit, mOffset, mLoadingListener, mVolleyListener);
	}

	@Override
	protected int getLoadingMessageResource() {
		return R.string.NEXTGEN_DOWNLOADING_REVIEWS_LOADING;
	}
}
