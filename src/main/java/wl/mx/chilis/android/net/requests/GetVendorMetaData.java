/*
 * Loads the meta data for a vendor and writes it onto the Vendor object passed in, which is then
 * delivered as the result. The type token describes a MetaDataParent, which parseResponse reads
 * from the body using the header charset before copying its meta data into the vendor.
 */
package wl.mx.chilis.android.net.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.vendors.MetaDataParent;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.net.base.ApiError;
import wl.mx.chilis.android.net.base.ApiResponse;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class GetVendorMetaData extends JsonRequest<Vendor> {

	private Vendor mRestaurant;
	public GetVendorMetaData(Vendor restaurant,Listeners.FPLoadingListener loadingListener, VolleyListener<Vendor> listener) {
		// restaurant must be non-null here, because its id builds the URL.
		super(Method.GET, APIUrls.getVendorMetaUrl(restaurant.getId()), null, listener,loadingListener, new TypeToken<MetaDataParent>() {}.getType() );

		mRestaurant = restaurant;
	}

	@Override
	protected Response<Vendor> parseResponse(NetworkResponse response) {
		Response result;
		if (!ApiResponse.isValid(response)) {
			result = Response.error(new ApiError(response));
		} else {
			try {
				String  jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				MetaDataParent data = (MetaDataParent) getData(jsonString);
				// When nothing is parsed, the vendor is still returned as a success, unchanged.
				if(data!=null && mRestaurant!=null){
					mRestaurant.setMetaData(data.getMetaData());
				}
				result = Response.success(mRestaurant, HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = Response.error(new ParseError(e));
			}
		}
		return result;
	}

	@Override
	protected JsonRequest<Vendor> copy() {
		// The copy shares the same Vendor instance, so a retry writes onto the same object.
		return new GetVendorMetaData(mRestaurant, mLoadingListener, mVolleyListener);
	}
	

	@Override
	protected int getLoadingMessageResource() {
		return R.string.NEXTGEN_DOWNLOADING_RESTAURANT;
	}
}
