// Stand-in for the SDK's persistence ObjectSerializer: the serialization ObjectSerializer under the name PushNotificationManager uses.
package com.ad4screen.sdk.common.persistence;

public class ObjectSerializer extends com.ad4screen.sdk.common.serialization.ObjectSerializer {
}
