// Stand-in for the chat SDK's (com.sydedex, not served here) unread-count callback.
package com.sydedex;

public interface UnreadCount {
    void count(int count);

    void unreadCountFor(int count);
}
