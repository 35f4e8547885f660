package com.ad4screen.sdk.service.modules.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Xml;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.internal.SdkConfig;
import com.ad4screen.sdk.internal.WebserviceStore;
import com.ad4screen.sdk.internal.WebserviceStore.WebserviceId;
import com.ad4screen.sdk.common.webview.BaseTask;
import com.ad4screen.sdk.service.modules.member.MemberManager;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

/**
 * Class that handles Asynch task for UpdateUserRequest web service
 */
public class UpdateUserPreferencesTask extends BaseTask {
    /** Task identifier */
    private final String taskName = "com.ad4screen.sdk.service.modules.authentication.UpdateUserPreferencesTask";

    /** Context */
    private final Context context;

    /** Key value pairs to update */
    private Bundle values;

    /** Json Key for request body */
    private final String contentKey = "content";

    /** Body of the task to be sent */
    private String message;

    /**
     * When true, buildRequest refuses to run without a logged-in member and adds a memberId
     * element to the payload.
     */
    public boolean memberUpdate = false;

    private String operation = "updateDeviceInfo";

    /**
     * Instanciate a new update user preferences task.
     *
     * @param context a context
     * @param values the values to update
     * @param memberUpdate true if the values are member values false if it is device values
     */
    public UpdateUserPreferencesTask(Context context, Bundle values, boolean memberUpdate) {

        this.context = context;
        this.values = values;
        this.memberUpdate = memberUpdate;
        if(this.memberUpdate)
            this.operation = "updateMemberInfo";
    }

    /**
     * Parses this task from its JSON form.
     *
     * @param message JSON string to parse
     * @exception JSONException exception whith JSON response
     */
    @Override
    public Object parseString(String message) throws JSONException {
        return parseJson(message);
    }

    /**
     * Build message task. Should be called before send
     *
     * @return true if successful, false if not.
     */
    @Override
    protected boolean buildRequest() {

        // Getting config
        SdkConfig config = SdkConfig.getInstance(context);
        MemberManager memberManager = MemberManager.getInstance(context);

        // The checks run in order: a missing sharedId always blocks the update, even when the
        // member is logged in or the service is available.
        if (config.sharedId == null) {
            Log.warn(this.operation+"|No sharedId, skipping user info update");
            return false;
        } else if(memberUpdate && !memberManager.isLoggedIn()) {
            Log.warn("updateMemberInfo|No member logged in. Please use login method before updating member information");
            return false;
        } else if (!WebserviceStore.getInstance(context).isServiceAvailable(WebserviceId.UpdateUserPreferencesWebservice)) {
            Log.debug("Service interruption on UpdateUserPreferencesTask");
            return false;
        } else {

            // SOAP Message creation
            try {
                XmlSerializer serializer = Xml.newSerializer();
                StringWriter writer = new StringWriter();
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", true);
                serializer.setPrefix("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
                serializer.setPrefix("tns", "http://www.ad4screen/Service");
                serializer.setPrefix("soap", "http://schemas.xmlsoap.org/wsdl/soap/");
                serializer.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
                serializer.setPrefix("xsd", "http://www.w3.org/2001/XMLSchema");
                serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
                serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
                // Child elements are written without a namespace, so they inherit none from the
                // SOAP-ENV prefix declared above.
                serializer.startTag(null, "updateUserRequest");

                serializer.startTag(null, "partnerId");
                serializer.text(config.partnerId);
                serializer.endTag(null, "partnerId");

                // A member update writes memberId right after sharedId and before valueList.
                serializer.startTag(null, "sharedId").text(config.sharedId).endTag(null, "sharedId");
                if(memberUpdate)
                    serializer.startTag(null, "memberId").text(memberManager.getMemberId()).endTag(null, "memberId");
                serializer.startTag(null, "valueList");

                // Adding all pairs key value in the valueList
                for (String key : values.keySet()) {
                    serializer.startTag(null, "value");
                    serializer.attribute(null, "key", key).text(values.get(key).toString()).endTag(null, "value");
                }
                serializer.endTag(null, "valueList");

                serializer.endTag(null, "updateUserRequest");
                serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
                serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
                serializer.endDocument();

                // Message to be sent
                message = writer.toString();

                // Only a fully serialized envelope is stored; on any exception message keeps its
                // previous value and false is returned.
                return true;
            } catch (Exception e) {
                Log.error(this.operation+"|Could not build message to send to Ad4Screen", e);
            }

            return false;
        }
    }

    /**
     * Returns the message content
     *
     * @return returns the message content
     */
    @Override
    protected String getMessage() {
        return message;
    }

    /**
     * Returns webservice URL to be used for this task
     *
     * @return webservice URL to be used for this task
     */
    @Override
    protected String getWebserviceUrl() {
        return WebserviceStore.getInstance(context).getUrl(WebserviceId.UpdateUserPreferencesWebservice);
    }

    /**
     * Listener called after send
     *
     * @param response server response message
     */
    @Override
    protected void onSent(String response) {
        // Resetting interruption counter
        WebserviceStore.getInstance(context).resetInterruptions(WebserviceId.UpdateUserPreferencesWebservice);
    }

    /**
     * Listener called when on error
     *
     * @param error Error that occurred during task build/send
     */
    @Override
    protected void onError(Throwable error) {
        // Nothing to do in this context.
    }

    /**
     * To convert object to JsonObject.
     *
     * @return JsonObject holding the message content of this task
     * @exception JSONException the JSON exception
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = super.toJSON();
        JSONObject content = new JSONObject();
        content.put(contentKey, message);
        // The content is nested under the task name, which parseJson reads back; renaming taskName
        // breaks restoring stored tasks.
        json.put(taskName, content);
        return json;
    }

    /**
     * To convert json to object.
     *
     * @param jsonTask Json task to use to build this class
     * @return this
     */
    @Override
    public BaseTask parseJson(String jsonTask) throws JSONException {
        super.parseJson(jsonTask);
        JSONObject fullJsonRequest = JSONObjectInstrumentation.init(jsonTask);
        JSONObject jsonRequest = fullJsonRequest.getJSONObject(taskName);

        // A missing or null content key leaves message as it was instead of failing the parse.
        if (!jsonRequest.isNull(contentKey)) {
            message = jsonRequest.getString(contentKey);
        }
        return this;
    }

    /**
     * Name of task
     *
     * @return name of task
     */
    @Override
    public String getTaskName() {
        return taskName;
    }

    /**
     * The returned identifier is the URL on SDK levels below 8 and the enum name otherwise,
     * matching the version check in mergeWith.
     */
    @Override
    protected String getWebserviceId() {
        // Older platforms identify the webservice by its URL
        if (Build.VERSION.SDK_INT < 8) {
            return getWebserviceUrl();
        } else {
            return WebserviceId.UpdateUserPreferencesWebservice.toString();
        }
    }

    /**
     * Try to merge this task with another {@link UpdateUserPreferencesTask} by adding its values to this xml soap payload
     *
     * @param task Task to merge
     * @return this task
     */
    @Override
    @SuppressLint("NewApi")
    public BaseTask mergeWith(BaseTask task) {
        // Below SDK level 8 tasks are not merged and the current payload is kept unchanged.
        if(Build.VERSION.SDK_INT < 8){
            //If it's not supported we return the current task
            return this;
        }
        try {
            // A task of another type throws ClassCastException, which the catch turns into
            // returning this unmerged.
            UpdateUserPreferencesTask previous = (UpdateUserPreferencesTask) task;

            DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder b = domFactory.newDocumentBuilder();
            Document docPrevious = b.parse(new InputSource(new StringReader(previous.getMessage())));
            Document docCurrent = b.parse(new InputSource(new StringReader(this.getMessage())));

            // Only the first valueList in each document is used; if either has none, item(0) is
            // null and the merge falls to the catch.
            Node valueListPreviousNode = docPrevious.getElementsByTagName("valueList").item(0);
            Node valueListCurrentNode = docCurrent.getElementsByTagName("valueList").item(0);

            NodeList childrenValuePrevious = valueListPreviousNode.getChildNodes();
            // The previous entries are appended after the current ones, so a key present in both
            // appears twice and the current value comes first.
            for (int i = 0; i < childrenValuePrevious.getLength(); i++) {
                // Nodes must be imported into docCurrent before they can be appended, because a
                // DOM node cannot be moved between documents directly.
                Node valueToMove = docCurrent.importNode(childrenValuePrevious.item(i), true);
                valueListCurrentNode.appendChild(valueToMove);
            }

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The XML declaration is left out of the re-serialized payload, unlike the one written
            // by buildRequest.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

            StringWriter stringWriter = new StringWriter();
            transformer.transform(new DOMSource(docCurrent), new StreamResult(stringWriter));

            message = stringWriter.getBuffer().toString();

            return this;
        } catch (Exception e) {
            // On any failure the task is returned with its own message, so the values of the other
            // task are not included.
            Log.error(this.operation+"|Could not merge these tasks", e);
            return this;
        }
    }

    @Override
    protected Context getContext() {
        return this.context;
    }
}
