// Stand-in for the SDK's StringUtil: the same join as StringUtils, under the name FacebookProvider uses.
package com.ad4screen.sdk.common;

public class StringUtil extends StringUtils {
}
