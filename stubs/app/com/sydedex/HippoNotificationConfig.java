// Stand-in for the chat SDK's (com.sydedex, not served here) push handling: no chat pushes arrive here, so no bundle names a chat to open.
package com.sydedex;

import android.app.Activity;
import android.os.Bundle;

public class HippoNotificationConfig {
    public static void handleHippoPushNotification(Activity activity, Bundle bundle) {
        // Without the chat server there is no chat push to act on.
    }
}
