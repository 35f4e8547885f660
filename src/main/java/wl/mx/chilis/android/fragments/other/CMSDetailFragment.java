/*
 * Shows one HTML page in a WebView, picking its source from the host activity's intent extras.
 * When the boolean terms-and-conditions extra is true, a CMS request is started and the response
 * listener renders the page whose code matches the terms-and-conditions code; otherwise the HTML
 * string in the text extra is rendered directly. The title comes from the title extra, with a
 * translated help string as the fallback. mWebView is assigned in onCreateView before either path
 * runs, and the listener depends on that.
 */
package wl.mx.chilis.android.fragments.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.ActionBarFragment;
import wl.mx.chilis.android.data.models.HelpPage;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.GetCMSRequest;
import wl.mx.chilis.android.utils.TranslationUtils;

public class CMSDetailFragment extends ActionBarFragment {

	private static final String MIME_TYPE = "text/html";
	public static final String INTENT_TITLE_KEY = "title";
	public static final String INTENT_TEXT_KEY = "text";
	public static final String INTENT_SHOW_TERMS_AND_CONDITIONS_KEY = "terms-and-conditions";
	private static final String ENCODING = "utf-8";
	private static final String JSON_TERMS_AND_CONDITIONS_CODE = "terms-and-conditions.htm";
	private WebView mWebView;
	
	VolleyListener<ArrayList<HelpPage>> mHelpInfoResponseListener = new VolleyListener<ArrayList<HelpPage>>() {
		@Override
		public void onResponse(ArrayList<HelpPage> response) {
			HelpPage termsAndConditions = null;
			// The loop does not break, so if several pages carry the matching code, the last one
			// in the response is shown.
			for (HelpPage helpPage:response){
				if (JSON_TERMS_AND_CONDITIONS_CODE.equals(helpPage.getCode()))
					termsAndConditions = helpPage;
			}
			// When no page matches, an empty string is loaded, leaving the WebView blank.
			String html = termsAndConditions != null?termsAndConditions.getContent():"";
		
			// With a null base URL the HTML is rendered as inline data, typed text/html in UTF-8.
			mWebView.loadDataWithBaseURL(null, html, MIME_TYPE,ENCODING, null);
		}

		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_help_detail, container,false);
		mWebView = (WebView) view.findViewById(R.id.webViewHelp);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		boolean showTermsAndConditions = false;
		// getBoolean yields false when the key is absent, so a missing extra takes the same path
		// as an explicit false.
		if (getActivity().getIntent().getExtras() != null)
			showTermsAndConditions = getActivity().getIntent().getExtras().getBoolean(INTENT_SHOW_TERMS_AND_CONDITIONS_KEY);
		if (showTermsAndConditions)
			showTermsAndConditions();
		else
			fillWebView();
		return view;
	}
	
	
    private void fillWebView(){
    	if(getActivity().getIntent().getExtras() != null){
			String text = getActivity().getIntent().getExtras().getString(INTENT_TEXT_KEY);
			// With no text extra, getString returns null and that null is what gets passed to the
			// WebView.
			mWebView.loadDataWithBaseURL(null, text, MIME_TYPE,ENCODING, null);
		}
    }
    
    private void showTermsAndConditions(){
    	GetCMSRequest getHelpInfoRequest = new GetCMSRequest(this, mHelpInfoResponseListener);
		getHelpInfoRequest.start();

    }

	@Override
	public String getTitle(Context context) {
		String title = null;
		if (getActivity().getIntent().getExtras() != null)
			title = getActivity().getIntent().getExtras().getString(INTENT_TITLE_KEY);
		// Only a missing or null title extra falls back to the translated help title.
		if (title == null)
			title = TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_HELP);
		return title;
	}

	@Override
	protected String getScreenName() {
		return null;
	}
}
