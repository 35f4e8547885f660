/*
 * Downloads the help pages with a GET and lets JsonRequest parse them into an ArrayList<HelpPage>,
 * with no custom parsing step.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.HelpPage;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class GetCMSRequest extends JsonRequest<ArrayList<HelpPage>> {

  public GetCMSRequest(Listeners.FPLoadingListener loadingListener,
      VolleyListener<ArrayList<HelpPage>> listener) {
    super(Method.GET, APIUrls.getHelpPagesUrl(), null, listener,
        loadingListener, new TypeToken<ArrayList<HelpPage>>() {
        }.getType());
  }

  @Override
  protected JsonRequest<ArrayList<HelpPage>> copy() {
    return new GetCMSRequest(mLoadingListener, mVolleyListener);
  }

  @Override
  protected int getLoadingMessageResource() {
    // Returns 0 instead of an R.string id, so this request names no loading message resource.
    return 0;
  }

}
