/* Stand-in for the classroom SDK's push listener (not the real SDK): what the room pushes about speaking. */
package com.bokecc.sskt.base.callback;

import com.bokecc.sskt.base.bean.UserSettingResult;

public interface OnBarLeyListener {
    void onRoomContext(String roomContextJson);

    void onQueueMai(String queueJson);

    void onUpdate(int updateType);

    void onHandup(String userId, boolean isHandUp);

    void onKickOut(String kicked);

    void onAllowKickOut();

    void switchSetting(UserSettingResult userSettingResult);
}
