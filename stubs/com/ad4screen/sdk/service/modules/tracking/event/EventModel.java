// Stand-in for the SDK's EventModel: only named as a type by the tracking callbacks.
package com.ad4screen.sdk.service.modules.tracking.event;

public class EventModel {
}
