/*
 * Builds an authenticated GET for one page of past orders in an area, chosen by offset and limit,
 * whose JSON is read into a ServerAnswer of Reorder3 with dates in year-month-day form. The fields
 * keep the constructor arguments so copy can rebuild an identical request.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.Reorder3;
import wl.mx.chilis.android.data.models.ServerAnswer;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class GetOrdersRequest extends JsonRequest<ServerAnswer<Reorder3>> {
	private Area mArea;
	private int mLimit;
	private int mOffset;
	public GetOrdersRequest(int offset, int limit,Area area, Listeners.FPLoadingListener loadingListener, VolleyListener<ServerAnswer<Reorder3>> listener) {
		super(Method.GET, APIUrls.getReorderUrl(area,offset,limit), null, listener,loadingListener, new TypeToken<ServerAnswer<Reorder3>>() {}.getType() );
        mArea = area;
        mLimit = limit;
        mOffset = offset;
        withDateFormat("yyyy-MM-dd");
	}

	@Override
	protected JsonRequest<ServerAnswer<Reorder3>> copy() {
		// The argument order must match the constructor, with offset before limit; swapping them
		// would silently request a different page.
		return new GetOrdersRequest(mOffset, mLimit, mArea, mLoadingListener, mVolleyListener);
	}

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
	protected int getLoadingMessageResource() {
		return R.string.NEXTGEN_DOWNLOADING_ORDERS;
	}
}
