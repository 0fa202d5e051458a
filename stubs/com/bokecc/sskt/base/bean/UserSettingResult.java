/* Stand-in for the classroom SDK's user-setting push (not the real SDK): a user's new setting and what changed. */
package com.bokecc.sskt.base.bean;

public class UserSettingResult {
    private final String userId;
    private final CCUserSetting userSetting;
    private final String changed;

    public UserSettingResult(String userId, CCUserSetting userSetting, String changed) {
        this.userId = userId;
        this.userSetting = userSetting;
        this.changed = changed;
    }

    public String getUserId() {
        return userId;
    }

    public CCUserSetting getUserSetting() {
        return userSetting;
    }

    public String getChanged() {
        return changed;
    }
}
