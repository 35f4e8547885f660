// Stand-in for the SDK's StringUtils: joins strings with a separator.
package com.ad4screen.sdk.common;

public class StringUtils {
    /** Joins the parts with the separator; null parts give an empty string. */
    public static String join(String separator, String[] parts) {
        if (parts == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
