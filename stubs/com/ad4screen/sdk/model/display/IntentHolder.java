// Stand-in for the SDK's IntentHolder: carries the intent a notification opens.
package com.ad4screen.sdk.model.display;

import android.content.Intent;

public class IntentHolder {
    public Intent intent;
}
