/*
 * Request whose result is a sorted String-to-String map. After the normal envelope parsing it
 * walks the entries, reading each value as an Object, and replaces any non-null value that is not
 * a String at runtime with its toString text. Error responses have a null result, so the loop is
 * skipped.
 */
package wl.mx.chilis.android.net.base;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import wl.mx.chilis.android.custom.fragments.Listeners;

public abstract class JsonRequestWithMap extends JsonRequest<TreeMap<String, String>> {

	public JsonRequestWithMap(int method, String url, String requestBody, VolleyListener<TreeMap<String, String>> listener, Listeners.FPLoadingListener loadingListener,Type type) {
		super(method, url, requestBody, listener, loadingListener,type);
	}

	@Override
	protected Response<TreeMap<String, String>> parseResponse(NetworkResponse response) {
		Response<TreeMap<String, String>> response2 = super.parseResponse(response);
		if(response2.result != null){
	    	for(Map.Entry<String, String> e : response2.result.entrySet()){
	    		Object val = e.getValue();
	    		if(!(val instanceof String) && val != null){
	    			val = val.toString();
	    			e.setValue((String) val);
	    		}
	    	}
		}
		return response2;
	}
	
}
