// Stand-in for the SDK's event ResponseHandler: reads a SOAP answer; a Fault or error element's text becomes the error.
package com.ad4screen.sdk.service.modules.tracking;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ResponseHandler extends DefaultHandler {
    /** Null when the answer holds no Fault/error element. */
    public String error;
    private StringBuilder mText;

    private static String localName(String qName) {
        return qName.substring(qName.indexOf(':') + 1);
    }

    private static boolean isError(String qName) {
        String name = localName(qName);
        return name.equals("Fault") || name.equals("error");
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (isError(qName) && mText == null) {
            mText = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (mText != null) {
            mText.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (isError(qName) && mText != null) {
            String text = mText.toString().trim();
            error = text.length() > 0 ? text : localName(qName);
            mText = null;
        }
    }
}
