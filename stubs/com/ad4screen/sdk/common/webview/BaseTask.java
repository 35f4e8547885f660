// Stand-in for the SDK's BaseTask: a task whose message is POSTed to its web service on the SDK's background thread.
package com.ad4screen.sdk.common.webview;

import android.content.Context;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.HttpUtil;
import com.ad4screen.sdk.common.tasks.TaskManager;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's tasks name their steps in two ways (buildMessage/buildRequest, getUrl/getWebserviceUrl,
 * handleResponse/onSent, handleFailure/onError, ...): each first name hands on to the second, so a task
 * overrides either set and {@link #run()} drives it.
 */
public abstract class BaseTask {
    protected BaseTask() {
    }

    /** Builds the message on the background thread, POSTs it and hands the answer or the failure to the task. */
    public void run() {
        TaskManager.getInstance(getContext()).runInBackground(new Runnable() {
            @Override
            public void run() {
                send();
            }
        });
    }

    private void send() {
        String response;
        try {
            if (!buildMessage()) {
                return;
            }
            String url = getUrl();
            if (url == null) {
                Log.debug(getTaskName() + "|No web service address, nothing sent");
                return;
            }
            response = HttpUtil.send(url, getMessage().getBytes("UTF-8"), getContentType());
        } catch (Exception e) {
            Log.error(getTaskName() + "|Sending failed", e);
            handleFailure(e);
            return;
        }
        handleResponse(response);
    }

    protected String getContentType() {
        return "text/xml; charset=utf-8";
    }

    protected boolean buildMessage() {
        return buildRequest();
    }

    protected boolean buildRequest() {
        return false;
    }

    protected abstract String getMessage();

    protected String getUrl() {
        return getWebserviceUrl();
    }

    protected String getWebserviceUrl() {
        return null;
    }

    protected void handleResponse(String response) {
        onSent(response);
    }

    protected void onSent(String response) {
    }

    protected void handleFailure(Throwable t) {
        onError(t);
    }

    protected void onError(Throwable t) {
    }

    protected String getRequestId() {
        return getWebserviceId();
    }

    protected String getWebserviceId() {
        return getTaskName();
    }

    public BaseTask merge(BaseTask task) {
        return mergeWith(task);
    }

    public BaseTask mergeWith(BaseTask task) {
        return this;
    }

    public abstract String getTaskName();

    protected abstract Context getContext();

    /** The task's JSON form: its type, to which each task adds its own block. */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", getTaskName());
        return json;
    }

    public Object fromJSON(String json) throws JSONException {
        return loadJSON(json);
    }

    public Object parseString(String json) throws JSONException {
        return parseJson(json);
    }

    /** Checks that the JSON is this task's; each task then reads its own block. */
    public BaseTask loadJSON(String json) throws JSONException {
        String type = JSONObjectInstrumentation.init(json).optString("type");
        if (!type.equals(getTaskName())) {
            throw new JSONException("Not a " + getTaskName() + ": " + type);
        }
        return this;
    }

    public BaseTask parseJson(String json) throws JSONException {
        return loadJSON(json);
    }
}
