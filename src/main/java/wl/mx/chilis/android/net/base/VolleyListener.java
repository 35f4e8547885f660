/*
 * Joins Volley's success and error listeners so one object receives both callbacks.
 */
package wl.mx.chilis.android.net.base;

import com.android.volley.Response;

public interface VolleyListener<T> extends Response.Listener<T>, Response.ErrorListener{

}
