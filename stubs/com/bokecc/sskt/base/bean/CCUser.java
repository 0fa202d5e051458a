/*
 * Stand-in for the classroom SDK's user (not the real SDK): one entry of the room's user list. Two
 * users are equal when their ids are.
 */
package com.bokecc.sskt.base.bean;

import org.json.JSONObject;

public class CCUser {
    private final String userId;
    private final String userName;
    private final int userRole;
    private final int lianmaiStatus;
    private final int lianmaiStatusPre;
    private final String streamId;
    private final int platForm;
    private final boolean upmai;
    private final boolean lock;
    private CCUserSetting userSetting;

    /** Reads one user of the list; a missing stream id is null, another missing key 0, "" or false. */
    public CCUser(JSONObject json, int lianmaiStatusPre) {
        userId = json.optString("id");
        userName = json.optString("name");
        userRole = json.optInt("role");
        lianmaiStatus = json.optInt("status");
        this.lianmaiStatusPre = lianmaiStatusPre;
        streamId = json.optString("streamId", null);
        platForm = json.optInt("platform");
        upmai = json.optBoolean("upmai");
        lock = json.optBoolean("lock");
        userSetting = new CCUserSetting(json.optJSONObject("setting"));
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserRole() {
        return userRole;
    }

    public int getLianmaiStatus() {
        return lianmaiStatus;
    }

    public int getLianmaiStatusPre() {
        return lianmaiStatusPre;
    }

    public String getStreamId() {
        return streamId;
    }

    public int getPlatForm() {
        return platForm;
    }

    public boolean isUpmai() {
        return upmai;
    }

    public boolean isLock() {
        return lock;
    }

    public CCUserSetting getUserSetting() {
        return userSetting;
    }

    public void setUserSetting(CCUserSetting userSetting) {
        this.userSetting = userSetting;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CCUser && userId.equals(((CCUser) o).userId);
    }

    @Override
    public int hashCode() {
        return userId.hashCode();
    }
}
