/*
 * Fetches the areas of a city, sorts them and each area's sub-areas by their natural order, and
 * returns them in a new success Response. A null parsed result, which an error Response carries,
 * is returned untouched.
 */
package wl.mx.chilis.android.net.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.City;
import wl.mx.chilis.android.data.models.ServerAnswer;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

/**
 * 
 * Get areas
 * 
 */
public class GetCityRequest extends JsonRequest<ServerAnswer<Area>> {

    /**
     * Kept only so copy() can rebuild the same URL.
     */
    private City mCity;

    public GetCityRequest(City city, Listeners.FPLoadingListener loadingListener,
            VolleyListener<ServerAnswer<Area>> listener) {

        super(Method.GET, APIUrls.getAreaByCityUrl(city), null, listener,
                loadingListener, new TypeToken<ServerAnswer<Area>>() {
                }.getType());
        mCity = city;
    }

    @Override
    protected com.android.volley.Response<ServerAnswer<Area>> parseResponse(
            NetworkResponse response) {
        Response<ServerAnswer<Area>> test = super.parseResponse(response);
        if (test.result == null)
            return test;
        // The data list is checked first, as in GetAreaByPolygon.
        if (test.result.getDataList() != null) {
            Collections.sort(test.result.getDataList());
            // Sorting goes one level deep, in place, on the lists inside the ServerAnswer. An area
            // whose sub-area list is null is skipped.
            for (Area area : test.result.getDataList()) {
                if (area.getSubAreas() != null)
                    Collections.sort(area.getSubAreas());
            }
        }
        // A new success Response, with cache headers parsed from this response, replaces the base
        // one. It carries the same sorted result object.
        return com.android.volley.Response.success(test.result,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected JsonRequest<ServerAnswer<Area>> copy() {
        return new GetCityRequest(mCity, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DOWNLOADING_AREAS_LOADING;
    }
}
