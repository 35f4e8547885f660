/*
 * Downloads a static list of push vouchers without OAuth and keeps those for this device and the
 * current country that have not yet been added or used. parseResponse does the filtering.
 * deliverResponse then saves each voucher, posts the first newly saved one of the current country
 * on the EventBus, and updates expired vouchers.
 */
package wl.mx.chilis.android.net.requests;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import wl.mx.chilis.android.callbacks.NewPushVoucherEvent;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.PushVoucher;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.data.prefs.VoucherSharedPrefsData;
import wl.mx.chilis.android.net.base.ApiError;
import wl.mx.chilis.android.net.base.ApiResponse;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.utils.vouchers.VoucherUtils;

public class GetStaticVouchers extends JsonRequest<ArrayList<PushVoucher>> {
	
	private static final String URL = "https://api.delivery-host.example/uploads/voucher.json";
	
	public GetStaticVouchers(Listeners.FPLoadingListener loadingListener) {
		super(Method.GET, wl.mx.chilis.android.utils.serverUtils.APIUrls.onServer(URL), null, null,loadingListener, new TypeToken<ArrayList<PushVoucher>>() {}.getType() );
		withOAuth(false);
	}

	@Override
	protected void deliverResponse(ArrayList<PushVoucher> response) {
		super.deliverResponse(response);
		if(response!=null && response.size()>0){
			ArrayList<PushVoucher> vouchersCurrentCountry = new ArrayList<PushVoucher>();
			// Read once before the loop; a voucher counts only if saveVoucher returns true and its
			// country equals this one, and TextUtils.equals treats two nulls as equal.
			String currentCountry =  SharedPreferencesData.getCountryCode();
			for(PushVoucher pv : response){
				boolean isSaved = VoucherSharedPrefsData.saveVoucher(pv);
				if(isSaved && TextUtils.equals(currentCountry,pv.countryCode)){
					vouchersCurrentCountry.add(pv);
				}
			}
			if(vouchersCurrentCountry.size()>0){
				// Only the first matching voucher is posted, even when several were saved.
				EventBus.getDefault().post(new NewPushVoucherEvent(vouchersCurrentCountry.get(0)));
			}
		}
		// Runs for null and empty responses too, so expired vouchers are updated on every
		// delivery.
		VoucherSharedPrefsData.updateExpiredVouchers(null);
	}

	@Override
	protected Response<ArrayList<PushVoucher>> parseResponse(NetworkResponse response) {
		Response result;
		if (!ApiResponse.isValid(response)) {
			result = Response.error(new ApiError(response));
		} else {
			try {
				// The body is decoded as UTF-8 whatever the response headers say.
				String  jsonString = new String(response.data, "utf-8");
				ArrayList<PushVoucher> data = (ArrayList<PushVoucher>) getArrayData(jsonString);
				if(data!=null){
					// keep only new vouchers for this device and the current country
					ArrayList<PushVoucher> removeItems = new ArrayList<PushVoucher>();
					for(PushVoucher pv : data){
						if((!VoucherUtils.isValidDevice(pv.getDeviceIds())||						
								VoucherSharedPrefsData.isVoucherAdded(pv.code,pv.countryCode) ||
								VoucherSharedPrefsData.isVoucherUsed(pv.code,pv.countryCode)) ||
								!TextUtils.equals(pv.countryCode,SharedPreferencesData.getCountryCode()) ){
							// Collected and removed after the loop, because removing from data
							// inside the for-each would throw ConcurrentModificationException.
							removeItems.add(pv);
						}else{
							// Device ids are cleared on each kept voucher once its device check
							// has passed.
							pv.setDeviceIds(null);
						}
					}	
					data.removeAll(removeItems);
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
	protected JsonRequest<ArrayList<PushVoucher>> copy() {
		return new GetStaticVouchers(mLoadingListener);
	}

	@Override
	protected int getLoadingMessageResource() {
		return 0;
	}
}
