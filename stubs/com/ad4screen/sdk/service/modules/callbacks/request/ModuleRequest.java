// Stand-in for the SDK's ModuleRequest: only named as a type by ModuleCallbacks.
package com.ad4screen.sdk.service.modules.callbacks.request;

public class ModuleRequest {
}
