/*
 * Fetches per-vendor metadata for an area and merges it into a vendor list the caller already
 * holds, then delivers that same list. parseResponse reads the body's data.items array as metadata
 * entries and copies each entry's metadata onto the vendor with the same id. The vendors are
 * changed in place, so the caller's list objects are what the listener receives. GetVendorsRequest
 * starts this request with its freshly parsed vendors, so the two run one after the other.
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
import java.util.ArrayList;

import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.vendors.MetaDataParent;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.net.base.ApiError;
import wl.mx.chilis.android.net.base.ApiResponse;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class GetVendorsMetaData extends JsonRequest<ArrayList<Vendor>> {
    /**
     * The list being enriched; it is shared with whoever passed it in, not copied.
     */
    private ArrayList<Vendor> mRestaurants;
    private Area mArea;

    public GetVendorsMetaData(Area area, ArrayList<Vendor> restaurants, Listeners.FPLoadingListener loadingListener, VolleyListener<ArrayList<Vendor>> listener) {
        // The type token describes the metadata entries in the items array, not the vendor list
        // that is delivered.
        super(Method.GET, APIUrls.getVendorsListMetaUrl(area), null, listener, loadingListener, new TypeToken<ArrayList<MetaDataParent>>() {}.getType());

        mRestaurants = restaurants;
        mArea = area;
    }

    @Override
    protected Response<ArrayList<Vendor>> parseResponse(NetworkResponse response) {
        Response result;
        // An invalid response becomes an ApiError without any parsing, and no vendor is touched.
        if (!ApiResponse.isValid(response)) {
            result = Response.error(new ApiError(response));
        } else {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));

                // Date fields in the metadata are read from hour:minute strings, for example
                // "18:30".
                Gson gson = new GsonBuilder()
                        .setDateFormat("HH:mm")
                        .create();
                JsonParser parser = new JsonParser();
                JsonElement json = parser.parse(jsonString);
                JsonObject obj = json.getAsJsonObject();
                // Stays null unless the body has a "data" object holding "items"; in that case the
                // vendors are delivered with no metadata merged.
                ArrayList<MetaDataParent> data = null;
                if (obj.has("data")) {
                    JsonElement element = obj.get("data");
                    if (element instanceof JsonObject) {
                        JsonObject jsonData = element.getAsJsonObject();
                        if (jsonData.has("items")) {
                            // The items array is turned back into text so Gson can decode it into
                            // the requested list type.
                            String s = jsonData.get("items").toString();

                            data = gson.fromJson(s, mType);
                        }
                    }
                }
                // For metadata ids 3 and 7 and vendors 7 and 9, vendor 7 gets entry 7's metadata,
                // entry 3 finds no vendor, and vendor 9 keeps what it had. Each entry scans the
                // vendor list once.
                if (data != null && mRestaurants != null) {
                    for (MetaDataParent metaData : data) {
                        for (Vendor vendor : mRestaurants) {
                            if (metaData.getId() == vendor.getId()) {
                                vendor.setMetaData(metaData.getMetaData());
                                // Only the first vendor with a matching id is updated; a later
                                // vendor with the same id is left alone.
                                break;
                            }
                        }
                    }
                }

                // Success always carries the list passed in, even when nothing was merged; a null
                // list is delivered as null.
                result = Response.success(mRestaurants, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = Response.error(new ParseError(e));
            }
        }
        return result;
    }

    @Override
    protected JsonRequest<ArrayList<Vendor>> copy() {
        // The copy shares the same vendor list instance and listeners.
        return new GetVendorsMetaData(mArea, mRestaurants, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return 0;
    }

}
