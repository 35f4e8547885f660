/*
 * Builds a SOAP envelope that reports one tracking event, made of a numeric type and a list of
 * detail strings, and sends it through the BaseTask pipeline to the event webservice URL held by
 * WebserviceStore. buildMessage must run first: it refuses while the webservice is flagged
 * unavailable or while the configuration has no udid, and otherwise serializes the envelope into
 * the message field that getMessage hands out. handleResponse SAX-parses the reply and flags the
 * webservice available again when no error is found. toJSON and loadJSON persist the built message
 * and the event type so a queued task can be restored, and merge appends another task's details
 * into this task's envelope.
 */
package com.ad4screen.sdk.service.modules.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Xml;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.core.SdkConfig;
import com.ad4screen.sdk.core.WebserviceStore;
import com.ad4screen.sdk.core.WebserviceStore.WebserviceId;
import com.ad4screen.sdk.common.StringUtils;
import com.ad4screen.sdk.common.TimeUtils;
import com.ad4screen.sdk.common.webview.BaseTask;
import com.ad4screen.sdk.service.modules.member.MemberManager;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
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
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class EventTrackingTask extends BaseTask
{
    

    /**
     * Key of this task's own block in the persisted JSON; it is also returned as the task name.
     */
    private static final String taskClassName = "com.ad4screen.sdk.service.modules.tracking.EventTrackingTask";
    private static final String contentKey = "content";
    private static final String typeKey = "type";

    private final SdkConfig settings;
    /**
     * Each entry becomes one string element inside details; the array may be null, which yields an
     * empty details element.
     */
    private final String[] details;
    private final Context context;
    //Xml SOAP message
    private String message;
    /**
     * Not final because loadJSON replaces it with the stored value.
     */
    private long eventType;

    @Override
    public Object fromJSON(String jsonString) throws JSONException
    {
        // Delegates to loadJSON, so the returned object is this same task with its state
        // overwritten.
        return loadJSON(jsonString);
    }

    /**
     * message stays null until buildMessage or loadJSON fills it.
     */
    public EventTrackingTask(Context context, SdkConfig configuration, long eventType, String... details)
    {
        super();
        this.context = context;
        this.eventType = eventType;
        this.settings = configuration;
        this.details = details;
    }

    @Override
    protected boolean buildMessage()
    {
        // Checking if webservice is available.
        if (!WebserviceStore.get(context).isAvailable(WebserviceId.EventWebservice))
        {
            Log.debug("Service interruption on EventTrackingTask");
            return false;
        }

        // Checking if the configuration has been read
        if (settings.udid == null)
        {
            Log.warn("Acmecast|SharedId is undefined, cannot send event");
            return false;
        }
        try
        {
            // Build XmlSerializer
            final XmlSerializer s = Xml.newSerializer();
            final StringWriter out = new StringWriter();
            final MemberManager mm = MemberManager.get(this.context);

            s.setOutput(out);

            // Define NameSpace
            s.startDocument("UTF-8", true);
            s.setPrefix("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
            s.setPrefix("tns", "http://www.acmecast.example/Service");
            s.setPrefix("soap", "http://schemas.xmlsoap.org/wsdl/soap/");
            s.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            s.setPrefix("xsd", "http://www.w3.org/2001/XMLSchema");

            // root tag
            s.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
            s.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");

            // Send Message Events
            s.startTag(null, "sendMsgEvents");
            // TimeUtils.now() is divided by 1000 with truncation, e.g. 12345678 becomes "12345".
            s.startTag(null, "timestamp").text(String.valueOf(TimeUtils.now() / 1000L)).endTag(null, "timestamp");
            s.startTag(null, "partnerId").text(settings.partnerId).endTag(null, "partnerId");
            s.startTag(null, "version").text("A3.1.1").endTag(null, "version");
            s.startTag(null, "udid").text(settings.udid).endTag(null, "udid");

            // Source and source timestamp, when a source is set
            if (settings.source != null)
            {
                s.startTag(null, "source").text(settings.source).endTag(null, "source");
                s.startTag(null, "sourceTimestamp").text(settings.sourceTimestamp).endTag(null, "sourceTimestamp");
            }
            // The memberId element is left out entirely when no member id is set.
            if (mm.hasMemberId())
            {
            	 s.startTag(null, "memberId").text(mm.getMemberId()).endTag(null, "memberId");
            }
            s.startTag(null, "eventType").text(String.valueOf(this.eventType)).endTag(null, "eventType");

            // Events Detail
            s.startTag(null, "details");
            if (details != null)
            {
                for (String detail : details)
                {
                    s.startTag(null, "string").text(detail).endTag(null, "string");
                }
            }
            s.endTag(null, "details");

            // Ending all
            s.endTag(null, "sendMsgEvents");
            s.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
            s.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
            s.endDocument();

            // Storing XML Soap message in String to be sent
            this.message = out.toString();

        }
        catch (final Exception e)
        {
            Log.error("Acmecast|Could not build message to send to Acmecast", e);
            return false;
        }
        return true;
    }

    @Override
    protected String getMessage()
    {
        // Null when buildMessage never succeeded and nothing was loaded from JSON.
        return message;
    }

    @Override
    protected String getUrl()
    {
        return WebserviceStore.get(this.context).getUrl(WebserviceId.EventWebservice);
    }

    @Override
    protected void handleResponse(String response)
    {
        try
        {
            final ResponseHandler responseHandler = new ResponseHandler();
            final SAXParserFactory spf = SAXParserFactory.newInstance();
            final SAXParser sp = spf.newSAXParser();
            final InputSource is = new InputSource(new StringReader(response));
            sp.parse(is, responseHandler);

            // ResponseHandler fills error during parsing; a reply with no error counts as success.
            if (responseHandler.error == null)
            {
                Log.debug("Acmecast|Send Acmecast event Success { " + eventType + ", [ " + StringUtils.join(",", details) + " ]}");
                // Success is what clears the interruption that buildMessage checks first.
                WebserviceStore.get(this.context).markAvailable(WebserviceId.EventWebservice);
            }
            else
            {
                Log.error("Acmecast|Send Acmecast event Failure { " + eventType + ", [ " + StringUtils.join(",", details) + " ]} with error : " + responseHandler.error);
            }
        }
        catch (ParserConfigurationException e)
        {
            // Parse problems are only logged; webservice availability is left as it was.
            Log.internal("Acmecast|Acmecast Event Service response parsing error!", e);
        }
        catch (SAXException e)
        {
            Log.internal("Acmecast|Acmecast Event Service response SAX error!", e);
        }
        catch (final IOException e)
        {
            Log.error("Acmecast|Acmecast Event Service could not be reached!", e);
        }
    }

    @Override
    protected void handleFailure(Throwable t)
    {
        // Nothing
    }

    /**
     * Details are not stored separately; they survive inside the serialized message.
     */
    @Override
    public JSONObject toJSON() throws JSONException
    {
        // Saving super class to JSON
        JSONObject json = super.toJSON();

        // Saving all specific information to JSON
        JSONObject specific = new JSONObject();
        specific.put(contentKey, this.message);
        specific.put(typeKey, this.eventType);

        // Adding specific JSON block into the to JSON
        json.put(taskClassName, specific);

        return json;
    }

    @Override
    public BaseTask loadJSON(String jsonString) throws JSONException
    {
        // Loading super with JSON
        super.loadJSON(jsonString);

        // Retrieving all specific block and fill all variables
        JSONObject json = JSONObjectInstrumentation.init(jsonString).getJSONObject(taskClassName);

        // isNull checks keep the current value when a key is missing or null.
        if (!json.isNull(contentKey))
        {
            this.message = json.getString(contentKey);
        }

        if (!json.isNull(typeKey))
        {
            this.eventType = json.getLong(typeKey);
        }

        return this;
    }

    @Override
    public String getTaskName()
    {
        return taskClassName;
    }

    @Override
    protected String getRequestId()
    {
        // Below API level 8 the URL serves as the id; otherwise the id joins
        // WebserviceId.EventWebservice.toString(), the event type, the current milliseconds and a
        // random int from 0 to 9999, e.g. type 5 at 1000 ms with random 0.1234 gives
        // "<id>/5-1000/<1234".
        if (Build.VERSION.SDK_INT < 8)
        {
            return getUrl();
        }
        else
        {
            return WebserviceId.EventWebservice.toString() + "/" + this.eventType + "-" + System.currentTimeMillis() + "/<" + ((int) (Math.random() * 10000.));
        }
    }

    @SuppressLint("NewApi")
    @Override
    public BaseTask merge(BaseTask newTask)
    {
        // Returns this without folding in newTask's details.
        if (Build.VERSION.SDK_INT < 8)
        {
            // FROYO required
            return this;
        }

        try
        {

            // A newTask of another class throws ClassCastException, and a task whose message is
            // null throws when read; both land in the catch below.
            EventTrackingTask task = (EventTrackingTask) newTask;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc1 = builder.parse(new InputSource(new StringReader(task.getMessage())));
            Document doc2 = builder.parse(new InputSource(new StringReader(getMessage())));

            // The first details element of each document is used; newTask's children are
            // deep-imported and appended after this task's own, so details [a] merged with [b, c]
            // become [a, b, c], while timestamp, eventType and the other header fields stay this
            // task's.
            Node firstSoap = doc1.getElementsByTagName("details").item(0);
            Node lastSoap = doc2.getElementsByTagName("details").item(0);
            NodeList childs = firstSoap.getChildNodes();
            for (int k = 0; k < childs.getLength(); k++)
            {
                Node next = childs.item(k);
                lastSoap.appendChild(doc2.importNode(next, true));
            }
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            // The merged document is written back without an XML declaration.
            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            tf.transform(new DOMSource(doc2), new StreamResult(writer));
            this.message = writer.getBuffer().toString();
        }
        catch (Exception e)
        {
            // On any failure message is left unchanged and this task is still returned.
            Log.error("Acmecast|Could not merge these tasks", e);
        }
        return this;

    }

    @Override
    protected Context getContext()
    {
        return context;
    }
}
