/*
 * Downloads the country list and, when WhitelabelConstants.ALLOWED_COUNTRIES is non-empty, keeps
 * only the countries it names; the result is sorted by Country's natural order. The URL is a fixed
 * template whose three placeholders are filled with constant values and passed through
 * APIUrls.onServer. Parsing decodes the body with the charset from the response headers and hands
 * the text to getArrayData.
 */
package wl.mx.chilis.android.net.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.Country;
import wl.mx.chilis.android.net.base.ApiError;
import wl.mx.chilis.android.net.base.ApiResponse;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.WhitelabelConstants;

public class GetAllCountriesRequest extends JsonRequest<ArrayList<Country>> {

	public GetAllCountriesRequest(Listeners.FPLoadingListener loadingListener,
			VolleyListener<ArrayList<Country>> listener) {
		super(Method.GET, String.format(
				wl.mx.chilis.android.utils.serverUtils.APIUrls.onServer("https://api.delivery-config.example/configuration/getmobilecountries?environment=%1$s&platform=android&version=%2$s&brand=%3$s"),
				"live", "3.0", "hellofood"),
				null, listener, loadingListener,
				new TypeToken<ArrayList<Country>>() {
				}.getType());
	}

	/**
	 * An empty allow-list admits every country. Otherwise the match ignores case, so a country
	 * code "mx" matches an allowed "MX", and a code absent from the list is rejected.
	 */
	private boolean isValidCountry(Country country) {
		if (WhitelabelConstants.ALLOWED_COUNTRIES.length > 0) {
			for (String code : WhitelabelConstants.ALLOWED_COUNTRIES)
				if (code.equalsIgnoreCase(country.getCode()))
					return true;

			return false;
		}

		return true;
	}

	@Override
	protected com.android.volley.Response<ArrayList<Country>> parseResponse(
			NetworkResponse response) {
		if (!ApiResponse.isValid(response))
			return com.android.volley.Response.error(new ApiError(response));

		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			ArrayList<Country> data = getArrayData(json);

			// Filtering builds a new list rather than removing entries from the one being
			// iterated.
			if (WhitelabelConstants.ALLOWED_COUNTRIES.length > 0) {
				ArrayList<Country> newData = new ArrayList<Country>();
				for (Country country : data)
					if (isValidCountry(country))
						newData.add(country);

				data = newData;
			}

			// Sorts in place, so the listener receives the list already ordered.
			Collections.sort(data);

			return com.android.volley.Response.success(data,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Reached when the String constructor does not know the charset named in the headers;
			// the failure is reported as a ParseError.
			e.printStackTrace();
			return com.android.volley.Response.error(new ParseError(e));
		}
	}

	@Override
	protected JsonRequest<ArrayList<Country>> copy() {
		return new GetAllCountriesRequest(mLoadingListener, mVolleyListener);
	}

	@Override
	protected int getLoadingMessageResource() {
		return R.string.NEXTGEN_DOWNLOADING_COUNTRIES_LOADING;
	}

}
