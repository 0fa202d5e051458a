/* Stand-in for the classroom SDK's user-sync push (not the real SDK): the user list changed at that time. */
package com.bokecc.sskt.base.callback;

public interface OnUserSyncMessageListener {
    void OnUserSyncMessageReceived(long timestamp);
}
