// Stand-in for the chat SDK's (com.sydedex, not served here) entry point: the chat server is not rebuilt, so there are no messages, the unread count is 0 and each chat screen is a simple dialog saying so.
package com.sydedex;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.sydedex.R;
import com.sydedex.activity.HippoActivityLifecycleCallback;

public class HippoConfig {
    private static HippoConfig instance;

    public static synchronized HippoConfig getInstance() {
        if (instance == null)
            instance = new HippoConfig();
        return instance;
    }

    public static void initHippoConfig(Activity activity, String userUniqueKey, String fullName, String email, String phoneNumber) {
        // The user's chat profile would be registered on the chat server, which is not rebuilt here.
    }

    public void setCallbackListener(UnreadCount unreadCount) {
        unreadCount.count(0);
    }

    public void showConversations(Activity activity, String title) {
        showEmpty(activity, title, activity.getString(R.string.hippo_no_conversations));
    }

    public void openMobileCampaigns(Activity activity, MobileCampaignBuilder mobileCampaignBuilder) {
        showEmpty(activity, mobileCampaignBuilder.getTitle(), activity.getString(R.string.hippo_no_announcements));
    }

    /** Opens in the resumed activity, as the chat SDK does; nothing opens when none is resumed. */
    public void openChatByUniqueId(ChatByUniqueIdAttributes attributes) {
        Activity activity = HippoActivityLifecycleCallback.getResumedActivity();
        if (activity != null)
            showEmpty(activity, activity.getString(R.string.hippo_chat_title, attributes.getChannelName()),
                    activity.getString(R.string.hippo_no_messages));
    }

    private void showEmpty(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
