// Stand-in for the SDK's analytics Lead: a label and a value.
package com.ad4screen.sdk.analytics;

public class Lead {
    private final String mLabel;
    private final String mValue;

    public Lead(String label, String value) {
        mLabel = label;
        mValue = value;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getValue() {
        return mValue;
    }
}
