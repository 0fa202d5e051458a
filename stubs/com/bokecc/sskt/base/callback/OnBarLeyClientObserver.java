/* Stand-in for the classroom SDK's stream observer (not the real SDK): streams joining and leaving the room. */
package com.bokecc.sskt.base.callback;

import com.bokecc.sskt.base.bean.CCStream;

public interface OnBarLeyClientObserver {
    void onStreamAdded(CCStream stream);

    void onStreamRemoved(CCStream stream);

    void onStreamError(String streamId, String msg);

    void onServerDisconnected();
}
