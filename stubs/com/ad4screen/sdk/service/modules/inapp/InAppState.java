// Stand-in for the SDK's InAppState: the activity the app shows now, read from AppState.
package com.ad4screen.sdk.service.modules.inapp;

import com.ad4screen.sdk.core.AppState;

public final class InAppState {
    /** The resumed activity's class name, null when the app is in the background. */
    public String activityClassName;

    public static InAppState from(AppState appState) {
        InAppState state = new InAppState();
        state.activityClassName = appState.getResumedActivity();
        return state;
    }
}
