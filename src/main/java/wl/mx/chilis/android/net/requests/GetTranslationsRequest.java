/*
 * Downloads the translation list, turns it into a map from uppercased key to cleaned-up text and
 * stores that map under the language code given to the constructor. The type token describes the
 * raw list of TranslationItem, which parseResponse converts into the HashMap the listener
 * receives. getValueParsed prepares each value: placeholders become numbered format arguments, the
 * text is URL-decoded, then HTML character entities are decoded one at a time through
 * replaceFirstSpecialChar. start resets the timestamp that getStartTimestamp reports.
 */
package wl.mx.chilis.android.net.requests;

import android.text.Html;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.TranslationItem;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.net.base.ApiError;
import wl.mx.chilis.android.net.base.ApiResponse;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class GetTranslationsRequest extends JsonRequest<HashMap<String, String>> {
	private long mTimestamp = System.currentTimeMillis();
	private final String mLanguageCode;

	public GetTranslationsRequest(String languageCode, Listeners.FPLoadingListener loadingListener, VolleyListener<HashMap<String, String>> listener) {
		super(Method.GET, APIUrls.getTranslationsUrl(), null, listener,loadingListener, new TypeToken<ArrayList<TranslationItem>>() {}.getType() );
		mLanguageCode = languageCode;
	}
	
	@Override
	protected JsonRequest<HashMap<String, String>> copy() {
		return new GetTranslationsRequest(mLanguageCode, mLoadingListener, mVolleyListener);
	}

    private static String replaceFirstSpecialChar(String value){
    	int startPos = value.indexOf("&#");
    	if(startPos>=0){
    		// endPos is relative to startPos; for "x&#65;y" startPos is 1 and the relative index
    		// is 4, so the absolute end is 1+4+1=6, just past the semicolon. Without a semicolon
    		// it stays -1 and the value comes back unchanged.
    		int endPos = value.substring(startPos).indexOf(";");
    		if(endPos>0){
    			endPos = startPos + endPos +1;
    		}
    		if(endPos>0){
	    		String specialChar =  value.substring(startPos, endPos);
	    		value =  value.substring(0,startPos) + Html.fromHtml(specialChar)+value.substring(endPos);
    		}
    	}
    	return value;
    }
    
    // turns "%@" placeholders into numbered format arguments and decodes HTML entities
    public static String getValueParsed(String value){
    	if(!TextUtils.isEmpty(value)){
    		int i=1;
    		int pos = value.indexOf("%@");
			while (pos>=0) {
				// "%25" and "%24" are URL-encoded percent and dollar signs, so after decoding "Hi
				// %@ and %@" reads "Hi %1$s and %2$s".
				value = value.replaceFirst("%@", "%25"+i+"%24s");
				pos = value.indexOf("%@");
				i++;
			}
    		
			pos = value.indexOf("%%");
			while (pos>=0) {
				// A literal "%%" is encoded the same way so that URL decoding gives back "%%"
				// instead of throwing on it.
				value = value.replaceFirst("%%", "%25%25");
				pos = value.indexOf("%%");
				i++;
			}
			
			// Decoding is skipped when the text already holds a plain "%s"; any decoding exception
			// is ignored, and the value keeps its form from the previous step.
			if(!value.contains("%s")){
				try {
					value = URLDecoder.decode(value, "UTF-8");
				} catch (Exception e) {
				}
			}
			
			while(value.contains("&#")){
				String newValue = replaceFirstSpecialChar(value);
				// Stops when a pass changes nothing, as happens with an "&#" that has no later
				// semicolon; without this check the loop would never end.
				if(TextUtils.equals(value, newValue)){
					break;
				}else{
					value = newValue;
				}
			}
    	}
		return value;
    }
	@Override
	protected Response<HashMap<String, String>> parseResponse(NetworkResponse response) {
		Response result;
		if (!ApiResponse.isValid(response)) {
			result = Response.error(new ApiError(response));
		} else {
			try {
				String  jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				ArrayList<TranslationItem> data = (ArrayList<TranslationItem>) getData(jsonString);
				HashMap<String, String> dataAsMap = new HashMap<String, String>();
				if(data!=null){
					for(TranslationItem tl : data){
						// Keys are uppercased; if two items give the same uppercased key, the
						// later value replaces the earlier one.
						dataAsMap.put(tl.getKey().toUpperCase(new Locale("en_US")), getValueParsed(tl.getValue()));
					}
				}
				
				// The map is stored before success is returned, so it is saved even though the
				// listener is called later.
				SharedPreferencesData.setTranslatedStrings(mLanguageCode, dataAsMap);
				
				result = Response.success(dataAsMap, HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = Response.error(new ParseError(e));
			}
		}
		return result;
	}
	
	@Override
	public void start() {
		mTimestamp = System.currentTimeMillis();
		super.start();
	}

	public String getLanguageCode() {
		return mLanguageCode;
	}

	public long getStartTimestamp() {
		return mTimestamp;
	}

	@Override
	protected int getLoadingMessageResource() {
		return R.string.NEXTGEN_LOADING_LANGUAGES;
	}

}
