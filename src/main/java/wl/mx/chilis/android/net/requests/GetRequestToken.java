/*
 * Fetches an OAuth token with a POST and holds other requests back until it arrives.
 * addRequestForToken adds a request to the one shared token request and starts that request only
 * once. On success the token is stored in the network consumer and a clone of each waiting request
 * is started; on failure the error is passed to each of them. Clearing the shared instance on
 * either outcome lets the next caller begin a fresh token fetch.
 */
package wl.mx.chilis.android.net.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import wl.mx.chilis.android.data.models.OAuthData;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.utils.FPLog;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;
import wl.mx.chilis.android.utils.serverUtils.Network;

public class GetRequestToken extends JsonRequest<OAuthData> {

	/**
	 * The shared token request; getInstance replaces it once it has delivered a response or been
	 * canceled.
	 */
	private static GetRequestToken mInstance;

	private ArrayList<JsonRequest<?>> mRequests;
	/**
	 * Set by start so that later calls from addRequestForToken do not add this request to the
	 * queue again.
	 */
	private boolean mStarted;
	
	private GetRequestToken(){
		super(Method.POST, APIUrls.getTokenUrl(), null, null, null, new TypeToken<OAuthData>(){}.getType());
	}
	
	@Override
	public Request.Priority getPriority() {
		return Request.Priority.IMMEDIATE;
	}
	
	public static GetRequestToken getInstance(){
		if(mInstance==null || mInstance.hasHadResponseDelivered() || mInstance.isCanceled()) {
			mInstance = new GetRequestToken();
		}
		return mInstance;
	}
	
	public static void addRequestForToken(JsonRequest<?> request){
		GetRequestToken instance = GetRequestToken.getInstance();
		if(instance.mRequests == null) {
			instance.mRequests = new ArrayList<JsonRequest<?>>();
		}
		request.showLoading();
		instance.mRequests.add(request);
		instance.setShouldCache( false );
		instance.start();
	}

	@Override
	protected void deliverResponse(OAuthData response) {		
		if(response!=null){
			Network.getConsumer().setOAuthData(response);
		}
		// Cleared so the next call to getInstance builds a new request instead of reusing this
		// finished one.
		mInstance = null;
		// restart the requests that were waiting for the token
		if(mRequests!=null){
			for(JsonRequest<?> request : mRequests){
				JsonRequest<?> newRequest = request.clone();
				newRequest.start();				
				request.hideLoading();
			}
			mRequests.clear();
		}
	}
	
	@Override
	public void deliverError(VolleyError error) {
		if(error.networkResponse!=null){
		}
		mInstance = null;
		for(JsonRequest<?> request : mRequests){
			request.deliverError(error);
			request.hideLoading();
		}
		mRequests.clear();
	}
	
	@Override
	public void hideLoading() {
		if(mRequests!=null){
			for(JsonRequest<?> request : mRequests){
				request.hideLoading();
			}
		}
	}
	
	@Override
	protected JsonRequest<OAuthData> copy() {
		return null;
	}

	@Override
	protected int getLoadingMessageResource() {
		return 0;
	}
	
	@Override
	public void start() {
		if(!mStarted){
			mStarted = true;
			FPLog.d("ApiRequest", getUrl());
			try {
				FPLog.d("ApiRequest", getHeaders().keySet().toString());
			} catch (AuthFailureError e) {
			}
			Network.getQueue().add(this);
		}

	}
}
